/*
 * Gson maps the annotated upper-case JSON keys onto these properties, and idEMP matches a key
 * spelled exactly idEMP.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TabelaPrecoJson(
    @SerializedName("CODIGO") var codigo:Int = 0,
    @SerializedName("NOME_TABELA") var nomeTabela:String = "",
    var idEMP: Int = 0
):Serializable
