package br.com.evvania.dao

import android.content.Context

import br.com.evvania.models.database.DashboardMensal

import com.j256.ormlite.stmt.SelectArg

import java.sql.SQLException

import kotlin.jvm.Throws

class DashboardMensalDao(context: Context): GenericDao<DashboardMensal>(context, DashboardMensal::class.java) {

    private var instance: DashboardMensalDao? = null

    @Synchronized
    @Throws(SQLException::class)
    fun getInstance(context: Context): DashboardMensalDao {
        if (instance == null) {
            instance = DashboardMensalDao(context)
        }
        return instance as DashboardMensalDao
    }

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

    /** Replaces the company's rows with the given ones. */
    fun replaceByPrefIdEmp(prefIdEmp: Int, lista: List<DashboardMensal>) {
        try {
            val builder = dao.deleteBuilder()
            builder.where().eq("idEmpresa", SelectArg(prefIdEmp))
            builder.delete()
            for (d in lista) {
                d.idEmpresa = prefIdEmp
                dao.create(d)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
