/*
 * Maps MARCA table rows to objects through ORMLite, linking each by idEMP to a ControleSistema.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A null idControleSistema is allowed, and foreignAutoRefresh loads the linked row whenever a
 * Marca is read.
 */
@DatabaseTable(tableName = "MARCA")
data class Marca(
    @DatabaseField(generatedId = true, columnName = "idMARCA")
    var idMarca: Int = 0,
    @DatabaseField(columnName = "CODIGO")
    var codigo: Int = 0,
    @DatabaseField(columnName = "NOME_MARCA", defaultValue = "")
    var nomeMarca: String = "",
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idControleSistema: ControleSistema? = null
)
