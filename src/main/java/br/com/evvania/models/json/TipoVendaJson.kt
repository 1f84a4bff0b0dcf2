/*
 * Gson reads the three annotated upper-case keys into these strings, and unannotated idEMP reads
 * from a key named idEMP.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TipoVendaJson(
    @SerializedName("SIGLA_TIPO") var siglaTipo:String = "",
    @SerializedName("DESCRICAO_TIPO") var descricaoTipo:String = "",
    @SerializedName("ADMINISTRADOR") var administrador:String = "",
    var idEMP: Int = 0
):Serializable
