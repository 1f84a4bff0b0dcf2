/*
 * Holds one sale line item that Gson reads from or writes to JSON, with each property bound to an
 * uppercase JSON key through SerializedName.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can call, and
 * keys missing from the JSON keep these zero or empty values. idEMP has no SerializedName, so Gson
 * matches it by the key idEMP itself. Serializable lets instances pass through Java serialization.
 */
data class VendaItemJson(
    @SerializedName("VENDA")
    var venda: Int = 0,
    @SerializedName("SEQUENCIA")
    var sequencia: String = "",
    @SerializedName("PRODUTO")
    var produto: Int = 0,
    @SerializedName("COR")
    var cor: Int = 0,
    @SerializedName("MEDIDA")
    var medida: String = "",
    @SerializedName("QUANT")
    var quant: Double = 0.00,
    @SerializedName("PRECO_UNIT")
    var precoUnit: Double = 0.00,
    @SerializedName("DESCONTOS")
    var descontos: Double = 0.00,
    @SerializedName("ACRESCIMOS")
    var acrescimos: Double = 0.00,
    @SerializedName("OBS")
    var obs: String = "",
    @SerializedName("SITUACAO")
    var situacao: String = "",
    @SerializedName("PRECO_TOTAL")
    var precoTotal: Double = 0.00,
    @SerializedName("TOTAL_ACRESCIMOS")
    var totalAcrescimos: Double = 0.00,
    @SerializedName("TIPO")
    var tipo: String = "",
    @SerializedName("TOTAL_DESCONTOS")
    var totalDescontos: Double = 0.00,
    @SerializedName("PRECO_UNIT_DESCONTO")
    var precoUnitDesconto: Double = 0.00,
    @SerializedName("VALOR_TOTAL_DESCONTO")
    var valorTotalDesconto: Double = 0.00,
    @SerializedName("NOTA_FISCAL")
    var notaFiscal: String = "",
    @SerializedName("ESTOQUE")
    var estoque: String = "",
    @SerializedName("TABELA_PRECO_ITEM")
    var tabelaPrecoItem: Int = 0,
    var idEMP: Int = 0 ): Serializable
