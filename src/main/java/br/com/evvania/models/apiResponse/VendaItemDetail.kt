/*
 * Holds one sale line item: its quantity, prices, surcharges, discounts and status, as plain
 * mutable values.
 */
package br.com.evvania.models.apiResponse

data class VendaItemDetail(
	var sequencia: Int = 0,
	var codigoProduto: Int = 0,
	var produto: String = "",
	var cor: String = "",
	var quant: Double = 0.0,
	var precoUnit: Double = 0.0,
	var acrescimos: Double = 0.0,
	var descontos: Double = 0.0,
	var obs: String = "",
	var situacao: String = "",
	var precoTotal: Double = 0.0,
	var totalAcrescimos: Double = 0.0,
	var totalDescontos: Double = 0.0,
	var precoUnitDesconto: Double = 0.0,
	var valorTotalDesconto: Double = 0.0,
	var notaFiscal: String = ""
)
