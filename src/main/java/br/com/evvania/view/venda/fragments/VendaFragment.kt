/*
 * Shows one sale as swipeable tabs and sends a report of it by email. onCreate reads the sale
 * number and status from the arguments and takes the view model from the activity, so the page
 * fragments and this screen share one instance. onActivityCreated then builds the pager: the
 * "Dados" and "Itens" pages, plus "Entregas" when the sale is online, each given the same number
 * and status. The email menu item starts a main-thread coroutine. It shows a blocking progress
 * dialog, gets the report Uri from the view model and hands it to an email chooser.
 */
package br.com.evvania.view.venda.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import br.com.evvania.R
import br.com.evvania.view.venda.adapters.ViewPagerAdapter
import br.com.evvania.view.venda.model.VendaViewModel

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VendaFragment : Fragment() {

    /**
     * Without arguments these keep their defaults: sale 0, offline.
     */
    private var numeroVenda: Int = 0
    private var status: String = STATUS_OFFLINE
    private lateinit var viewModel: VendaViewModel

    companion object {

        fun newInstance(): VendaFragment = VendaFragment()

        /**
         * Picks which intent criarRelatorio builds from the report Uri.
         */
        private enum class TypeRelatorio {
            EMAIL, PDF
        }

        /**
         * Status is compared by string equality: only STATUS_ONLINE adds the deliveries tab, and
         * any other value behaves as offline.
         */
        private const val STATUS_OFFLINE = "STATUS_OFFLINE"
        private const val STATUS_ONLINE  = "STATUS_ONLINE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // When no arguments are set, as after newInstance here, both fields keep their defaults.
        arguments?.let {
            numeroVenda = it.getInt("NUMERO_VENDA")
            status = it.getString("STATUS_PARAM") ?: STATUS_OFFLINE
        }

        // The provider is scoped to the activity, so VendaItensFragment gets this same view model;
        // a detached fragment throws instead.
        activity?.let { activity ->
            ViewModelProviders.of(activity).get(VendaViewModel::class.java)?.let {
                this.viewModel = it
            }
        } ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.venda_fragment, container, false)
    /**
     * The pager is built here rather than in onCreateView because setUpViewPager calls
     * requireView(), which works only after onCreateView has returned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpViewPager()
    }

    private fun setUpViewPager() {

        var adapter: ViewPagerAdapter? = null
        // The pages are nested fragments, so they belong to this fragment's child manager.
        childFragmentManager.let {
            adapter = ViewPagerAdapter(it)
        }

        // The titles become the tab labels, and the order of these calls fixes the tab order.
        adapter?.addFragment(VendaDetalheFragment.newInstance(numeroVenda, status), "Dados")
        adapter?.addFragment(VendaItensFragment.newInstance(numeroVenda, status), "Itens")

        if (status == STATUS_ONLINE) {
            adapter?.addFragment(VendaEntregasFragment.newInstance(numeroVenda, status), "Entregas")
        }

        adapter?.let {
            // Every page is kept alive so swiping never destroys and reloads one: with three pages
            // the limit is 2, with two pages it is 1.
            requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = if (it.count > 1) it.count - 1 else 1
        }

        requireView().let {
            it.findViewById<ViewPager>(R.id.viewPager).adapter = adapter
            // The tabs are linked after the adapter is set, so they read the page titles from it.
            it.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(it.findViewById(R.id.viewPager))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_venda, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_enviar_email -> criarRelatorio(TypeRelatorio.EMAIL)
            android.R.id.home -> requireActivity().finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun criarRelatorio(typeRelatorio: TypeRelatorio) {
        // Runs on the main thread because it shows a dialog and starts activities; the dialog
        // cannot be cancelled, so the user waits until it is dismissed.
        GlobalScope.launch(Dispatchers.Main) {
            val dialog     : MaterialDialog = MaterialDialog.Builder(requireContext())
                                                        .title("Por favor, aguarde")
                                                        .content("O seu relatório esta sendo gerado!")
                                                        .progress(true, 0)
                                                        .progressIndeterminateStyle(true)
                                                        .canceledOnTouchOutside(false)
                                                        .cancelable(false)
                                                        .show()
            val pdf        : Uri = viewModel.gerarRelatorio(requireActivity().packageName)
            // The report is written in the background, so the fragment may have left the screen
            // meanwhile; the dialog then goes and nothing is started.
            if (activity == null || !isAdded) {
                dialog.dismiss()
                return@launch
            }
            if (typeRelatorio == TypeRelatorio.PDF) {

                val intent     : Intent
                intent = Intent(Intent.ACTION_VIEW)
                // Lets the receiving app read the report Uri.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.setDataAndType(pdf, "application/pdf")
                val packageManager = activity?.packageManager
                // The viewer is only started when some installed app resolves the intent.
                if (packageManager != null && intent.resolveActivity(packageManager) != null)
                    startActivity(intent)
            } else {

                val intent: Intent
                intent = Intent(Intent.ACTION_SEND)
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.data = Uri.parse("mailto:")

                intent.type = "application/pdf"
                // The recipient is the client's address in lower case, and the subject carries the
                // company name, both taken from the sale held in the shared view model.
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(viewModel.venda.cliente.enderecoInternet.toLowerCase()))
                intent.putExtra(Intent.EXTRA_SUBJECT, "VENDA ${viewModel.venda.cliente.razaoSocial}")
                intent.putExtra(Intent.EXTRA_TEXT, "Faça o download do PDF da venda")
                intent.putExtra(Intent.EXTRA_STREAM, pdf)

                // A chooser lets the user pick the mail app; the PDF travels as the stream extra.
                startActivity(Intent.createChooser(intent, "Email do cliente :"))
            }
            // startActivity does not wait for the started app, so the dialog closes as soon as the
            // intent is sent.
            dialog.dismiss()
        }
    }
}
