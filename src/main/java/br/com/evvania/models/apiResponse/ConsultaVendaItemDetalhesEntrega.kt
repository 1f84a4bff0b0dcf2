/*
 * One delivery of a sale item, with its date, invoice, quantity and prices.
 */
package br.com.evvania.models.apiResponse

data class ConsultaVendaItemDetalhesEntrega(
    var dataEntrega: String = "",
    var notaFiscal: String = "",
    var quant: Double = 0.0,
    var precoUnit: Double = 0.0,
    var valorTotal: Double = 0.0
)
