/*
 * Maps one row of the VENDA_ITEM table to an ORMLite entity, with one property per column. Foreign
 * fields store only the id of the referenced row. Because foreignAutoRefresh is set, ORMLite runs
 * a separate query to fill each referenced object whenever an item is read. Loading one item can
 * therefore also load its venda, produto, cor, medida, situacao, tipo, price table and
 * ControleSistema rows.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that ORMLite needs to build rows before setting fields by reflection. idVendaItem stays 0 until
 * an insert assigns the generated key. The data class equals and hashCode compare every property,
 * including the nested foreign objects, so two items with the same id can still differ.
 */
@DatabaseTable(tableName = "VENDA_ITEM")
data class VendaItem(
    @DatabaseField(generatedId = true, columnName = "idVENDA_ITEM")
    var idVendaItem: Int = 0,
    @DatabaseField(foreign = true, columnName = "VENDA", foreignAutoRefresh = true)
    var venda: Venda? = Venda(),
    @DatabaseField(columnName = "SEQUENCIA", defaultValue = "")
    var sequencia: String = "",
    @DatabaseField(foreign = true, columnName = "PRODUTO", foreignAutoRefresh = true)
    var produto: Produto = Produto(),
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true, columnName = "COR")
    var cor: Cor = Cor(),
    @DatabaseField(
        foreign = true,
        foreignAutoRefresh = true,
        canBeNull = true,
        columnName = "MEDIDA"
    )
    var medida: Medida? = Medida(),
    @DatabaseField(defaultValue = "0.0", columnName = "QUANT")
    var quant: Double = 0.0,
    @DatabaseField(defaultValue = "0.0", columnName = "PRECO_UNIT")
    var precoUnit: Double = 0.0,
    @DatabaseField(defaultValue = "0.0", columnName = "DESCONTOS")
    var descontos: Double = 0.0,
    @DatabaseField(defaultValue = "0.0", columnName = "ACRESCIMOS")
    var acrescimos: Double = 0.0,
    @DatabaseField(defaultValue = "", columnName = "OBS")
    var obs: String = "",
    @DatabaseField(
        foreignAutoRefresh = true,
        foreign = true,
        canBeNull = true,
        columnName = "SITUACAO"
    )
    var situacao: SituacaoProducao? = SituacaoProducao(),
    @DatabaseField(defaultValue = "0.0", columnName = "PRECO_TOTAL")
    var precoTotal: Double = 0.0,
    @DatabaseField(defaultValue = "0.0", columnName = "TOTAL_ACRESCIMOS")
    var totalAcrescimos: Double = 0.0,
    @DatabaseField(
        foreignAutoRefresh = true, foreign = true,
        canBeNull = true, columnName = "TIPO"
    )
    var tipo: TipoVenda? = TipoVenda(),
    @DatabaseField(defaultValue = "0.0", columnName = "TOTAL_DESCONTOS")
    var totalDescontos: Double = 0.0,
    @DatabaseField(defaultValue = "0.0", columnName = "PRECO_UNIT_DESCONTO")
    var precoUnitDesconto: Double = 0.0,
    @DatabaseField(defaultValue = "0.0", columnName = "VALOR_TOTAL_DESCONTO")
    var valorTotalDesconto: Double = 0.0,
    @DatabaseField(defaultValue = "", columnName = "NOTA_FISCAL")
    var notaFiscal: String = "",
    @DatabaseField(defaultValue = "N", columnName = "ESTOQUE")
    var estoque: String = "",
    @DatabaseField(
        foreign = true, foreignAutoRefresh = true, columnName =
        "TABELA_PRECO_ITEM"
    )
    var tabelaPrecoItem: TabelaPreco? = TabelaPreco(),
    @DatabaseField(
        foreign = true, foreignAutoRefresh = true, columnName =
        "idEMP"
    )
    var idControleSistema: ControleSistema = ControleSistema()
)
