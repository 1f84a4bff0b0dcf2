/*
 * Gson fills siglaUf and descricao from annotated keys, and the defaults give it a no-argument
 * constructor.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UFJson(
    @SerializedName("SIGLA_UF") var siglaUf:String = "",
    @SerializedName("DESCRICAO") var descricao:String = "",
    var idEMP: Int = 0
):Serializable
