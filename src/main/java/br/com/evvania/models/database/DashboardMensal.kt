package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * id generated
 * mes int
 * ano int
 * quantidadeVendas int
 * valorVendas double
 * mediaVendas double
 * idEmpresa int
 */

@DatabaseTable
data class DashboardMensal (
    @DatabaseField(generatedId = true)
    var id: Int = 0,

    @DatabaseField
    var mes : Int = 0,

    @DatabaseField
    var ano : Int = 0,

    @DatabaseField
    var quantidadeVendas : Int = 0,

    @DatabaseField
    var valorVendas : Double = 0.0,

    @DatabaseField
    var mediaVendas : Double = 0.0,
    
    @DatabaseField
    var idEmpresa : Int = 0
)
