/*
 * Maps a sale to the VENDA table through ORMLite annotations and converts it into its VendaJson
 * form. When rows are read, the foreign fields marked foreignAutoRefresh are loaded with their
 * referenced Pessoa, CondicaoPagamento and other records, and convertToVendaJson then reads codes
 * from those records. The conversion passes its values to VendaJson by position, so their order
 * must match that constructor's parameter order. It leaves out idVenda, orcamento,
 * idControleSistema, notaFiscal and entregas, so these never reach the JSON.
 */
package br.com.evvania.models.database

import br.com.evvania.models.apiResponse.Entrega
import br.com.evvania.models.json.VendaJson
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Only properties annotated with DatabaseField are stored, so notaFiscal and entregas live only in
 * memory and hold their empty defaults after a row is loaded. The database generates idVenda on
 * insert, so 0 marks a sale that has not been saved yet. The defaultValue strings apply to columns
 * created from this mapping and are separate from the Kotlin defaults. cliente, vendedor and
 * idControleSistema are non-null. The other foreign fields may be null but start as new empty
 * objects, so the null fallbacks in convertToVendaJson apply only once a null is assigned or
 * loaded.
 */
@DatabaseTable(tableName = "VENDA")
data class Venda(

    @DatabaseField(columnName = "idVENDA", generatedId = true)
    var idVenda: Int = 0,

    @DatabaseField(columnName = "ORCAMENTO")
    var orcamento: String = "",

    @DatabaseField(columnName = "NUMERO")
    var numero: Int = 0,

    @DatabaseField(columnName = "CLIENTE", foreign = true, foreignAutoRefresh = true)
    var cliente: Pessoa = Pessoa(),

    @DatabaseField(columnName = "VENDEDOR", foreign = true, foreignAutoRefresh = true)
    var vendedor: Pessoa = Pessoa(),

    @DatabaseField(columnName = "FORMA_PAGAMENTO", foreign = true, foreignAutoRefresh = true, canBeNull = true)
    var formaPagamento: CondicaoPagamento? = CondicaoPagamento(),

    @DatabaseField(columnName = "DATA_VENDA", defaultValue = "")
    var dataVenda: String = "",

    @DatabaseField(columnName = "SUB_TOTAL", defaultValue = "0")
    var subTotal: Double = 0.0,

    @DatabaseField(columnName = "VALOR_TOTAL", defaultValue = "0")
    var valorTotal: Double = 0.0,

    @DatabaseField(columnName = "VALOR_TOTAL_PRODUTOS", defaultValue = "0")
    var valorTotalProdutos: Double = 0.0,

    @DatabaseField(columnName = "ACRESCIMOS_PRODUTOS", defaultValue = "0")
    var acrescimosProdutos: Double = 0.0,

    @DatabaseField(columnName = "DESCONTOS_PRODUTOS", defaultValue = "0")
    var descontosProdutos: Double = 0.0,
    @DatabaseField(columnName = "DESCONTOS_ADICIONAL", defaultValue = "0")
    var descontosAdicional: Double = 0.0,
    @DatabaseField(columnName = "QUANT_TOTAL", defaultValue = "0")
    var quantTotal: Double = 0.0,

    @DatabaseField(columnName = "OBS", defaultValue = "")
    var obs: String = "",

    @DatabaseField(columnName = "SITUACAO", foreign = true, foreignAutoRefresh = true, canBeNull = true)
    var situacao: SituacaoProducao? = SituacaoProducao(),

    @DatabaseField(columnName = "DATA_ENTREGA", defaultValue = "")
    var dataEntrega: String = "",

    @DatabaseField(columnName = "TIPO", foreign = true, foreignAutoRefresh = true, canBeNull = true)
    var tipo: TipoVenda? = TipoVenda(),

    @DatabaseField(columnName = "MARCA", foreign = true, foreignAutoRefresh = true, canBeNull = true)
    var marca: Marca? = Marca(),

    @DatabaseField(columnName = "TABELA_PRECO", foreign = true, foreignAutoRefresh = true, canBeNull = true)
    var tabelaPreco: TabelaPreco? = TabelaPreco(),

    @DatabaseField(columnName = "DESCONTOS", defaultValue = "0")
    var descontos: Double = 0.0,

    @DatabaseField(columnName = "ACRESCIMOS", defaultValue = "0")
    var acrescimos: Double = 0.0,

    @DatabaseField(columnName = "VALOR_TOTAL_DESCONTO", defaultValue = "0")
    var valorTotalDesconto: Double = 0.0,

    @DatabaseField(columnName = "VALOR_TOTAL_ACRESCIMO", defaultValue = "0")
    var valorTotalAcrescimo: Double = 0.0,

    @DatabaseField(columnName = "ACRESCIMOS_VENDA", defaultValue = "0")
    var acrescimosVenda: Double = 0.0,

    @DatabaseField(columnName = "DESCONTOS_VENDA", defaultValue = "0")
    var descontosVenda: Double = 0.0,

    @DatabaseField(columnName = "ONLINE", defaultValue = "")
    var online: String = "",

    @DatabaseField(columnName = "EMISSAO_NF", defaultValue = "")
    var emissaoNf: String = "",

    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idControleSistema: ControleSistema = ControleSistema(),

    var notaFiscal: String = "",

    var entregas: ArrayList<Entrega> = arrayListOf()
)

/**
 * Builds a VendaJson from this sale. An absent payment form, brand or price table becomes 0, and
 * an absent situation or type becomes an empty string.
 */
fun Venda.convertToVendaJson() =
    VendaJson(
        numero,
        cliente.codigo,
        cliente.convertToPessoaJson(),
        vendedor.codigo,
        formaPagamento?.codigo ?: 0,
        dataVenda,
        subTotal,
        valorTotal,
        valorTotalProdutos,
        acrescimosProdutos,
        descontosProdutos,
        descontosAdicional,
        quantTotal,
        obs,
        situacao?.codigo ?: "",
        dataEntrega,
        tipo?.siglaTipo ?: "",
        marca?.codigo ?: 0,
        tabelaPreco?.codigo ?: 0,
        descontos,
        acrescimos,
        valorTotalDesconto,
        valorTotalAcrescimo,
        acrescimosVenda,
        descontosVenda,
        online,
        emissaoNf
    )
