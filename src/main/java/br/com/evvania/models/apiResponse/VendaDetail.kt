/*
 * A mutable holder for one sale record, with a nested Cliente and a list of Entrega items; every
 * property has a default, so an instance can be built with no arguments and then filled in field
 * by field.
 */
package br.com.evvania.models.apiResponse

data class VendaDetail (
    var numero: Int = 0,
    var vendedor: String = "",
    var cliente: Cliente = Cliente(),
    var formaPagamento: String = "",
    var dataVenda: String = "",
    var subTotal: Double = 0.0,
    var valorTotal: Double = 0.0,
    var valorTotalProdutos: Double = 0.0,
    var acrescimosProdutos: Double = 0.0,
    var descontosProdutos: Double = 0.0,
    var descontosAdicional: Double = 0.0,
    var quantTotal: Double = 0.0,
    var obs: String = "",
    var situacao: String = "",
    var dataEntrega: String = "",
    var tipo: String = "",
    var marca: String = "",
    var tabelaPreco: String = "",
    var descontos: Double = 0.0,
    var acrescimos: Double = 0.0,
    var valorTotalDesconto: Double = 0.0,
    var valorTotalAcrescimo: Double = 0.0,
    var acrescimosVenda: Double = 0.0,
    var descontosVenda: Double = 0.0,
    var acrescimoVenda: Double = 0.0,
    var emissaoNf: String = "",
    var notaFiscal: String = "",
    var online: String = "",
    var entregas: ArrayList<Entrega> = arrayListOf()
)
