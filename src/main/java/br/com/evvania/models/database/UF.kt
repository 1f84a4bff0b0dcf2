/*
 * Maps one row of the UF table through ORMLite annotations, keyed by an idUF the database
 * generates.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The idEMP foreign key is auto-refreshed, so each row read also has its ControleSistema filled
 * in.
 */
@DatabaseTable(tableName = "UF")
data class UF (
    @DatabaseField(columnName = "idUF", generatedId = true) var idUf: Int = 0,
    @DatabaseField(columnName = "SIGLA_UF") var siglaUf: String = "",
    @DatabaseField(columnName = "DESCRICAO") var descricao: String = "",
    @DatabaseField(foreign = true, columnName = "idEMP", foreignAutoRefresh = true) var idControleSistema: ControleSistema = ControleSistema()
)
