/*
 * Holds one delivery with its totals, invoice data and driver, all mutable and defaulted to empty
 * values.
 */
package br.com.evvania.models.apiResponse

data class Entrega (
    var sequencia: Int = 0,
    var dataEntrega: String = "",
    var valorTotal: Double = 0.0,
    var quantTotal: Double = 0.0,
    var dataNotaFiscal: String = "",
    var notaFiscal: String = "",
    var motorista: Motorista? = Motorista()
)
