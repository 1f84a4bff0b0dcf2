/*
 * Maps TABELA_PRECO_CONDICOES rows with ORMLite, each tying a TabelaPreco to a unit price,
 * optionally for a Produto and a CondicaoPagamento, under a ControleSistema held in idEMP. Foreign
 * fields are stored as the referenced object's id and, through foreignAutoRefresh, are reloaded in
 * full when a row is read.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Defaults fill the references with newly built objects rather than null. Assign saved
 * TabelaPreco, Produto and CondicaoPagamento instances before creating a row, since the
 * TABELA_PRECO column rejects null.
 */
@DatabaseTable(tableName = "TABELA_PRECO_CONDICOES")
data class TabelaPrecoCondicoes(
    @DatabaseField(columnName = "idTABELA_PRECO_CONDICOES", generatedId = true)
    var idTabelaPrecoCondicoes: Int = 0,

    @DatabaseField(columnName = "TABELA_PRECO", canBeNull = false, foreign = true, foreignAutoRefresh = true)
    var tabelaPreco: TabelaPreco? = TabelaPreco(),

    @DatabaseField(columnName = "PRODUTO", canBeNull = true, foreign = true, foreignAutoRefresh = true)
    var produto: Produto? = Produto(),

    @DatabaseField(columnName = "UNITARIO", defaultValue = "0.0")
    var unitario: Double = 0.0,

    @DatabaseField(columnName = "CONDICAO_PAGTO", canBeNull = true, foreign = true, foreignAutoRefresh = true)
    var condicaoPagamento: CondicaoPagamento? = CondicaoPagamento(),

    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idControleSistema: ControleSistema = ControleSistema()
)
