/*
 * Shows the current company's clients (Pessoa) in a RecyclerView, filters them by search text, and
 * either opens a client for editing or hands the chosen client back to the calling activity.
 * onCreate reads the origin argument and the company id from preferences, and onActivityCreated
 * gets the view model. onResume then runs loadData, which fetches data through the view model,
 * builds a new adapter, wires the add button and shows or hides the empty message. Item taps
 * depend on tagOrigin: ACT_MAIN opens ActPessoa, and any other origin returns the client as the
 * activity result.
 */
package br.com.evvania.view.clientes.fragments

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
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
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.R
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.Pessoa
import br.com.evvania.tasks.TaskSincPessoas
import br.com.evvania.view.ActConsultaHistoricoCliente
import br.com.evvania.view.ActPessoa
import br.com.evvania.view.clientes.adapter.ClientesAdapter
import br.com.evvania.view.clientes.model.ClientesViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClientesFragment : Fragment() {

    private lateinit var clientesAdapter: ClientesAdapter
    /**
     * Only ACT_MAIN opens records on tap. Any other value, such as ACT_VENDA, makes a tap select
     * the client and finish the activity. ACT_VENDA also makes the home button finish the
     * activity.
     */
    private var tagOrigin: String = ACT_MAIN
    private lateinit var viewModel: ClientesViewModel
    /**
     * Set in onCreate before onResume triggers loadData, which passes it to both view model calls.
     */
    private lateinit var prefIdEmp: String
    /**
     * Replaced with the view model's result on each loadData run.
     */
    private var controleSistemas = ControleSistema()

    companion object {
        private const val ACT_MAIN = "ACT_MAIN"
        private const val ACT_VENDA = "ACT_VENDA"
        private const val ORIGIN = "ORIGIN"
        private const val STATUS_NEW = "STATUS_NEW"
        private const val STATUS_EDIT = "STATUS_EDIT"
        private const val STATUS = "STATUS"
        private const val CODIGO_PESSOA = "CODIGO_PESSOA"
        private const val ID_PESSOA = "ID_PESSOA"
        private const val RAZAO_SOCIAL = "RAZAO_SOCIAL"

        fun newInstance() = ClientesFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(true)

        arguments?.let {
            tagOrigin = it.getString(ORIGIN, ACT_MAIN)
        }
        initPreferencias()
    }

    /**
     * The company id is read only here, so a later change to the preference is not seen until the
     * fragment is created again.
     */
    private fun initPreferencias() {
        prefIdEmp = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("pref_key_EMPRESA_ATUAL_id", "") ?: "1"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.clientes_fragment, container, false)
    }

    /**
     * Both handled items fall through to super, so the value returned is whatever the base class
     * gives. After a sync, the list reloads only on the next onResume.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (tagOrigin == ACT_VENDA)
                    activity?.finish()
            }
            R.id.option_menu_sincronizar -> {
                TaskSincPessoas(requireContext()).execute()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model must exist before onResume, because loadData reads it there.
        viewModel = ViewModelProviders.of(this).get(ClientesViewModel::class.java)
    }

    /**
     * Reloading on every resume means the list is fetched again after returning from ActPessoa or
     * the history screen.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        // The coroutine is not tied to the fragment's lifecycle and may run or resume after the
        // view is gone, which is why the result is applied only while the fragment is still
        // attached.
        GlobalScope.launch(Dispatchers.Main) {
            // The bar is shown before the two view model calls and hidden only after both have
            // returned on the main dispatcher.
            view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.show()

            controleSistemas = viewModel.getControleSistemas(prefIdEmp)

            val listaClientes = viewModel.getData(prefIdEmp)

            // retorna para o main thread
            view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.hide()
            if(activity != null && isAdded){
                updateDataSet(listaClientes)
                initView()

                // The empty message is set on every load, so an earlier state never stays over a
                // new result.
                if(listaClientes.isNotEmpty()){
                    showEmptyMessage(View.GONE)
                } else{
                    showEmptyMessage(View.VISIBLE)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_clientes, menu)
        // The search widget comes from the menu's action view, and its searchable info is taken
        // from the hosting activity.
        val item = menu.findItem(R.id.option_menu_pesquisar)

        (item?.actionView as SearchView).apply {
            // Assumes current activity is the searchable activity
            val searchManager = requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
            setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // The menu can be built before the first load creates the adapter, and text
                    // entered before then is not applied to any list. Returning false leaves the
                    // SearchView to run its default handling.
                    if(query != null && this@ClientesFragment::clientesAdapter.isInitialized)
                        clientesAdapter.filter.filter(query)
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    if (newText != null && this@ClientesFragment::clientesAdapter.isInitialized)
                        clientesAdapter.filter.filter(newText)
                    return false
                }
            })
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Runs after every load, so the click listener is set again each time. It opens ActPessoa in
     * STATUS_NEW mode.
     */
    private fun initView(){
        if (view != null){
            val fab_add_orcamento: FloatingActionButton? = requireView().findViewById<FloatingActionButton>(R.id.fab_add_orcamento)
            fab_add_orcamento?.setOnClickListener {
                novoCliente()
            }
        }
    }

    private fun novoCliente(){
        val intent = Intent(requireContext(), ActPessoa::class.java)
        intent.putExtra(STATUS, STATUS_NEW)
        startActivity(intent)
    }

    private fun updateDataSet(listaClientes: ArrayList<Pessoa>) {
        if(isAdded){
            // Each load builds a fresh adapter over the new list. The search listener reads
            // clientesAdapter at each query, so it always filters the most recent one.
            clientesAdapter = ClientesAdapter(listaClientes, { pessoa: Pessoa -> onItemClicked(pessoa) }, {pessoa, view -> onItemOptionCliente(pessoa, view)})

            // The layout manager, animator and adapter are reassigned on every load, not kept from
            // the previous one.
            if (requireView().findViewById<RecyclerView>(R.id.rv_list) != null) {
                requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(requireContext())
                requireView().findViewById<RecyclerView>(R.id.rv_list).itemAnimator = DefaultItemAnimator()
                requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = clientesAdapter
            }
            clientesAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The popup acts on the history entry only, opening ActConsultaHistoricoCliente. Here
     * CODIGO_PESSOA carries pessoa.codigo, while selecionaRegistro puts idPessoa under the same
     * key. Returning true marks every item as handled.
     */
    private fun onItemOptionCliente(pessoa: Pessoa, view: View) {
        val popup = PopupMenu(requireContext(), view)
        popup.inflate(R.menu.menu_item_clientes)
        popup.setOnMenuItemClickListener {
            when(it.itemId){
                R.id.menu_action_historico_vendas ->{
                    val intent = Intent(requireContext(), ActConsultaHistoricoCliente::class.java)
                    intent.putExtra(CODIGO_PESSOA, pessoa.codigo)
                    startActivity(intent)
                }
            }
            true
        }

        popup.show()
    }

    private fun onItemClicked(pessoa: Pessoa) {
        if(tagOrigin == ACT_MAIN)
            abrirRegistro(pessoa)
        else
            selecionaRegistro(pessoa)
    }

    private fun selecionaRegistro(pessoa: Pessoa) {
        // The check ignores case, so both "S" and "s" block the client. The dialog leaves the
        // activity open so another client can be picked.
        if(pessoa.bloqueado.equals("S", true)){
            MaterialDialog.Builder(requireContext())
                .title("Cliente bloqueado")
                .content("Não é permitida a realização de venda para cliente bloqueado!")
                .theme(Theme.LIGHT)
                .positiveText(R.string.ok)
                .show()
        }
        else{
            // The caller receives idPessoa under CODIGO_PESSOA and the name under RAZAO_SOCIAL
            // with RESULT_OK, and then this screen closes.
            val itReturn = Intent()
            val bundle =  Bundle()
            bundle.putInt(CODIGO_PESSOA, pessoa.idPessoa)
            bundle.putString(RAZAO_SOCIAL, pessoa.razaoSocial)
            itReturn.putExtras(bundle)
            requireActivity().setResult(Activity.RESULT_OK, itReturn)
            requireActivity().finish()
        }
    }

    /**
     * Edit mode identifies the record by idPessoa under ID_PESSOA, while novoCliente sends only
     * STATUS_NEW.
     */
    private fun abrirRegistro(pessoa: Pessoa) {
        val intent = Intent(requireContext(), ActPessoa::class.java)
        val extras: Bundle = Bundle()
        extras.putString(STATUS, STATUS_EDIT)
        extras.putInt(ID_PESSOA, pessoa.idPessoa)
        intent.putExtras(extras)
        startActivity(intent)
    }

    /**
     * ContentLoadingProgressBar can keep itself visible for a short time after hide(), so isShown
     * may still be true here right after loadData hid it. In that case the message waits 400 ms,
     * and the sleep blocks the calling thread, which is the main thread when called from loadData.
     */
    private fun showEmptyMessage(visibility: Int) {
        if (isAdded) {
            if(requireView().findViewById<View>(R.id.empty_message) != null){
                if(visibility == View.VISIBLE){
                    val pbLoad = requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar)
                    if(!pbLoad.isShown){
                        requireView().findViewById<View>(R.id.empty_message).visibility = visibility
                    }
                    else{
                        Thread.sleep(400)
                        requireView().findViewById<View>(R.id.empty_message).visibility = visibility
                    }
                } else{
                    requireView().findViewById<View>(R.id.empty_message).visibility = visibility
                }
            }
        }
    }
}
