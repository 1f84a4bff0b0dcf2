/*
 * Loads a company's dashboard figures and turns the monthly ones into three summary cards. getData
 * runs getFromWeb before getFromDb, so the read returns the newly saved rows, or the rows kept
 * from before if the fetch failed. getCards works on the DashboardResult that getFromDb returns.
 * prefIdEmp must parse as an Int: getFromWeb catches the parse error, but getFromDb throws it.
 */
package br.com.evvania.view.dashboard.model

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import br.com.evvania.api.ApiClient
import br.com.evvania.api.ApiInterface
import br.com.evvania.dao.DashboardAnualDao
import br.com.evvania.dao.DashboardMensalDao
import br.com.evvania.dao.UsuarioDao
import br.com.evvania.models.apiResponse.DashboardResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Runs the server fetch and the database reads on the Default dispatcher so callers on the
     * main thread are not blocked.
     */
    suspend fun getData(prefIdEmp: String) = withContext(Dispatchers.Default) { getFromWeb(prefIdEmp); getFromDb(prefIdEmp) }

    /**
     * Stores the server's figures for the company's sales rep as the company's rows. A failed
     * request keeps the rows stored before.
     */
    fun getFromWeb(prefIdEmp: String) {
        try {
            // Any exception here, such as a non-numeric id or a missing user, goes to the catch,
            // so no request is sent.
            val vendedor = UsuarioDao.getInstance(getApplication()).getUsuarioByIdEmp(prefIdEmp.toInt()).vendedor.codigo
            val response = ApiClient(getApplication()).getClient().create(ApiInterface::class.java).getDashboardData(vendedor).execute()
            // A failed status or a null body saves nothing and leaves the stored rows as they
            // were.
            if (response.isSuccessful) response.body()?.let {
                val idEmpresa = prefIdEmp.toInt()
                // The company id is set on every row before saving, because the rows are then
                // written and read back by idEmpresa.
                it.anual.forEach { anual -> anual.idEmpresa = idEmpresa }
                it.mensal.forEach { mensal -> mensal.idEmpresa = idEmpresa }
                DashboardAnualDao(getApplication()).getInstance(getApplication()).replaceWhere("idEmpresa", idEmpresa, it.anual)
                DashboardMensalDao(getApplication()).getInstance(getApplication()).replaceWhere("idEmpresa", idEmpresa, it.mensal)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getFromDb(prefIdEmp: String): DashboardResult{
        val dashboardAnuais = DashboardAnualDao(getApplication()).getInstance(getApplication()).getByPrefIdEmp(prefIdEmp.toInt())
        val dashboardMensais = DashboardMensalDao(getApplication()).getInstance(getApplication()).getByPrefIdEmp(prefIdEmp.toInt())
        return DashboardResult(dashboardAnuais,dashboardMensais)
    }

    // Zeroed cards unless a monthly entry matches; mes is zero-based
    fun getCards(dashboardResult: DashboardResult,mes:Int): ArrayList<Card>{
        val list = ArrayList<Card>()

        list.add(Card(1,"Valor das vendas",0f))
        list.add(Card(2,"Número de vendas",0f))
        list.add(Card(3,"Média por venda",0f))
        // Only the first month that matches is used, because the loop breaks after it.
        for(d in dashboardResult.mensal){
            // For example, mes 0 matches the row whose mes is 1.
            if(d.mes == (mes + 1)){
                // Clearing the list drops the zeroed placeholders, so the result always holds
                // exactly three cards.
                list.clear()
                list.add(Card(1,"Valor das vendas",d.valorVendas.toFloat()))
                list.add(Card(2,"Número de vendas",d.quantidadeVendas.toFloat()))
                list.add(Card(3,"Média por venda",d.mediaVendas.toFloat()))
                break
            }
        }

        return list
    }

    inner class Card(var id:Int = 1,var indice: String = "",var valor: Float = 0f){}
}
