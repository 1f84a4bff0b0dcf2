/*
 * Shows the sales for the company id kept in default shared preferences, loading them through
 * VendasViewModel in a main-thread coroutine from either an online or an offline source. Each
 * loadData run sets status, which then drives the adapter, the menu icon, search behaviour and the
 * extras passed when a sale is opened. The status menu item switches mode and reruns loadData.
 * Searches filter the adapter locally when offline and reload with a filter when online. Each
 * row's popup builds a PDF report through the view model and either opens it in a viewer or sends
 * it to an email chooser.
 */
package br.com.evvania.view.vendas.fragments

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evvania.R
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.Usuario
import br.com.evvania.models.database.Venda
import br.com.evvania.view.venda.VendaActivity
import br.com.evvania.view.vendas.adapter.VendasAdapter
import br.com.evvania.view.vendas.model.VendasViewModel

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.intentFor

class VendasFragment : Fragment() {
    private lateinit var viewModel: VendasViewModel
    internal lateinit var vendasAdapter: VendasAdapter
    private lateinit var controleSistemas: ControleSistema
    /**
     * Set in onCreate before any load; every view model lookup in loadData is keyed by it.
     */
    private lateinit var prefIdEmp: String
    private var urlServidor : String? = null
    private lateinit var usuario: Usuario
    /**
     * Starts offline and is rewritten by every loadData run; the adapter, menu icon, search
     * listeners and VendaActivity extras all read it.
     */
    var status = STATUS_OFFLINE

    companion object {
        fun newInstance(): VendasFragment =
            VendasFragment()

        const val STATUS_ONLINE  = "STATUS_ONLINE"
        const val STATUS_OFFLINE = "STATUS_OFFLINE"

        const val STATUS_PARAM = "STATUS_PARAM"
        const val NUMERO_VENDA = "NUMERO_VENDA"
        const val ID_VENDA     = "ID_VENDA"

        private enum class TypeRelatorio{EMAIL, PDF}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        initPreferencias()
    }

    private fun initPreferencias(){
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A missing key returns the "" default, so the "1" fallback applies only when getString
        // itself yields null.
        prefIdEmp = sharedPreferences.getString("pref_key_EMPRESA_ATUAL_id", "") ?: "1"
        urlServidor = sharedPreferences.getString("pref_key_servidor", "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.vendas_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model must exist before loadData runs; prefIdEmp was already read in onCreate.
        viewModel = ViewModelProviders.of(this).get(VendasViewModel::class.java)
        loadData()
    }

    /**
     * filtro is passed to the view model's query. forceOffline skips the server check and also
     * suppresses the no-connection snackbar.
     */
    private fun loadData(filtro : String = "", forceOffline:Boolean=false) {

        // The coroutine is not tied to the fragment's lifecycle, so after the view model calls the
        // code rechecks activity and isAdded before touching views.
        GlobalScope.launch(Dispatchers.Main) {
            view?.findViewById<RecyclerView>(R.id.rv_list)?.visibility=View.GONE
            view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.show()

            controleSistemas = viewModel.getControleSistemas(prefIdEmp)
            usuario          = viewModel.getUsuario(prefIdEmp)

            // Example: with forceOffline false and a reachable server, status becomes
            // STATUS_ONLINE; with forceOffline true it is STATUS_OFFLINE whatever the connection.
            status = when {
                forceOffline -> STATUS_OFFLINE
                viewModel.checkServerConnection() -> STATUS_ONLINE
                else -> STATUS_OFFLINE
            }

            // The list is narrowed to the current user's seller code and uses the status chosen
            // above.
            val list = viewModel.getVendas(prefIdEmp, usuario.vendedor.codigo, filtro, status)

            if (activity != null && isAdded) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.hide()

                if (activity != null && isAdded) {
                    updateDataSet(list)
                    if (list.isNotEmpty()) {
                        showEmptyMessage(View.GONE)
                    } else {
                        showEmptyMessage(View.VISIBLE)
                    }
                    // Warns only when the connection check failed, not when the user chose offline
                    // mode.
                    if (status == STATUS_OFFLINE && !forceOffline) {
                        requireView().findViewById<CoordinatorLayout>(R.id.main_container)?.run {
                            Snackbar.make(
                                this,
                                "Sem conexão com servidor!",
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    }
                    requireView().findViewById<RecyclerView>(R.id.rv_list)?.visibility = View.VISIBLE
                    // Makes onPrepareOptionsMenu run again so the status icon matches the new
                    // status.
                    requireActivity().invalidateOptionsMenu()
                }
            }
        }
    }

    /**
     * Builds a new adapter on each load, so the status captured here is the one used for clicks
     * until the next load.
     */
    private fun updateDataSet(vendas: ArrayList<Venda>){
        if (activity != null && isAdded) {
            // Opening a sale passes the current status and the sale number to VendaActivity.
            vendasAdapter = VendasAdapter(status, vendas, itemClick = { venda ->
                startActivity(
                    requireActivity().intentFor<VendaActivity>(
                        STATUS_PARAM to status,
                        NUMERO_VENDA to venda.numero
                    )
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) requireActivity().overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            }, optionClick = { vendaSelect, view ->
                abrirItemOptionMenu(vendaSelect, view)
            })
            requireView().findViewById<RecyclerView>(R.id.rv_list)?.run {
                layoutManager = LinearLayoutManager(requireContext())
                itemAnimator = DefaultItemAnimator()
                adapter = vendasAdapter
            }
            // Forces a full redraw of the list that was just bound.
            vendasAdapter.notifyDataSetChanged()

        }
    }

    /**
     * Online leads to a forced offline load. Offline leads to a normal load, which checks the
     * server and may stay offline and show the snackbar.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.option_menu_status -> if(status == STATUS_ONLINE){
                loadData(forceOffline = true)
            } else {loadData()}

        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Each row's option button opens this popup; both actions create a report for the selected
     * sale.
     */
    private fun abrirItemOptionMenu(venda : Venda, view: View){
        val popup = PopupMenu(requireContext(), view)
        popup.inflate(R.menu.context_menu_vendas)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.context_menu_action_email -> {
                        criaRelatorio(TypeRelatorio.EMAIL, venda)
                    }
                    R.id.context_menu_action_pdf -> {
                        criaRelatorio(TypeRelatorio.PDF, venda)
                    }
                }
                return true
            }
        })
        popup.show()

    }

    /**
     * Only VISIBLE gets special handling; any other value, such as GONE, is applied at once.
     * Nothing happens if the layout has no empty_message view.
     */
    private fun showEmptyMessage(visivel: Int) {
        if (activity != null && isAdded) {
            if (requireView().findViewById<View>(R.id.empty_message) != null) {
                if(visivel == View.VISIBLE){
                    if (!requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar).isShown){
                        requireView().findViewById<View>(R.id.empty_message).visibility = visivel
                    } else {
                        // Give the progress bar time to hide before showing the message
                        Thread.sleep(400)
                        requireView().findViewById<View>(R.id.empty_message).visibility = visivel
                    }
                } else {
                    requireView().findViewById<View>(R.id.empty_message).visibility = visivel
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        requireActivity().invalidateOptionsMenu()
        if(status == STATUS_ONLINE){
            // Linked icon for online, unlinked icon for offline, following the status set by the
            // last load.
            menu.findItem(R.id.option_menu_status).icon = resources.getDrawable(R.drawable.ic_outline_link_24px)
        } else {menu.findItem(R.id.option_menu_status).icon = resources.getDrawable(R.drawable.ic_outline_link_off_24px)}
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Makes the search item's SearchView searchable for this activity and wires its text
     * listeners.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_vendas, menu)
        val searchView = menu.findItem(R.id.option_menu_pesquisar)?.actionView as SearchView
        val searchManager: SearchManager = requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        searchView.setOnQueryTextListener(object  : SearchView.OnQueryTextListener{
            // Returning false in both cases leaves the submit to the SearchView's default
            // handling.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return if(query != null) {
                    // Offline data is filtered in the adapter; online, the query becomes
                    // loadData's filtro and a new server-backed load starts.
                    if (status == STATUS_OFFLINE) {
                        // The adapter exists only after the first load completes, so an early
                        // search is ignored.
                        if (this@VendasFragment::vendasAdapter.isInitialized) vendasAdapter.filter.filter(
                            query
                        )
                    } else {
                        loadData(query)
                    }
                    false
                } else {
                    false
                }
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                // Live filtering happens only offline; online, nothing is reloaded until the query
                // is submitted.
                if (newText != null && status == STATUS_OFFLINE){
                    if(this@VendasFragment::vendasAdapter.isInitialized) vendasAdapter.filter.filter(newText)
                }
                return false
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Shows a modal, non-cancelable progress dialog while the view model builds the report for the
     * sale's idVenda. The result is used as a content Uri by both branches.
     */
    private fun criaRelatorio(typeRelatorio: TypeRelatorio, venda : Venda){

        GlobalScope.launch(Dispatchers.Main) {

            val materialDialog = MaterialDialog.Builder(requireContext())
                .title("Por favor, aguarde")
                .content("O seu relatório esta sendo gerado!")
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show()

            val file = viewModel.gerarRelatorio(venda.idVenda, requireActivity().packageName)
            // The report is written in the background, so the fragment may have left the screen
            // meanwhile; the dialog then goes and nothing is started.
            if (activity == null || !isAdded) {
                materialDialog.dismiss()
                return@launch
            }

            if(typeRelatorio == TypeRelatorio.PDF){
                val target: Intent = Intent(Intent.ACTION_VIEW).apply {
                    // Lets the receiving app read the report Uri.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    setDataAndType(file, "application/pdf")
                }
                if (activity != null) {
                    val packageManager = activity!!.packageManager
                    if (packageManager != null) {
                        // If no app can view PDFs, nothing is started, but the dialog is still
                        // dismissed below.
                        if (target.resolveActivity(packageManager) != null) {
                            startActivity(target)
                        }
                    }
                }
            } else {
                // Addresses the client's lowercased email, names the client's nomeFantasia in the
                // subject, and attaches the report as the stream extra.
                val email = Intent(Intent.ACTION_SEND).apply {
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    data = android.net.Uri.parse("mailto:")

                    type = "application/pdf"
                    putExtra(Intent.EXTRA_EMAIL,   arrayOf(venda.cliente.enderecoInternet.toLowerCase()))
                    putExtra(Intent.EXTRA_SUBJECT, "ORÇAMENTO " + venda.cliente.nomeFantasia)
                    putExtra(Intent.EXTRA_TEXT,    "Faça o download do orçamento")
                    putExtra(Intent.EXTRA_STREAM, file)
                }
                // The chooser lets the user pick the mail app that receives the attachment.
                startActivity(Intent.createChooser(email, "Email do cliente :"))
            }

            // Reached after either branch, so the dialog closes once the viewer or chooser has
            // been started.
            materialDialog.dismiss()
        }
    }
}
