/*
 * Holds one sale as exchanged in JSON, binding each uppercase key to a Kotlin property through
 * Gson's SerializedName, with the buyer, line items and validation nested as their own types.
 * Because every constructor parameter has a default, Kotlin emits a no-argument constructor, so
 * Gson starts from these defaults and any key absent from the JSON keeps its zero, empty or null
 * value.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implementing Serializable lets the whole sale be Java-serialized, which only succeeds if the
 * nested person, item and validation objects are serializable too. The last property, idEMP, has
 * no SerializedName, so Gson reads and writes it under its own field name.
 */
data class VendaJson(
    @SerializedName("NUMERO")
    var numero: Int = 0,
    @SerializedName("CLIENTE")
    var cliente: Int = 0,
    @SerializedName("PESSOA")
    var pessoa: PessoaJson?= null,
    @SerializedName("VENDEDOR")
    var vendedor: Int = 0,
    @SerializedName("FORMA_PAGAMENTO")
    var formaPagamento: Int = 0,
    @SerializedName("DATA_VENDA")
    var dataVenda: String = "",
    @SerializedName("SUB_TOTAL")
    var subTotal: Double = 0.0,
    @SerializedName("VALOR_TOTAL")
    var valorTotal: Double = 0.0,
    @SerializedName("VALOR_TOTAL_PRODUTOS")
    var valorTotalProdutos: Double = 0.0,
    @SerializedName("ACRESCIMOS_PRODUTOS")
    var acrescimosProdutos: Double = 0.0,
    @SerializedName("DESCONTOS_PRODUTOS")
    var descontosProdutos: Double = 0.0,
    @SerializedName("DESCONTOS_ADICIONAL")
    var descontosAdicional: Double = 0.0,
    @SerializedName("QUANT_TOTAL")
    var quantTotal: Double = 0.0,
    @SerializedName("OBS")
    var obs: String = "",
    @SerializedName("SITUACAO")
    var situacao: String = "",
    @SerializedName("DATA_ENTREGA")
    var dataEntrega: String = "",
    @SerializedName("TIPO")
    var tipo: String = "",
    @SerializedName("MARCA")
    var marca: Int = 0,
    @SerializedName("TABELA_PRECO")
    var tabelaPreco: Int = 0,
    @SerializedName("DESCONTOS")
    var descontos: Double = 0.0,
    @SerializedName("ACRESCIMOS")
    var acrescimos: Double = 0.0,
    @SerializedName("VALOR_TOTAL_DESCONTO")
    var valorTotalDesconto: Double = 0.0,
    @SerializedName("VALOR_TOTAL_ACRESCIMO")
    var valorTotalAcrescimo: Double = 0.0,
    @SerializedName("ACRESCIMOS_VENDA")
    var acrescimosVenda: Double = 0.0,
    @SerializedName("DESCONTOS_VENDA")
    var descontosVenda: Double = 0.0,
    @SerializedName("ONLINE")
    var online: String = "",
    @SerializedName("EMISSAO_NF")
    var emissaoNf: String = "",
    @SerializedName("ITENS")
    var itens: List<VendaItemJson>? = null,
    @SerializedName("VALIDACAO")
    var validacao: ValidacaoVenda = ValidacaoVenda(),
    var idEMP: Int = 0
): Serializable
