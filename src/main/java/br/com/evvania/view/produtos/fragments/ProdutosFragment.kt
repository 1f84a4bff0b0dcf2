/*
 * Shows a searchable product list for the current company and, when a product is tapped, opens
 * either the product detail screen or the quote-item screen, depending on where the fragment was
 * opened from. The fields filled in onCreate, from the arguments and the shared preferences, are
 * the inputs that loadData passes to ProdutosViewModel.getData. Each load builds a new
 * ProdutosAdapter, and the search view filters through whichever adapter exists at that moment.
 * The price-table chip opens a dialog listing the view model's price tables. Picking a table, or
 * clearing it with the close icon, changes idTabelaPreco and triggers a reload.
 */
package br.com.evvania.view.produtos.fragments

import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evvania.R
import br.com.evvania.models.database.Produto
import br.com.evvania.view.ActConsultaHistoricoProduto
import br.com.evvania.view.ActDetalhesProduto
import br.com.evvania.view.ActOrcamentoItem
import br.com.evvania.view.produtos.adapter.ProdutosAdapter
import br.com.evvania.view.produtos.model.ProdutosViewModel

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.internals.AnkoInternals

class ProdutosFragment : Fragment() {
    private lateinit var viewModel: ProdutosViewModel
    private lateinit var produtosAdapter: ProdutosAdapter
    private lateinit var prefIdEmp: String
    /**
     * Parsed from the string preference in initPreferencias and passed unchanged to every adapter
     * built in updateDataSet.
     */
    private var prefDescricaoProduto: Int = 0
    private var prefBuscarPrecoCliente: String = ""
    /**
     * Zero means no price table is selected; updateChipIcons reads this to pick the chip's close
     * icon.
     */
    private var idTabelaPreco: Int = 0
    private var condicaoAVista: Boolean = false
    private var idCondicaoPagamento: Int = 0
    /**
     * ACT_MAIN unless the arguments say otherwise; it controls the top bar's visibility, what a
     * tap does and whether Home finishes the activity.
     */
    private var tagOrigin: String = ACT_MAIN
    /**
     * Forwarded as the SEQUENCIA extra when a product is picked for a quote item.
     */
    private var sequencia: Int = 0
    /**
     * Assigned only in onCreateOptionsMenu, so the chip's close-icon handler relies on the menu
     * having been created first.
     */
    private lateinit var searchView: androidx.appcompat.widget.SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and searchView stays unassigned.
        setHasOptionsMenu(true)

        // newInstance supplies no arguments, so in that case every field keeps its default: origin
        // ACT_MAIN, ids 0, condicaoAVista false.
        arguments?.let {
            tagOrigin = it.getString(ORIGIN, ACT_MAIN)
            sequencia = it.getInt(SEQUENCIA)
            idTabelaPreco = it.getInt(TABELA_PRECO)
            condicaoAVista = it.getBoolean(CONDICAO_A_VISTA)
            idCondicaoPagamento = it.getInt(ID_CONDICAO_PAGAMENTO)
        }
        // Runs before onActivityCreated, so prefIdEmp is set by the time loadData reads it.
        initPreferencias()
    }

    private fun initPreferencias() {
        val prefManager = PreferenceManager.getDefaultSharedPreferences(requireContext())
        prefIdEmp = prefManager.getString("pref_key_EMPRESA_ATUAL_id", "") ?: "1"
        prefDescricaoProduto =
            (prefManager.getString("pref_key_DESCRICAO_PRODUTO", "0") ?: "0").toInt()
        prefBuscarPrecoCliente =
            prefManager.getString("pref_key_BUSCAR_PRECO_CLIENTE", "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.produtos_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model has to exist before loadData, because the coroutine there calls into it.
        viewModel = ViewModelProviders.of(this).get(ProdutosViewModel::class.java)
        loadData()
        initViews()
    }

    private fun initViews() {
        val topbar = requireView().findViewById<MaterialCardView>(R.id.top_bar_menu)
        topbar.visibility = if (tagOrigin == ACT_MAIN) View.VISIBLE else View.GONE
        requireView().findViewById<Chip>(R.id.chipFiltroTabelaPreco).setOnClickListener {
            exibeFiltroTabelaPrecos()
        }
        // The SearchView query is cleared with submit=true before loadData, so onQueryTextSubmit
        // filters the current adapter with an empty string; the reload then replaces that adapter.
        requireView().findViewById<Chip>(R.id.chipFiltroTabelaPreco).setOnCloseIconClickListener {
            idTabelaPreco = 0
            updateChipIcons()
            val chip = requireView().findViewById<Chip>(R.id.chipFiltroTabelaPreco)
            chip.text = "Tabela de Preço"
            searchView.setQuery("", true) //limpa SearchView
            loadData()
        }
    }

    private fun updateChipIcons() {
        val iconClear = resources.getDrawable(R.drawable.ic_cancel_24px)
        val icon = resources.getDrawable(R.drawable.ic_arrow_drop_down_24px)
        val chipFiltroTabelaPreco = requireView().findViewById<Chip>(R.id.chipFiltroTabelaPreco)
        // For example, idTabelaPreco 3 shows the cancel icon, and 0 shows the drop-down arrow.
        chipFiltroTabelaPreco.closeIcon = if (idTabelaPreco > 0) iconClear else icon
    }

    private fun exibeFiltroTabelaPrecos() {
        // Runs on Dispatchers.Main so the dialog and the views are touched on the UI thread after
        // getTabelaPrecos suspends.
        GlobalScope.launch(Dispatchers.Main) {
            val list = viewModel.getTabelaPrecos(prefIdEmp)
            // getTabelaPrecos suspends, so the fragment may have left the screen meanwhile.
            if (activity == null || !isAdded) return@launch
            val adapter = MaterialSimpleListAdapter(object : MaterialSimpleListAdapter.Callback {
                override fun onMaterialListItemSelected(
                    dialog: MaterialDialog,
                    index: Int,
                    item: MaterialSimpleListItem
                ) {
                    dialog.dismiss()

                    val chip = requireView().findViewById<Chip>(R.id.chipFiltroTabelaPreco)
                    // The index maps straight into list because the dialog items are added in the
                    // same order by the loop below.
                    chip.text = list[index].nomeTabela
                    idTabelaPreco = list[index].idTabelaPreco

                    // idTabelaPreco is set before this call, so the reload uses the newly picked
                    // table.
                    loadData()
                    updateChipIcons()
                }
            })

            for (preco in list) {
                adapter.add(
                    MaterialSimpleListItem.Builder(requireContext())
                        .content(preco.nomeTabela)
                        .backgroundColor(Color.WHITE)
                        .build()
                )
            }

            // Non-cancelable, so the dialog closes only when a table is picked, which dismisses it
            // in the callback.
            MaterialDialog.Builder(requireContext())
                .title("Selecione a tabela de preço")
                .theme(Theme.LIGHT)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .negativeColor(Color.RED)
                .autoDismiss(true)
                .adapter(adapter, null)
                .show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the activity only when the fragment was opened from a quote; in either
        // case the item still goes on to super.
        if (item.itemId == android.R.id.home && tagOrigin == ACT_ORCAMENTO) {
            activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadData() {
        GlobalScope.launch(Dispatchers.Main) {
            // view is accessed null-safely here because the coroutine can outlive the fragment's
            // view.
            view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.show()
            val dataSet = viewModel.getData(
                prefIdEmp,
                idTabelaPreco,
                idCondicaoPagamento,
                prefBuscarPrecoCliente
            )
            view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.hide()
            // Skips the UI update when the fragment was detached while getData was suspended.
            if (activity != null && isAdded) {
                updateDataSet(dataSet)
                // An empty result shows the empty-message view, and any other result hides it.
                if (dataSet.isNotEmpty()) {
                    showEmptyMessage(View.GONE)
                } else {
                    showEmptyMessage(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Builds a new adapter on each call, so a filter applied to the previous adapter is not
     * carried over to the new one.
     */
    fun updateDataSet(produtos: ArrayList<Produto>) {
        if (isAdded) {
            produtosAdapter = ProdutosAdapter(
                requireContext(),
                produtos,
                prefDescricaoProduto,
                condicaoAVista,
                { produto ->
                    if (tagOrigin == ACT_MAIN) {
                        abrirRegistro(produto) //abre registro consulta
                    } else {
                        selecionaRegistro(produto) // seleciona o produto para o item do orçamento
                    }
                },
                { produto, view ->
                    abrirHistoricoDoProduto(produto, view) //abre registro consulta historico

                }
            )
            if (requireView().findViewById<RecyclerView>(R.id.rv_list) != null) {
                requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
                    layoutManager =
                        LinearLayoutManager(requireContext())
                    itemAnimator = DefaultItemAnimator()
                    adapter = produtosAdapter
                }
            }
            // The adapter has just been attached, so this notification only forces a full bind of
            // the new list.
            produtosAdapter.notifyDataSetChanged()
        }
    }

    private fun abrirHistoricoDoProduto(produto: Produto, view: View) {
        startActivity(
            AnkoInternals.createIntent(
                requireActivity(),
                ActConsultaHistoricoProduto::class.java,
                arrayOf<Pair<String, Any?>>("COD_PRODUTO" to produto.codigo)
            )
        )
    }

    fun showEmptyMessage(visivel: Int) {
        if (isAdded && requireView().findViewById<View>(R.id.empty_message) != null) {
            if (visivel == View.VISIBLE) {
                // While the progress bar is still shown, the calling thread (the main thread when
                // called from loadData) is paused for 400 ms before the message appears.
                if (requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar).isShown) {
                    Thread.sleep(400)
                    requireView().findViewById<View>(R.id.empty_message).visibility = visivel
                } else {
                    requireView().findViewById<View>(R.id.empty_message).visibility = visivel
                }
            } else {
                requireView().findViewById<View>(R.id.empty_message).visibility = visivel
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_pesquisar, menu)

        val menuItem = menu.findItem(R.id.option_menu_pesquisar)
        searchView = menuItem?.actionView as androidx.appcompat.widget.SearchView

        val searchManager =
            requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager

        // Uses the searchable configuration declared for the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))

        searchView.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let {
                    // The adapter exists only after the first load has finished, so queries typed
                    // before that are ignored.
                    if (::produtosAdapter.isInitialized) {
                        produtosAdapter.filter.filter(query)
                    }
                }
                // Returning false lets the SearchView go on with its default submit handling.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Filters on every text change, so the list narrows as the user types.
                newText?.let {
                    if (::produtosAdapter.isInitialized) {
                        produtosAdapter.filter.filter(newText)
                    }
                }
                return false
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun selecionaRegistro(produto: Produto) {
        startActivity(
            AnkoInternals.createIntent(
                requireActivity(),
                ActOrcamentoItem::class.java,
                arrayOf<Pair<String, Any?>>(
                    "ID_PRODUTO" to produto.idProduto,
                    "SEQUENCIA" to sequencia
                )
            )
        )
    }

    private fun abrirRegistro(produto: Produto) {
        startActivity(
            AnkoInternals.createIntent(
                requireActivity(),
                ActDetalhesProduto::class.java,
                arrayOf<Pair<String, Any?>>("ID_PRODUTO" to produto.idProduto)
            )
        )
    }

    /**
     * ORIGIN, SEQUENCIA, TABELA_PRECO, CONDICAO_A_VISTA and ID_CONDICAO_PAGAMENTO are the argument
     * keys read in onCreate; ACT_MAIN and ACT_ORCAMENTO are the values compared against tagOrigin.
     */
    companion object {
        private const val ORIGIN = "ORIGIN"
        private const val SEQUENCIA = "SEQUENCIA"
        private const val ACT_MAIN = "ACT_MAIN"
        private const val ACT_ORCAMENTO = "ACT_ORCAMENTO"

        private const val TABELA_PRECO = "TABELA_PRECO"
        private const val CONDICAO_A_VISTA = "CONDICAO_A_VISTA"
        private const val ID_CONDICAO_PAGAMENTO = "ID_CONDICAO_PAGAMENTO"

        fun newInstance() =
            ProdutosFragment()

        private const val COD_PRODUTO = "COD_PRODUTO"
        private const val ID_PRODUTO = "ID_PRODUTO"
    }

}
