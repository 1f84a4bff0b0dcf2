/*
 * Maps a row of the SITUACAO_PRODUCAO table through ORMLite, pairing a generated id with a code, a
 * non-null description and the owning idEMP record, which is loaded via foreign auto-refresh.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "SITUACAO_PRODUCAO")
data class SituacaoProducao (
        @DatabaseField(columnName = "id_SITUACAOPRODUCAO", generatedId = true)
        var idSituacaoProducao: Int = 0,
        @DatabaseField(columnName="CODIGO")
        var codigo: String = "",
        @DatabaseField(columnName="DESCRICAO", canBeNull = false)
        var descricao: String = "",
        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idControleSistema: ControleSistema = ControleSistema()
)
