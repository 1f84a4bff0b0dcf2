/*
 * Reads DashboardAnual rows through the dao inherited from GenericDao, filtered by year and
 * company id. Both query methods catch and print any exception, so callers get an object or a list
 * back instead of an error.
 */
package br.com.evvania.dao

import android.content.Context

import br.com.evvania.models.database.DashboardAnual

import java.sql.SQLException

import kotlin.jvm.Throws

class DashboardAnualDao(context: Context): GenericDao<DashboardAnual>(context, DashboardAnual::class.java) {

    private var instance: DashboardAnualDao? = null

    /**
     * Caches on this object only: the first call builds another DAO, and later calls on the same
     * object return that one.
     */
    @Synchronized
    @Throws(SQLException::class)
    fun getInstance(context: Context): DashboardAnualDao {
        if (instance == null) {
            instance = DashboardAnualDao(context)
        }
        return instance as DashboardAnualDao
    }

    /**
     * Returns the first row for the year and company; if the query throws, the blank
     * DashboardAnual created first comes back.
     */
    fun getByAno(ano: Int, prefIdEmp: Int): DashboardAnual {
        var dashboardAnual = DashboardAnual()
        try {
            var builder = dao.queryBuilder()
            builder.where().eq("ano", ano).and().eq("idEmpresa", prefIdEmp)
            dashboardAnual = dao.queryForFirst(builder.prepare())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dashboardAnual
    }

    /**
     * An exception also yields the empty list, so a failed query looks the same as no rows.
     */
    fun getByPrefIdEmp(prefIdEmp: Int): ArrayList<DashboardAnual> {
        var lista = ArrayList<DashboardAnual>()
        try {
            var builder = dao.queryBuilder()
            builder.where().eq("idEmpresa", prefIdEmp)
            lista = dao.query(builder.prepare()) as ArrayList<DashboardAnual>
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lista
    }

}
