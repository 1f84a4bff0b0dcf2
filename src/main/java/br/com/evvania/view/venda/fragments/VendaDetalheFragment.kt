/*
 * Shows the details of one sale. newInstance stores the sale number and a status string in the
 * fragment arguments, and onAttach reads them back. onCreate gets the activity-scoped
 * VendaViewModel and starts loadData. loadData hides the detail container, shows a progress bar,
 * fetches the sale through the view model, then calls updateViews to fill the text views. The
 * status is copied into the view model before the fetch, and updateViews later reads it back to
 * choose how dates are formatted.
 */
package br.com.evvania.view.venda.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import br.com.evvania.R
import br.com.evvania.kotlinext.formatarData
import br.com.evvania.kotlinext.formatarTelefone
import br.com.evvania.models.database.Venda
import br.com.evvania.view.venda.model.VendaViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VendaDetalheFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(numeroVenda: Int, status: String): VendaDetalheFragment{
            val fragment = VendaDetalheFragment()
            val args = Bundle()
            args.putInt("NUMERO_VENDA", numeroVenda)
            args.putString("STATUS_PARAM", status)
            fragment.arguments = args
            return fragment
        }

        /**
         * When viewModel.status equals this value, formatarData is called with its offline flag
         * set to true.
         */
        private const val STATUS_OFFLINE = "STATUS_OFFLINE"
    }

    /**
     * Stays 0 if no arguments were set, and is passed to getVenda as is.
     */
    private var numeroVenda: Int = 0
    private var statusParam: String = ""
    private lateinit var viewModel: VendaViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reading the arguments here sets both fields before onCreate starts loadData.
        arguments?.let {
            numeroVenda = it.getInt("NUMERO_VENDA")
        }
        arguments?.let {
            it.getString("STATUS_PARAM")?.let { status -> statusParam = status }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the model to the activity gives every fragment of that activity the same
        // instance. It throws if no activity is attached.
        viewModel = activity?.let {
            ViewModelProviders.of(it).get(VendaViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.venda_detalhe_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Runs on the main dispatcher, so the views can be touched directly, and returns the launched
     * Job.
     */
    private fun loadData(forceOffline: Boolean = false) = GlobalScope.launch(Dispatchers.Main) {
        requireView().findViewById<NestedScrollView>(R.id.vendaDetalhesContainer)?.visibility =
            View.GONE
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.show()
        // This must happen before updateViews, which compares viewModel.status with
        // STATUS_OFFLINE.
        viewModel.status = statusParam
        val venda = viewModel.getVenda(numeroVenda)
        // If the fragment was detached during the fetch, the coroutine stops before it touches any
        // view.
        if (activity == null || !isAdded) return@launch
        viewModel.venda = venda
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.hide()

        updateViews(venda)

        requireView().findViewById<NestedScrollView>(R.id.vendaDetalhesContainer)?.visibility =
            View.VISIBLE
    }

    private fun updateViews(venda: Venda) {
        if(!isAdded) return
        val cliente = venda.cliente

        requireView().findViewById<AppCompatTextView>(R.id.txtRazaoSocial).text =
            cliente.razaoSocial.toUpperCase()

        val phone1 = cliente.fone1 ?: ""
        val phone2 = cliente.fone2 ?: ""
        // The first non-empty phone wins. If fone1 is null or empty and fone2 is "11999998888",
        // fone2 is formatted. If both are empty, "Sem telefone" is shown.
        requireView().findViewById<AppCompatTextView>(R.id.txtTelefone).text = when {
            phone1.isNotEmpty() -> if (phone1.isNotEmpty()) phone1.formatarTelefone() else "Sem telefone"
            phone2.isNotEmpty() -> if (phone2.isNotEmpty()) phone2.formatarTelefone() else "Sem telefone"
            else -> "Sem telefone"
        }

        // Only the first address is shown when several are separated by ',' or ';'
        requireView().findViewById<AppCompatTextView>(R.id.txtEmail).text = let {
            val email = cliente.enderecoInternet ?: ""
            if (email.isNotEmpty())
                email.substringBefore(",", email.substringBefore(";", email))
            else
                "Sem email"
        }

        val endereco = cliente.endereco ?: ""
        // Both the address and the city name are lowercased, then their first letter is
        // capitalized.
        requireView().findViewById<AppCompatTextView>(R.id.txtEndereco).text = if(endereco.isNotEmpty())
            "${endereco.toLowerCase().capitalize()} - ${cliente.cidade?.nome?.toLowerCase()?.capitalize()}"
        else
            "Sem endereço"
        requireView().findViewById<AppCompatTextView>(R.id.txtNumeroPedido).text =
            venda.numero.toString()
        // Empty dates show "Sem data". Otherwise formatarData gets 0 and the offline flag.
        requireView().findViewById<AppCompatTextView>(R.id.txtDataCadastro).text = if(venda.dataVenda.isNotEmpty()) venda.dataVenda.formatarData(0, viewModel.status == STATUS_OFFLINE) else "Sem data"
        requireView().findViewById<AppCompatTextView>(R.id.txtPrevEntrega).text = if(venda.dataEntrega.isNotEmpty()) venda.dataEntrega.formatarData(0, viewModel.status == STATUS_OFFLINE) else "Sem data"
        requireView().findViewById<AppCompatTextView>(R.id.txtSituacao).text =
            if (venda.situacao != null) venda.situacao?.descricao?.toLowerCase()?.capitalize() else "N/A"
        requireView().findViewById<AppCompatTextView>(R.id.txtValorTotal).text =
            if (venda.valorTotal != 0.0) "R$ %.2f".format(venda.valorTotal) else "N/A"
        requireView().findViewById<AppCompatTextView>(R.id.txtPagamento).text =
            if (venda.formaPagamento != null) venda.formaPagamento?.descricao else "N/A"
        // A null or empty invoice number both show "Não emitida".
        requireView().findViewById<AppCompatTextView>(R.id.txtNotaFiscal).text =
            if (venda.notaFiscal.isNullOrEmpty()) "Não emitida" else venda.notaFiscal
        requireView().findViewById<AppCompatTextView>(R.id.txtTabPreco).text =
            if (venda.tabelaPreco != null) venda.tabelaPreco?.nomeTabela else "N/A"
        requireView().findViewById<AppCompatTextView>(R.id.txtObservacoes).text =
            if(venda.obs.isNotEmpty()) venda.obs else "Sem observações"
    }
}
