/*
 * Maps MEDIDA table rows to objects through ORMLite, each holding a short code, a description, a
 * fracionado text and a conversion factor, linked by idEMP to a ControleSistema.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * SIGLA_MEDIDA declares no column default, FATOR_CONVERSAO defaults to 0.0, and idControleSistema
 * starts as a new non-null ControleSistema.
 */
@DatabaseTable(tableName = "MEDIDA")
data class Medida(
    @DatabaseField(columnName = "idMEDIDA", generatedId = true)
    var idMedida: Int = 0,
    @DatabaseField(columnName = "SIGLA_MEDIDA")
    var siglaMedida: String = "",
    @DatabaseField(columnName = "DESCRICAO", defaultValue = "")
    var descricao: String = "",
    @DatabaseField(columnName = "FRACIONADO", defaultValue = "")
    var fracionado: String? = "",
    @DatabaseField(columnName = "FATOR_CONVERSAO", defaultValue = "0.0")
    var fatorConversao: Double = 0.0,
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idControleSistema: ControleSistema = ControleSistema()
)
