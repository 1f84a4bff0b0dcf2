/*
 * Holds one product row of a customer's sales history, with Gson's SerializedName binding each
 * camel-case property to an upper-case JSON key.
 */
package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, and keys
 * absent from a response keep these defaults.
 */
data class HistoricoCliente (

    @SerializedName("PRODUTO_CODIGO")
    var produtoCodigo: Int = 0,
    @SerializedName("PRODUTO_DESCRICAO")
    var produtoDescricao: String = "",
    @SerializedName("PRODUTO_REFERENCIA")
    var produtoReferencia: String = "",
    @SerializedName("PRODUTO_COR")
    var produtoCor: String = "",
    @SerializedName("ULTIMA_VENDA")
    var ultimaVenda: String = "",
    @SerializedName("ULTIMO_PRECO")
    var ultimoPreco: Double = 0.0,
    @SerializedName("PRECO_MEDIO")
    var precoMedio: Double = 0.0,
    @SerializedName("QUANT_VENDIDA")
    var quantVendida: Double = 0.0,
    @SerializedName("VALOR_TOTAL_VENDIDO")
    var valorTotalVendido: Double = 0.0
)
