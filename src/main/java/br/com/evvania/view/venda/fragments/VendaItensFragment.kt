/*
 * Shows the item list of one sale. onAttach reads the sale number and status that newInstance
 * packed. onCreate takes the activity-scoped view model and starts loadData at once, before any
 * view exists. loadData fetches the items on a main-thread coroutine, stores them in the shared
 * view model and fills the RecyclerView. At launch the view is still null, so the view?. steps
 * before the fetch do nothing. If the view is still missing when the fetch ends, the items are
 * stored but not shown.
 */
package br.com.evvania.view.venda.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evvania.R
import br.com.evvania.models.database.VendaItem
import br.com.evvania.view.venda.adapters.VendaItensAdapter
import br.com.evvania.view.venda.model.VendaViewModel

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VendaItensFragment : Fragment() {

    private var numeroVenda: Int = 0
    private var status: String = STATUS_OFFLINE
    private lateinit var viewModel: VendaViewModel

    companion object {
        private const val STATUS_OFFLINE = "STATUS_OFFLINE"

        /**
         * Uses the same argument keys that onAttach and VendaFragment read.
         */
        @JvmStatic
        fun newInstance(numeroVenda: Int, status: String): VendaItensFragment {
            val fragment = VendaItensFragment()
            val args = Bundle()
            args.putInt("NUMERO_VENDA", numeroVenda)
            args.putString("STATUS_PARAM", status)

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Arguments survive fragment recreation, so the values are restored on every attach. Status is
     * only replaced when the string is present.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            numeroVenda = it.getInt("NUMERO_VENDA")
        }

        arguments?.let {
            it.getString("STATUS_PARAM")?.let { status = it }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws when the fragment has no activity; otherwise it loads at once.
        activity?.let { activity ->
            ViewModelProviders.of(activity).get(VendaViewModel::class.java)?.let {
                this.viewModel = it
                loadData()
            }
        } ?: throw Exception("Invalid Activity")
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_venda_itens, container, false)
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun loadData(forceOffline: Boolean = false) {
        GlobalScope.launch(Dispatchers.Main) {
            view?.findViewById<RecyclerView>(R.id.rvItens)?.visibility = View.GONE
            view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.show()
            // The result depends on both the sale number and its status.
            val itensVenda: ArrayList<VendaItem> = viewModel.getItensVenda(numeroVenda, status)
            // The fragment may have been detached while the items loaded. The shared view model
            // and the views are then left untouched; views destroyed while it stays added are
            // skipped.
            if(activity != null && isAdded) {
                // Stored in the shared view model so other users of it see the loaded items.
                viewModel.itensVenda = itensVenda
                view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.hide()
                updateDataSet(itensVenda)
                view?.findViewById<RecyclerView>(R.id.rvItens)?.visibility = View.VISIBLE
            }

        }

    }

    private fun updateDataSet(itens: ArrayList<VendaItem>) {
        if(activity != null && isAdded) {
            // Each call builds a new adapter and resets the layout manager and animator, so the
            // list starts fresh with these items.
            val vendaAdapter: VendaItensAdapter = VendaItensAdapter(requireContext(), itens)
            view?.findViewById<RecyclerView>(R.id.rvItens)?.apply {
                layoutManager = LinearLayoutManager(requireContext())
                itemAnimator = DefaultItemAnimator()
                adapter = vendaAdapter
            }
            vendaAdapter.notifyDataSetChanged()
        }
    }
}
