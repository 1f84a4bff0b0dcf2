/*
 * Gson-mapped row that ties the integer codes TABELA_PRECO, PRODUTO and CONDICAO_PAGTO to a
 * UNITARIO double, plus an unannotated idEMP.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TabelaPrecoCondicoesJson(

    @SerializedName("TABELA_PRECO")
    var tabelaPreco: Int = 0,

    @SerializedName("PRODUTO")
    var produto: Int = 0,

    @SerializedName("UNITARIO")
    var unitario: Double = 0.0,

    @SerializedName("CONDICAO_PAGTO")
    var condicaoPagto: Int = 0,

    var idEMP: Int = 0

) : Serializable
