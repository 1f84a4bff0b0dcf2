/*
 * Maps one row of the CIDADE table through ORMLite: a generated id, a code, a name, and foreign
 * links to UF and ControleSistema that are loaded whenever a city is read.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that ORMLite can use
 * when building rows.
 */
@DatabaseTable(tableName = "CIDADE")
data class Cidade(

        @DatabaseField(columnName = "idCIDADE", generatedId = true)
        var idCidade: Int = 0,

        @DatabaseField(columnName = "CODIGO", defaultValue = "0")
        var codigo: Int = 0,

        @DatabaseField(columnName = "NOME", defaultValue = "")
        var nome: String = "",

        @DatabaseField(columnName = "UF", foreign = true, foreignAutoRefresh = true)
        var uf: UF? = UF(),

        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idControleSistema: ControleSistema = ControleSistema()
)
