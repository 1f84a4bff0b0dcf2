/*
 * Maps one row of the TIPO_VENDA table through ORMLite annotations, with an id the database
 * generates on insert.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Every property has a default, which gives ORMLite its no-argument constructor;
 * foreignAutoRefresh loads the ControleSistema linked by idEMP with each row.
 */
@DatabaseTable(tableName = "TIPO_VENDA")
data class TipoVenda (
    @DatabaseField(columnName = "idTIPO_VENDA", generatedId = true) var idTipoVenda: Int = 0,
    @DatabaseField(columnName = "SIGLA_TIPO") var siglaTipo: String = "",
    @DatabaseField(columnName = "DESCRICAO_TIPO", defaultValue = "") var descricaoTipo: String = "",
    @DatabaseField(columnName = "ADMINISTRADOR", defaultValue = "") var administrador: String = "",
    @DatabaseField(foreign = true, columnName = "idEMP", foreignAutoRefresh = true) var idControleSistema: ControleSistema = ControleSistema()
)
