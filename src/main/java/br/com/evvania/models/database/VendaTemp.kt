/*
 * Maps one row of the VENDA_TEMP table through ORMLite, holding a sale still being assembled.
 * Customer, seller, payment condition, production status, sale type, brand, price table and
 * company are stored as foreign references: ORMLite writes the referenced object's id into the
 * column and, because foreignAutoRefresh is set, loads that referenced row again whenever a
 * VendaTemp is read. Money and quantity figures are plain Doubles, and dates are Strings with no
 * format enforced here. Every constructor parameter has a default, so ORMLite can build an empty
 * instance and then fill the fields from a row.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The database assigns idVenda on insert because it is generatedId, so it stays 0 until the row is
 * created. The defaultValue strings become column defaults only when ORMLite creates the table;
 * reads still fill the Kotlin defaults first. Each foreign field with foreignAutoRefresh costs one
 * extra lookup per row read. Being a data class, equals and hashCode compare every constructor
 * property, including the nested referenced objects.
 */
@DatabaseTable(tableName = "VENDA_TEMP")
data class VendaTemp(


    @DatabaseField(columnName = "idVENDA", generatedId = true)
    var idVenda: Int = 0,

    @DatabaseField(columnName = "NUMERO")
    var numero: Int = 0,

    @DatabaseField(columnName = "NUMERO_TEMP")
    var numeroTemp: Int = 0,

    @DatabaseField(columnName = "CLIENTE", foreign = true, foreignAutoRefresh = true)
    var cliente: Pessoa? = Pessoa(),

    @DatabaseField(columnName = "VENDEDOR", foreign = true, foreignAutoRefresh = true)
    var vendedor: Pessoa? = Pessoa(),

    @DatabaseField(
        canBeNull = true,
        columnName = "FORMA_PAGAMENTO",
        foreign = true,
        foreignAutoRefresh = true
    )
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

    @DatabaseField(
        canBeNull = true,
        columnName = "SITUACAO",
        foreign = true,
        foreignAutoRefresh = true
    )
    var situacao: SituacaoProducao? = SituacaoProducao(),

    @DatabaseField(columnName = "DATA_ENTREGA", defaultValue = "")
    var dataEntrega: String = "",

    @DatabaseField(canBeNull = true, columnName = "TIPO", foreign = true, foreignAutoRefresh = true)
    var tipo: TipoVenda? = TipoVenda(),

    @DatabaseField(
        canBeNull = true,
        columnName = "MARCA",
        foreign = true,
        foreignAutoRefresh = true
    )
    var marca: Marca? = Marca(),

    @DatabaseField(
        canBeNull = true,
        columnName = "TABELA_PRECO",
        foreign = true,
        foreignAutoRefresh = true
    )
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
    var idControleSistema: ControleSistema = ControleSistema()

)
