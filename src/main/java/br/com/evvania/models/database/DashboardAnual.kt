/*
 * Maps yearly sales totals per company into a table named after the class.
 */
package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * With no names given, ORMLite takes the table and column names from the class and its fields.
 * Unlike Cor, idEmpresa is a plain integer, not a foreign link.
 */
@DatabaseTable
data class DashboardAnual(
    @DatabaseField(generatedId = true)
    var id: Int = 0,
    @DatabaseField
    var ano: Int = 0,
    @DatabaseField
    var valorVendas: Double = 0.0,
    @DatabaseField
    var idEmpresa: Int = 0,
)
