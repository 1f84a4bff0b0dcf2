/*
 * Maps one row of the COR table, holding a numeric code, a required description and a link to a
 * ControleSistema row.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The foreign field stores only the ControleSistema id in column idEMP. Auto-refresh loads the
 * full linked row on each query.
 */
@DatabaseTable(tableName = "COR")
data class Cor(
    @DatabaseField(generatedId = true, columnName = "idCOR")
    var idCor: Int = 0,
    @DatabaseField(columnName = "CODIGO")
    var codigo: Int = 0,
    @DatabaseField(canBeNull = false, columnName = "DESCRICAO_COR")
    var descricaoCor: String = "",
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idControleSistema: ControleSistema = ControleSistema()
)
