/*
 * Maps one row of the PRODUTO table to a Kotlin data class through ORMLite annotations, so DAOs
 * can create, query and update products by column name. Brand, colour, unit of measure and the
 * idEMP owner are stored as foreign-key columns, and foreignAutoRefresh makes ORMLite fetch each
 * referenced row when a product is read.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "PRODUTO")
data class Produto(
    @DatabaseField(columnName = "idPRODUTO", generatedId = true)
    var idProduto: Int = 0,
    @DatabaseField(columnName = "CODIGO")
    var codigo: Int = 0,
    @DatabaseField(
        foreign = true,
        canBeNull = true,
        columnName = "MARCA",
        foreignAutoRefresh = true
    )
    var marca: Marca? = Marca(),
    @DatabaseField(
        foreign = true,
        canBeNull = true,
        columnName = "COR",
        foreignAutoRefresh = true
    )
    var cor: Cor? = Cor(),
    @DatabaseField(
        foreign = true,
        canBeNull = true,
        columnName = "UNIDADE_MEDIDA",
        foreignAutoRefresh = true
    )
    var unidadeMedida: Medida? = Medida(),
    @DatabaseField(columnName = "DESCRICAO", defaultValue = "", index = true)
    var descricao: String = "",
    @DatabaseField(columnName = "REFERENCIA", defaultValue = "")
    var referencia: String = "",
    @DatabaseField(columnName = "CLF_FISCAL", defaultValue = "")
    var clfFiscal: String = "",
    @DatabaseField(columnName = "VENDA_UNIT", defaultValue = "0.0")
    var vendaUnit: Double = 0.0,
    @DatabaseField(columnName = "VENDA_UNIT_VISTA", defaultValue = "0.0")
    var vendaUnitVista: Double = 0.0,
    @DatabaseField(columnName = "BLOQUEADO", defaultValue = "")
    var bloqueado: String = "",
    @DatabaseField(columnName = "ACRESCIMO", defaultValue = "0.0")
    var acrescimo: Double = 0.0,
    @DatabaseField(columnName = "OBS", defaultValue = "")
    var obs: String = "",
    @DatabaseField(columnName = "VALOR_MINIMO", defaultValue = "0.0")
    var valorMinimo: Double = 0.0,
    @DatabaseField(columnName = "QTE_ATU", defaultValue = "0.0")
    var qteAtu: Double = 0.0,
    @DatabaseField(columnName = "CONTROLAR_ESTOQUE", defaultValue = "N")
    var controlarEstoque: String = "",
    @DatabaseField(columnName = "DESCONTO_MAX", defaultValue = "0.0")
    var descontoMax: Double = 0.0,
    @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true)
    var idControleSistema: ControleSistema = ControleSistema(),
    var selected: Boolean = false
)
