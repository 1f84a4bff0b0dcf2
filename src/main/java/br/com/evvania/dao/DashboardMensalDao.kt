/*
 * Reads DashboardMensal rows through the dao inherited from GenericDao, filtered by month, year
 * and company id. Both query methods catch and print any exception and return a default value
 * instead of failing.
 */
package br.com.evvania.dao

import android.content.Context

import br.com.evvania.models.database.DashboardMensal

import java.sql.SQLException

import kotlin.jvm.Throws

class DashboardMensalDao(context: Context): GenericDao<DashboardMensal>(context, DashboardMensal::class.java) {

    private var instance: DashboardMensalDao? = null

    /**
     * Caches on this object only: the first call creates another DAO, and later calls on this
     * object reuse it.
     */
    @Synchronized
    @Throws(SQLException::class)
    fun getInstance(context: Context): DashboardMensalDao {
        if (instance == null) {
            instance = DashboardMensalDao(context)
        }
        return instance as DashboardMensalDao
    }

    /**
     * All three filters must match, and the first row wins; if the query throws, the blank
     * DashboardMensal built first is returned.
     */
    fun getByMesAno(mes: Int, ano: Int, prefIdEmp: Int): DashboardMensal {
        var dashboardMensal = DashboardMensal()
        try {
            val builder = dao.queryBuilder()
            builder.where().eq("mes", mes).and().eq("ano", ano).and().eq("idEmpresa", prefIdEmp)
            dashboardMensal = dao.queryForFirst(builder.prepare())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dashboardMensal
    }

    /**
     * Returns every month row for the company; an exception gives the empty list, the same result
     * as no rows.
     */
    fun getByPrefIdEmp(prefIdEmp: Int): ArrayList<DashboardMensal> {
        var lista = ArrayList<DashboardMensal>()
        try {
            val builder = dao.queryBuilder()
            builder.where().eq("idEmpresa", prefIdEmp)
            lista = dao.query(builder.prepare()) as ArrayList<DashboardMensal>
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lista
    }

}
