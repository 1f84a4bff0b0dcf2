/*
 * Carries one sale item's details: product, colour, unit, quantities ordered, received and
 * delivered, prices, invoice and status.
 */
package br.com.evvania.models.apiResponse

/**
 * Fields default to zero or empty text, but entregas defaults to null rather than an empty list.
 */
data class ConsultaVendaItemDetalhes(
    var produto: Int = 0,
    var descricao: String = "",
    var descricaoCor: String = "",
    var unidadeMedida: String = "",
    var quant: Double = 0.0,
    var quantRecebida: Double = 0.0,
    var quantEntregue: Double = 0.0,
    var dataEntrega: String = "",
    var precoUnit: Double = 0.0,
    var valorTotal: Double = 0.0,
    var notaFiscal: String = "",
    var situacao: String = "",
    var obs: String = "",
    var entregas: List<ConsultaVendaItemDetalhesEntrega>? = null
)
