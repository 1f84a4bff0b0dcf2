/*
 * Maps one row of CONDICAO_PAGAMENTO through ORMLite, with a generated id, a code, a description,
 * two text columns, and foreign links to another CondicaoPagamento and to ControleSistema, both
 * loaded on read.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * PRAZO_MEDIO refers back to this same table, so reading one condition also loads the condition it
 * points to, and a null value means no link is stored. Defaults on every parameter give the
 * no-argument constructor ORMLite needs.
 */
@DatabaseTable(tableName = "CONDICAO_PAGAMENTO")
data class CondicaoPagamento(
        @DatabaseField(columnName = "idCONDICAO_PAGAMENTO", generatedId = true)
        var idCondicaoPagamento: Int = 0,

        @DatabaseField(columnName = "CODIGO", defaultValue = "0")
        var codigo: Int = 0,

        @DatabaseField(columnName = "DESCRICAO", defaultValue = "")
        var descricao: String = "",

        @DatabaseField(columnName = "AVISTA", defaultValue = "")
        var aVista: String = "",

        @DatabaseField(columnName = "ENVIAR_PRECO_A_VISTA", defaultValue = "")
        var enviarPrecoAVista: String = "",

        @DatabaseField(columnName = "PRAZO_MEDIO", foreign = true, foreignAutoRefresh = true)
        var prazoMedio: CondicaoPagamento? = null,

        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
        var idControleSistema: ControleSistema = ControleSistema()
)
