/*
 * Loads product lists and price tables for a screen, running each database read inside
 * GlobalScope.async and awaiting it so the caller just suspends until the list is ready. Which
 * product source is read depends on the price-lookup preference and the price table id.
 */
package br.com.evvania.view.produtos.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import br.com.evvania.dao.ProdutoDao
import br.com.evvania.dao.TabelaPrecoCondicoesDao
import br.com.evvania.dao.TabelaPrecoDao
import br.com.evvania.dao.TabelaPrecoProdutoDao
import br.com.evvania.dao.UsuarioDao
import br.com.evvania.models.database.Produto
import br.com.evvania.models.database.TabelaPreco
import br.com.evvania.models.database.Usuario
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class ProdutosViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The preference "C" reads products through the price-table conditions, filtered by payment
     * condition. Any other value, null included, reads price-table products when idTabelaPreco >
     * 0; for example, 3 uses TabelaPrecoProdutoDao, while 0 falls back to ProdutoDao, whose null
     * becomes an empty list.
     */
    suspend fun getData(
        prefIdEmp: String?,
        idTabelaPreco: Int,
        idCondicaoPagamento: Int,
        prefBuscarPrecoCliente: String?
    ): ArrayList<Produto> {
        return GlobalScope.async {
            return@async try {
                // Integer.parseInt throws on a null or non-numeric company id; the catch below
                // then turns that into an empty list.
                val usuario = UsuarioDao.getInstance(getApplication())
                    .getUsuarioByIdEmp(Integer.parseInt(prefIdEmp)) ?: Usuario()

                if (prefBuscarPrecoCliente != "C") {
                    if (idTabelaPreco > 0) {
                        TabelaPrecoProdutoDao.getInstance(getApplication())
                            .getProdutosTabelaPreco(prefIdEmp, idTabelaPreco)
                    } else {
                        ProdutoDao.getInstance(getApplication()).getProdutos(prefIdEmp, idTabelaPreco) ?: ArrayList()
                    }
                } else {
                    //Pegar os produtos da tabela de preço/condições do cliente
                    TabelaPrecoCondicoesDao.getInstance(getApplication()).getProdutos(prefIdEmp, idTabelaPreco, idCondicaoPagamento)
                }
            } catch (ignored: Exception) {
                // Every exception ends here, so a failed read looks the same as a query with no
                // products.
                ArrayList()
            }
        }.await()
    }

    /**
     * Has no try/catch, so exceptions from the price table read propagate to the caller through
     * await.
     */
    suspend fun getTabelaPrecos(prefIdEmp: String?): List<TabelaPreco> {
        return GlobalScope.async {
            TabelaPrecoDao.getInstance(getApplication()).getTabelaPrecoByIdEmp(prefIdEmp)
        }.await()
    }
}
