/*
 * Maps one row of the TABELA_PRECO table through ORMLite annotations, linking a price-table name
 * and code to a ControleSistema record stored in column idEMP.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Leave idTabelaPreco at zero before inserting; ORMLite fills in the generated id after create.
 */
@DatabaseTable(tableName = "TABELA_PRECO")
data class TabelaPreco(
    @DatabaseField(columnName = "idTABELA_PRECO", generatedId = true)
    var idTabelaPreco: Int = 0,

    @DatabaseField(columnName = "CODIGO", defaultValue = "0")
    var codigo: Int = 0,

    @DatabaseField(columnName = "NOME_TABELA", defaultValue = "null")
    var nomeTabela: String? = null,

    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idControleSistema: ControleSistema? = null
)
