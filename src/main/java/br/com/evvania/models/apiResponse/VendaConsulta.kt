/*
 * Holds read-only values whose defaults let any argument be left out; the total is a Double and
 * the date stays text.
 */
package br.com.evvania.models.apiResponse

/**
 * Unlike the data classes in this package, it is a plain class, so equals and toString compare and
 * print by identity rather than by field values.
 */
class VendaConsulta(
                        val numero: Int = 0,
                        val vendedor: String = "",
                        val vendedorVenda: Int = 0,
                        val cidade: String = "",
                        val siglaUf: String = "",
                        val email: String = "",
                        val situacaoCodigo: String = "",
                        val situacaoDescricao: String = "",
                        val valorTotal: Double = 0.0,
                        val razaoSocial: String = "",
                        val formaPagamento: String = "",
                        val dataVenda: String = "")
