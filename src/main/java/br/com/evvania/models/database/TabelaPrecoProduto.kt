/*
 * Maps TABELA_PRECO_PRODUTO rows with ORMLite, storing for one product in one TabelaPreco the
 * unitarioVista and unitarioPrazo prices, a descontoMax limit and a tipo string. Foreign fields
 * hold the referenced ids and, through foreignAutoRefresh, are loaded as full objects on each
 * query.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The tabelaPreco column is NOT NULL while produto may be null. The Kotlin defaults are new
 * objects, not null, so replace them with persisted records before create.
 */
@DatabaseTable(tableName = "TABELA_PRECO_PRODUTO")
data class TabelaPrecoProduto(
    @DatabaseField(columnName = "idTABELA_PRECO_PRODUTO", generatedId = true)
    var idTabelaPrecoProduto: Int = 0,

    @DatabaseField(columnName = "TABELA_PRECO", canBeNull = false, foreign = true, foreignAutoRefresh = true)
    var tabelaPreco: TabelaPreco? = TabelaPreco(),

    @DatabaseField(columnName = "PRODUTO", canBeNull = true, foreign = true, foreignAutoRefresh = true)
    var produto: Produto? = Produto(),

    @DatabaseField(columnName = "UNITARIO_VISTA", defaultValue = "0.0")
    var unitarioVista: Double = 0.0,

    @DatabaseField(columnName = "UNITARIO_PRAZO", defaultValue = "0.0")
    var unitarioPrazo: Double = 0.0,

    @DatabaseField(columnName = "DESCONTO_MAX", defaultValue = "0.0")
    var descontoMax: Double = 0.0,

    @DatabaseField(columnName = "TIPO", defaultValue = "null")
    var tipo: String = "",

    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idControleSistema: ControleSistema = ControleSistema()
)
