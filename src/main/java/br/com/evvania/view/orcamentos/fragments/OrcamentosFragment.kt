/*
 * Lists the saved quotes (orçamentos) of the current company and lets the user open, report on,
 * delete or sync them. The company id is read from the default shared preferences in onCreate,
 * before onActivityCreated builds the view model and calls loadData, which needs both. loadData
 * runs on the main dispatcher: it fetches the quotes, rebuilds the adapter and toggles the
 * empty-list message. It then offers to recover a stored temporary quote and wires the add button.
 * Every editor launch uses the same request code, so returning from any of them reloads the list
 * through onActivityResult.
 */
package br.com.evvania.view.orcamentos.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evvania.R
import br.com.evvania.kotlinext.isConnectingToInternet
import br.com.evvania.models.database.Venda
import br.com.evvania.tasks.TaskSincVenda
import br.com.evvania.view.ActOrcamento
import br.com.evvania.view.orcamentos.adapter.OrcamentosAdapter
import br.com.evvania.view.orcamentos.model.OrcamentosViewModel
import br.com.evvania.dao.VendaItemTempDao
import br.com.evvania.dao.VendaTempDao

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.intentFor

import timber.log.Timber

class OrcamentosFragment : Fragment() {

    /**
     * Replaced by a new adapter on every updateDataSet call and only read there, after that call
     * has assigned it.
     */
    private lateinit var orcamentoAdapter: OrcamentosAdapter
    /**
     * Company id that scopes every view model query and the sync task; it must be assigned in
     * onCreate before loadData runs.
     */
    private lateinit var prefIdEmp: String
    /**
     * Assigned in onActivityCreated; loadData, sincronizarOrcamentos and the report and delete
     * flows all read it, so none of them may run earlier.
     */
    private lateinit var viewModel: OrcamentosViewModel

    /**
     * criaRelatorio only tests for PDF; any other value takes the email branch.
     */
    private enum class TypeRelatorio {
        EMAIL,
        PDF
    }

    /**
     * STATUS with NEW, EDIT or TEMP tells ActOrcamento which mode to open in, and ID_VENDA is sent
     * only with EDIT; RESULT_CODE_NOVO_ORCAMENTO serves as the request code for all three
     * launches.
     */
    companion object {
        private const val STATUS = "STATUS"
        private const val STATUS_NEW = "STATUS_NEW"
        private const val STATUS_EDIT = "STATUS_EDIT"
        private const val STATUS_TEMP = "STATUS_TEMP"
        private const val ID_VENDA = "ID_VENDA"
        private const val RESULT_CODE_NOVO_ORCAMENTO = 100

        fun newInstance(): OrcamentosFragment {
            return OrcamentosFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked and the sync action never appears.
        setHasOptionsMenu(true)
        // Runs here, not in onActivityCreated, so prefIdEmp is set before loadData first uses it.
        initPreferencias()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.orcamentos_fragment, container, false)
    }

    /**
     * INICIALIZAÇÃO DE VALORES DAS PREFERENCIAS UTILIZADAS
     */
    private fun initPreferencias() {

        val spf = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // getString returns the given default "" when the key is absent, so the "1" fallback only
        // covers a null result.
        prefIdEmp = spf.getString("pref_key_EMPRESA_ATUAL_id", "") ?: "1"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(OrcamentosViewModel::class.java)

        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_orcamentos, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the sync action is handled here; the super result is returned in every case.
        when (item.itemId) {
            R.id.action_menu_sincronizar -> {
                // Called with no argument, so idVenda is 0 and the dialog speaks of all quotes.
                sincronizarOrcamentos()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * SINCRONIZA O PEDIDO ATUAL (OU O ORČAMENTO SELECIONADO) COM O SERVIDOR
     *
     * @param idVenda id do pedido atual ou id do orçamento selecionado
     */
    private fun sincronizarOrcamentos(idVenda: Int = 0) {

        // With an empty quote list in the view model, nothing is shown, not even the connection
        // warning.
        if (viewModel.orcamentos.isEmpty()) return

        val mMensagem: String
        val mMensagemConfirm: String

        // A row's sync button passes its own id, e.g. 15, giving the singular text; the menu
        // passes 0, giving the plural one.
        if (idVenda > 0) {
            mMensagem = "Confirma o envio do orçamento?"
            mMensagemConfirm = "Ao sincronizar, o orçamento será enviado para o servidor e não poderá ser editado"
        } else {
            mMensagem = "Confirma o envio dos orçamentos?"
            mMensagemConfirm = "Ao sincronizar, os orçamentos serão enviados para o servidor e não poderão ser editados"
        }

        // Connectivity is checked before the dialog; offline only an information dialog appears
        // and no task is created.
        if (requireContext().isConnectingToInternet()) {
            MaterialDialog.Builder(requireContext()).title(mMensagem)
                    .content(mMensagemConfirm)
                    .positiveText("SIM")
                    .negativeText("NÃO")
                    .onPositive { _, _ ->
                        TaskSincVenda(idVenda, requireContext(), prefIdEmp, 0, this).execute()
                    }.onNegative { _, _ ->
                        Timber.log(Log.VERBOSE,
                                "${requireContext().javaClass.simpleName}: Sincronização orçamento cancelada")
                    }.show()
        } else {
            MaterialDialog.Builder(requireContext()).title(R.string.title_no_internet_connection)
                    .content(R.string.msg_no_internet_connection)
                    .positiveText(R.string.ok)
                    .show()
        }
    }

    /**
     * Called on first display, after a delete, after a discarded recovery and on every return from
     * ActOrcamento.
     */
    fun loadData() {
        // Each suspending view model call may finish after the fragment has left, so views are
        // looked up with safe calls.
        GlobalScope.launch(Dispatchers.Main) {
            view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.show()

            val vendas = viewModel.getOrcamentos(prefIdEmp)

            view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.hide()

            // Stops before the adapter and empty message are touched if the fragment was detached
            // while loading.
            if (activity == null || !isAdded) return@launch

            updateDataSet(vendas)

            if (vendas.isNotEmpty()) {
                // Hides the empty-list message while there are rows.
                showEmptyMessage(View.GONE)
            } else {
                showEmptyMessage(android.view.View.VISIBLE)
            }
            // A non-zero idVenda in the returned temporary sale marks a quote left open from an
            // earlier session.
            val vendaTemp = viewModel.getVendaTemp(prefIdEmp)
            // getVendaTemp suspends as well, so the check is repeated before the dialog and views.
            if (activity == null || !isAdded) return@launch

            // The dialog does not block, so initView still runs right after it is shown.
            if (vendaTemp.idVenda != 0) {
                recuperarOrcamento()
            }
            // Re-run on every reload; setting the listener again replaces the previous one.
            initView()
        }
    }

    /**
     * RECUPERA O ORÇAMENTO TEMPORARIO - SE EXISTIR
     */
    fun recuperarOrcamento() {

        Timber.log(Log.VERBOSE,
                "${requireContext().javaClass.simpleName}: Recuperação iniciada")

        // Cancelling and outside touches are disabled, so only the input callback on DELETAR or
        // the RECUPERAR button can close the dialog.
        MaterialDialog.Builder(requireContext()).title("Atenção")
                .content("Existe um orçamento que foi fechado de forma incorreta, deseja recuperar as informações?\n" + "Digite a palavra DELETAR para exclui-lo, ou CLIQUE em RECUPERAR para recuperar as informações.")
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
                .positiveText("DELETAR")
                .negativeText("RECUPERAR")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .input("Digite a palavra DELETAR", "") { _, input ->
                    if (input.toString().equals("DELETAR", ignoreCase = true)) {
                        Timber.log(Log.VERBOSE,
                                "${requireContext().javaClass.simpleName}: Recuperação excluida")
                        // Both temporary tables are dropped and recreated off the main thread,
                        // then loadData runs the recovery check again against the emptied tables.
                        doAsync {
                            VendaTempDao.getInstance(requireContext()).dropAndCreateTable()
                            VendaItemTempDao.getInstance(requireContext()).dropAndCreateTable()

                            loadData()
                        }
                    } else {
                        recuperarOrcamento()
                    }
                }
                .onNegative { _, _ ->
                    abrirOrcamentoTemporario()
                }
                .show()
    }

    private fun abrirOrcamentoTemporario() {

        Timber.log(Log.VERBOSE, "${javaClass.simpleName}: Orçamento temporário recuperado")

        // Only STATUS_TEMP is sent, without ID_VENDA, leaving ActOrcamento to load the temporary
        // quote.
        val intent = requireActivity().intentFor<ActOrcamento>(STATUS to STATUS_TEMP)
        startActivityForResult(intent, RESULT_CODE_NOVO_ORCAMENTO)
    }

    /**
     * Builds a new adapter holding the three row callbacks: a tap opens the quote for editing, the
     * option button opens the popup menu and the sync button syncs that single quote.
     */
    fun updateDataSet(vendas: ArrayList<Venda>) {
        if (isAdded) {
            orcamentoAdapter = OrcamentosAdapter(vendas,
                    object : OrcamentosAdapter.OnItemClickListener {
                        override fun invoke(venda: Venda) {
                            abrirOrcamento(venda)
                        }
                    },
                    object : OrcamentosAdapter.OnOptionItemClickListener {
                        override fun invoke(venda: Venda, view: View) {
                            abrirItemOptionMenu(venda, view)
                        }
                    },
                    object : OrcamentosAdapter.SincronizarClickListener {
                        override fun invoke(venda: Venda) {
                            sincronizarOrcamentos(venda.idVenda)
                        }
                    })

            // The list is configured only when rv_list exists, while notifyDataSetChanged is
            // called in either case.
            if (requireView().findViewById<RecyclerView>(R.id.rv_list) != null) {
                requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(requireContext())
                requireView().findViewById<RecyclerView>(R.id.rv_list).itemAnimator = DefaultItemAnimator()
                requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = orcamentoAdapter
            }
            orcamentoAdapter.notifyDataSetChanged()
        }
    }

    /**
     * ABRE O MENU CONTEXTUAL DA LISTA
     *
     * @param venda registro
     * @param view view
     */
    private fun abrirItemOptionMenu(venda: Venda, view: android.view.View) {
        // Anchored to the view passed by the adapter, so the menu opens next to the tapped row.
        val popup = PopupMenu(requireContext(), view)
        popup.inflate(R.menu.context_menu_orcamentos)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.context_menu_action_pdf -> criaRelatorio(TypeRelatorio.PDF, venda)
                R.id.context_menu_action_email -> criaRelatorio(TypeRelatorio.EMAIL, venda)
                R.id.context_menu_action_excluir -> deletaOrcamento(venda.idVenda)
            }
            // Returning true marks every item as handled, including ones not matched above.
            true
        }
        popup.show()
    }

    /**
     * CRIA O RELATORIO EM PDF E O EXIBE OU ENVIA POR EMAIL
     *
     * @param typeRelatorio exibir o PDF ou enviar por email
     * @param venda orçamento do relatório
     */
    private fun criaRelatorio(typeRelatorio: TypeRelatorio, venda: Venda) {
        GlobalScope.launch(Dispatchers.Main) {
            // The progress dialog cannot be cancelled and stays up until the report is ready or
            // the fragment is gone.
            val dialog = MaterialDialog.Builder(requireContext()).title("Por favor, aguarde")
                    .content("O seu relatório esta sendo gerado!")
                    .progress(true, 0).progressIndeterminateStyle(true)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show()

            // Suspends while the report for this quote is written and returns the Uri of the file
            // that the chosen intent will read.
            val uri = viewModel.gerarRelatorio(venda.idVenda,
                    requireActivity().packageName)

            // The report is written in the background, so the fragment may have left the screen
            // meanwhile; the dialog then goes and nothing is started.
            if (activity == null || !isAdded) {
                dialog.dismiss()
                return@launch
            }

            if (typeRelatorio != TypeRelatorio.PDF) {
                // The read-grant flag lets the receiving app open the report Uri.
                val intent = Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.data = Uri.parse("mailto:")
                intent.type = "application/pdf"
                // EXTRA_EMAIL expects a String array, so the client's address is lowercased and
                // wrapped in a one-element array.
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(venda.cliente.enderecoInternet.toLowerCase()))
                intent.putExtra(Intent.EXTRA_SUBJECT, "ORÇAMENTO " + venda.cliente.nomeFantasia)
                intent.putExtra(Intent.EXTRA_TEXT, "Faça o download do orçamento")
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // The chooser lets the user pick the mail app each time.
                startActivity(Intent.createChooser(intent, "Email do cliente :"))
            } else {
                val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "application/pdf")
                // Without an app that resolves the PDF view intent, nothing is started and the
                // dialog simply closes.
                val packageManager = activity?.packageManager
                if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }

            // Reached by both branches, so the progress dialog always closes once the fragment is
            // still attached.
            dialog.dismiss()
        }
    }

    /**
     * DELETA UM ORCAMENTO
     *
     * @param idVenda id do orçamento
     */
    fun deletaOrcamento(idVenda: Int) {

        Timber.log(Log.VERBOSE,
                "${requireContext().javaClass.simpleName}: Excluindo orçamento ($idVenda)")

        MaterialDialog.Builder(requireContext()).title("Apagar orçamento?")
                .content(R.string.msg_confirmacao_exclusao_orcamento)
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
                .positiveText("OK")
                .negativeText("CANCELAR")
                .canceledOnTouchOutside(false)
                .input("Digite a palavra DELETAR", "") { _, input ->
                    if (input.toString().equals("DELETAR", ignoreCase = true)) {
                        // excluirOrcamento suspends and returns whether the row was removed; the
                        // list is reloaded only when it returns true.
                        GlobalScope.launch(Dispatchers.Main) {
                            val excluido = viewModel.excluirOrcamento(idVenda)

                            if (excluido) {
                                loadData()
                            }
                        }

                    } else {
                        // Wrong text reopens the confirmation for the same id instead of deleting.
                        deletaOrcamento(idVenda)
                    }
                }.onNegative { _, _ ->
                    Timber.log(Log.VERBOSE,
                            requireContext().javaClass.simpleName + ": Exclusão cancelada")
                }.show()
    }

    /**
     * INICIALIZA OS COMPONENTES DA TELA
     */
    private fun initView() {
        // The safe call leaves the button without a listener when the layout has no
        // fab_add_orcamento.
        val fabAddOrcamento = requireView().findViewById<FloatingActionButton>(R.id.fab_add_orcamento)
        fabAddOrcamento?.setOnClickListener { novoOrcamento() }
    }

    /**
     * ABRE O FORMULÁRIO DE ABERTURA DE UM PEDIDO JÁ SALVO
     *
     * @param venda movimento selecionado
     */
    private fun abrirOrcamento(venda: Venda) {

        Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}: Editando orçamento")

        // ID_VENDA carries the tapped quote's id, which ActOrcamento needs in edit mode.
        val intent = requireActivity().intentFor<ActOrcamento>(ID_VENDA to venda.idVenda, STATUS to STATUS_EDIT)
        startActivityForResult(intent, RESULT_CODE_NOVO_ORCAMENTO)
    }

    /**
     * ABRE O FORMULÁRIO DE ADIÇÃO DE UM NOVO ORÇAMENTO
     */
    private fun novoOrcamento() {

        Timber.log(Log.VERBOSE, "${requireContext().javaClass.simpleName}: Novo orçamento")

        // STATUS_NEW is sent without an id, for an empty form.
        val intent = requireActivity().intentFor<ActOrcamento>(STATUS to STATUS_NEW)
        startActivityForResult(intent, RESULT_CODE_NOVO_ORCAMENTO)
    }

    /**
     * APÓS A SALVAR O ORÇAMENTO É FEITA A ATUALIZAÇÃO DA LISTA
     *
     * @param requestCode tipo de solicitacao requisitada previamente
     * @param resultCode código de retorno
     * @param data dados de retorno
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is ignored, so the list reloads even when the editor was closed without
        // saving.
        if (requestCode == RESULT_CODE_NOVO_ORCAMENTO) {
            loadData()
        }
    }

    /**
     * MOSTRA OU ESCONDE A MENSAGEM DE LISTA VAZIA
     *
     * @param visivel visibilidade da mensagem (View.VISIBLE/View.GONE)
     */
    private fun showEmptyMessage(visivel: Int) {
        // Does nothing while the fragment is detached or when the layout has no empty_message
        // view.
        if (isAdded && requireView().findViewById<android.view.View>(R.id.empty_message) != null) {
            when (visivel) {
                // Any value other than View.VISIBLE is applied directly.
                View.VISIBLE -> {
                    // While the progress bar is still visible, the calling thread is held for 400
                    // ms before the message is revealed; both branches set the same visibility.
                    if (requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar).isShown) {
                        Thread.sleep(400)
                        requireView().findViewById<android.view.View>(R.id.empty_message).visibility = visivel
                    } else {
                        requireView().findViewById<android.view.View>(R.id.empty_message).visibility = visivel
                    }
                }
                else -> {
                    requireView().findViewById<android.view.View>(R.id.empty_message).visibility = visivel
                }
            }
        }
    }
}
