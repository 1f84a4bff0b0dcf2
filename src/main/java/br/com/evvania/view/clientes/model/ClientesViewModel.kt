/*
 * Loads the client list and the system-control record for a company id through the DAOs, each on a
 * GlobalScope coroutine that the caller awaits. Both methods catch exceptions and fall back to an
 * empty list or a default ControleSistema, so callers get a value instead of an error.
 */
package br.com.evvania.view.clientes.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.PessoaDao
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.Pessoa
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class ClientesViewModel(application: Application): AndroidViewModel(application) {

    suspend fun getData(prefIdEmp: String): ArrayList<Pessoa> {
        return GlobalScope.async {
            try {
                PessoaDao.getInstance(getApplication<Application>()).getPessoasByIdEmp(prefIdEmp) ?: ArrayList()
            }catch (e: Exception) {
                ArrayList()
            }
        }.await()
    }

    suspend fun getControleSistemas(prefIdEmp: String): ControleSistema {
        return GlobalScope.async {
            try {
                // toInt throws NumberFormatException for a non-numeric id such as "abc". The catch
                // handles it, and the caller gets a default ControleSistema.
                ControleSistemaDao.getInstance(getApplication<Application>()).getById(prefIdEmp.toInt()) ?: ControleSistema()
            }catch (e: Exception) {
                ControleSistema()
            }
        }.await()
    }
}
