/*
 * Gson fills the city fields from the CODIGO, NOME and UF keys; idEMP has no SerializedName and
 * defaults to zero.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CidadeJson(
        @SerializedName("CODIGO")
        var codigo : Int = 0,
        @SerializedName("NOME")
        var nome: String = "",
        @SerializedName("UF")
        var uf : String = "",
        var idEMP : Int = 0
): Serializable
