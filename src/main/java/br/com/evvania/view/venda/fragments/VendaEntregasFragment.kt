/*
 * Lists the deliveries of one sale and lets the user open the phone dialer for a delivery's
 * driver. newInstance packs the sale number and status into arguments, and onAttach reads them
 * back. onCreate takes the activity-scoped VendaViewModel and starts loadData. loadData runs on
 * the main dispatcher, shows the progress bar, suspends on getEntregasVenda, then hands the result
 * to updateDataSet and switches between the list and the empty-message panel. Views are looked up
 * with requireView at each step rather than kept in fields.
 */
package br.com.evvania.view.venda.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.R
import br.com.evvania.kotlinext.formatarTelefone
import br.com.evvania.models.apiResponse.Entrega
import br.com.evvania.view.venda.adapters.VendaEntregasAdapter
import br.com.evvania.view.venda.model.VendaViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VendaEntregasFragment : Fragment() {
    companion object {
        private const val STATUS_OFFLINE = "STATUS_OFFLINE"

        @JvmStatic
        fun newInstance(numeroVenda: Int, status: String) =
            VendaEntregasFragment().apply {
                // These keys must match the ones read in onAttach.
                arguments = Bundle().apply {
                    putInt("NUMERO_VENDA", numeroVenda)
                    putString("STATUS_PARAM", status)
                }
            }
    }

    private var numeroVenda: Int = 0
    private var status: String = STATUS_OFFLINE
    private lateinit var viewModel: VendaViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If NUMERO_VENDA is absent, getInt yields 0; a null STATUS_PARAM leaves status at
        // STATUS_OFFLINE.
        arguments?.let {
            numeroVenda = it.getInt("NUMERO_VENDA")
            it.getString("STATUS_PARAM")?.let { param -> status = param }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            // Scoping to the activity lets this fragment share one VendaViewModel instance with
            // the other fragments of the same activity.
            viewModel = ViewModelProviders.of(it).get(VendaViewModel::class.java)
            loadData()
        } ?: run {
            // A fragment with no host activity cannot get the shared view model, so creation fails
            // here.
            throw Exception("Invalid Activity")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_venda_entregas, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun loadData(forceOffline: Boolean = false) {
        GlobalScope.launch(Dispatchers.Main) {
            // The list is hidden while loading so stale rows are not shown under the progress bar.
            requireView().findViewById<RecyclerView?>(R.id.rvEntregas)?.visibility = View.GONE
            requireView().findViewById<ContentLoadingProgressBar?>(R.id.progress_bar)?.show()
            val listaVendas = viewModel.getEntregasVenda(numeroVenda)

            // The coroutine resumes after a suspension, by which time the fragment may be
            // detached, so UI work is skipped unless it is still added.
            activity?.let { activity ->
                if (!isAdded)
                    return@let

                requireView().findViewById<ContentLoadingProgressBar?>(R.id.progress_bar)?.hide()
                updateDataSet(listaVendas)

                // A non-empty result reveals the list and hides the empty panel; an empty one
                // shows the "not found" panel instead.
                if (listaVendas.isNotEmpty()) {
                    showEmptyMessage(View.GONE)
                    requireView().findViewById<RecyclerView?>(R.id.rvEntregas)?.visibility =
                        View.VISIBLE
                } else showEmptyMessage(View.VISIBLE)
            }
        }
    }

    private fun showEmptyMessage(visivel: Int) {

        // Guards against touching the view of a fragment that is no longer added.
        if (!isAdded) {
            return
        }

        requireView().findViewById<View?>(R.id.empty_message)?.let {

            if (visivel == View.VISIBLE) {
                requireView().findViewById<AppCompatTextView?>(R.id.txtEmptyTitle)?.text =
                    "Entrega não localizada"
                requireView().findViewById<AppCompatTextView?>(R.id.txtEmptyMessage)?.text =
                    "Esta venda ainda não possui entregas"

                // If the progress bar still reports as shown, the empty panel is revealed only
                // after a 400 ms pause on the calling thread.
                if (!requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar).isShown) {
                    requireView().findViewById<View?>(R.id.empty_message)?.visibility = visivel
                } else {
                    Thread.sleep(400)
                    requireView().findViewById<View?>(R.id.empty_message)?.visibility = visivel
                }
            } else {
                requireView().findViewById<View?>(R.id.empty_message)?.visibility = visivel
            }
        }
    }

    private fun updateDataSet(
        listaVendas: ArrayList<Entrega>
    ) {
        // A fresh adapter is built on every call, replacing any previous one on the RecyclerView.
        activity?.let { activity ->
            if (!isAdded) {
                return
            }

            val recyclerAdapter = VendaEntregasAdapter(requireContext(), listaVendas,
                object : VendaEntregasAdapter.OnItemClickListener {
                    override fun invoke(entrega: Entrega) {
                        // fone1 wins when non-empty; for example, empty fone1 with fone2 set gives
                        // "tel:" plus the formatted fone2, and with neither set the dialer gets a
                        // bare "tel:".
                        val url = if (entrega.motorista?.fone1.isNullOrEmpty().not()) {
                            "tel:" + entrega.motorista?.fone1?.formatarTelefone()
                        } else if (entrega.motorista?.fone2.isNullOrEmpty().not()) {
                            "tel:" + entrega.motorista?.fone2?.formatarTelefone()
                        } else {
                            "tel:"
                        }

                        openPhoneDial(url)
                    }
                })

            requireView().findViewById<RecyclerView?>(R.id.rvEntregas)?.let {
                it.layoutManager = LinearLayoutManager(requireContext())
                it.itemAnimator = DefaultItemAnimator()
                it.adapter = recyclerAdapter
            }

            recyclerAdapter.notifyDataSetChanged()

        }
    }

    private fun openPhoneDial(telefone: String) {
        // ACTION_DIAL opens the dialer prefilled with the number, without placing the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(telefone))
        startActivity(intent)
    }
}
