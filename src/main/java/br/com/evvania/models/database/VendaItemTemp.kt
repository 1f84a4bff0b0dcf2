/*
 * Maps one row of the VENDA_ITEM_TEMP table to a Kotlin object through ORMLite annotations, so a
 * DAO can read and write sale items without hand-written SQL. Each item links to its VendaTemp,
 * product, colour, measure, production status, sale type, price table and ControleSistema through
 * foreign columns that ORMLite loads automatically whenever the item is queried. Quantity, unit
 * price, discounts, surcharges and the stored totals sit side by side as Double columns, and the
 * class itself derives none of the totals from the others.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The database assigns idVendaItem on insert, so new items keep 0 and ORMLite writes the generated
 * key back after create. Every foreign property defaults to a freshly built object rather than
 * null, so a new item can be dereferenced safely, but the id of that placeholder is what gets
 * stored unless it is replaced. Being a data class, equality compares every property, including
 * the referenced objects.
 */
@DatabaseTable(tableName = "VENDA_ITEM_TEMP")
data class VendaItemTemp(
        @DatabaseField(columnName = "idVENDA_ITEM", generatedId = true)
        var idVendaItem: Int = 0,
        @DatabaseField(columnName = "VENDA", foreign = true, foreignAutoRefresh = true)
        var venda: VendaTemp? = VendaTemp(),
        @DatabaseField(columnName = "SEQUENCIA", defaultValue = "")
        var sequencia: String = "",
        @DatabaseField(columnName = "PRODUTO", foreign = true, foreignAutoRefresh = true)
        var produto: Produto? = Produto(),
        @DatabaseField(columnName = "COR", canBeNull = true, foreign = true, foreignAutoRefresh = true)
        var cor: Cor? = Cor(),
        @DatabaseField(columnName = "MEDIDA", canBeNull = true, foreign = true, foreignAutoRefresh = true)
        var medida: Medida? = Medida(),
        @DatabaseField(columnName = "QUANT", defaultValue = "0.0")
        var quant: Double = 0.0,
        @DatabaseField(columnName = "PRECO_UNIT", defaultValue = "0.0")
        var precoUnit: Double = 0.0,
        @DatabaseField(columnName = "DESCONTOS", defaultValue = "0.0")
        var descontos: Double = 0.0,
        @DatabaseField(columnName = "ACRESCIMOS", defaultValue = "0.0")
        var acrescimos: Double = 0.0,
        @DatabaseField(columnName = "OBS", defaultValue = "")
        var obs: String = "",
        @DatabaseField(columnName = "SITUACAO", canBeNull = true, foreign = true, foreignAutoRefresh = true)
        var situacao: SituacaoProducao? = SituacaoProducao(),
        @DatabaseField(columnName = "PRECO_TOTAL", defaultValue = "0.0")
        var precoTotal: Double = 0.0,
        @DatabaseField(columnName = "TOTAL_ACRESCIMOS", defaultValue = "0.0")
        var totalAcrescimos: Double = 0.0,
        @DatabaseField(columnName = "TIPO", canBeNull = true, foreign = true, foreignAutoRefresh = true)
        var tipo: TipoVenda? = TipoVenda(),
        @DatabaseField(columnName = "TOTAL_DESCONTOS", defaultValue = "0.0")
        var totalDescontos: Double = 0.0,
        @DatabaseField(columnName = "PRECO_UNIT_DESCONTO", defaultValue = "0.0")
        var precoUnitDesconto: Double = 0.0,
        @DatabaseField(columnName = "VALOR_TOTAL_DESCONTO", defaultValue = "0.0")
        var valorTotalDesconto: Double = 0.0,
        @DatabaseField(columnName = "NOTA_FISCAL", defaultValue = "")
        var notaFiscal: String = "",
        @DatabaseField(columnName = "ESTOQUE", defaultValue = "N")
        var estoque: String = "",
        @DatabaseField(columnName = "TABELA_PRECO_ITEM", foreign = true, foreignAutoRefresh = true)
        var tabelaPrecoItem: TabelaPreco? = TabelaPreco(),
        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idControleSistema: ControleSistema = ControleSistema()
)
