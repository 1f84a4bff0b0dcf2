/*
 * Gson-mapped pair of a string CODIGO and DESCRICAO, plus an unannotated idEMP.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SituacaoProducaoJson(
    @SerializedName("CODIGO")
    var codigo: String = "",

    @SerializedName("DESCRICAO")
    var descricao: String = "",

    var idEMP: Int = 0

) : Serializable
