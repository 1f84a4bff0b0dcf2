/*
 * Exercises quotes the way a rep taps through them. setUp syncs, logs in as CARLOS and opens the
 * Orçamentos tab of MainActivity. Each test then builds, edits, recovers, prices, exports, deletes
 * or sends quotes before checking the screens and the Venda, VendaItem and temporary tables.
 * Robolectric launches nothing on its own, so proxima takes each intent an activity started and
 * the test builds the next screen from it. salvar, fecharSemSalvar and escolherCliente hand
 * results back with receiveResult, and abrirOrcamento must set pedidoOrcamento before the first
 * two run.
 */
package br.com.evvania.orcamentos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import br.com.evvania.R;
import br.com.evvania.SyncedCompany;
import br.com.evvania.TestUtil;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.TabelaPrecoProdutoDao;
import br.com.evvania.dao.VendaDao;
import br.com.evvania.dao.VendaItemDao;
import br.com.evvania.dao.VendaItemTempDao;
import br.com.evvania.dao.VendaTempDao;
import br.com.evvania.models.database.Produto;
import br.com.evvania.models.database.TabelaPrecoProduto;
import br.com.evvania.models.database.Venda;
import br.com.evvania.models.database.VendaItem;
import br.com.evvania.view.ActOrcamento;
import br.com.evvania.view.ActOrcamentoItem;
import br.com.evvania.view.clientes.ClientesActivity;
import br.com.evvania.view.login.LoginActivity;
import br.com.evvania.view.main.MainActivity;
import br.com.evvania.view.produtos.ProdutosActivity;
import companyserver.CompanyServer;

/** Quotes through the screens a sales rep uses: the Orçamentos tab, ActOrcamento and the pickers it opens. */
@RunWith(RobolectricTestRunner.class)
public class OrcamentosTest {
    /**
     * Started per test instance, hence once per test, and stopped in tearDown.
     */
    private final CompanyServer server = CompanyServer.start();
    /**
     * Set in setUp; empresa, lista and every helper that opens screens from the list read it.
     */
    private MainActivity main;
    /** The intent the list last opened ActOrcamento with; its result goes back to the list. */
    private Intent pedidoOrcamento;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Synced, logged in as CARLOS, on the Orçamentos tab (once the dashboard it opens on has loaded). */
    @Before
    public void setUp() throws Exception {
        // SyncedCompany.sync gives a synced login screen. Tapping login with the right password
        // starts MainActivity, which is built here from that intent.
        ActivityController<LoginActivity> login = SyncedCompany.sync(server);
        ((TextInputEditText) login.get().findViewById(R.id.txtUsuario)).setText("CARLOS");
        ((TextInputEditText) login.get().findViewById(R.id.txtSenha)).setText("1234");
        login.get().findViewById(R.id.btnLogin).performClick();
        main = Robolectric.buildActivity(MainActivity.class, proxima(login.get())).setup().get();
        // MainActivity opens on the dashboard, and its content container must be visible before
        // the tab is switched.
        TestUtil.await(() -> main.findViewById(R.id.content_container) != null
                && main.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_orcamentos);
        // lista returns null until the tab's fragment has a view, so the wait checks for null
        // before it checks the adapter.
        TestUtil.await(() -> lista() != null && lista().getAdapter() != null);
    }

    @Test
    public void criaOrcamentoComClienteCondicaoTabelaEDoisItens() throws Exception {
        // Two CAMISETA BASICA at 39.9 and one CALÇA JEANS at 129.9 give a total of 2 × 39.9 +
        // 129.9 = 209.7 for a quantity of 3. They are stored as items 1 and 2 in the order added,
        // the first at 79.8.
        salvarOrcamento();

        Venda venda = VendaDao.getInstance(main).getOrcamentos(empresa()).get(0);
        assertEquals(0, venda.getNumero());
        assertEquals("MERCADO BOM PREÇO LTDA", venda.getCliente().getRazaoSocial());
        assertEquals("30 DIAS", venda.getFormaPagamento().getDescricao());
        assertEquals("TABELA PADRÃO", venda.getTabelaPreco().getNomeTabela());
        assertEquals(2 * 39.9 + 129.9, venda.getValorTotal(), 0.001);
        assertEquals(3.0, venda.getQuantTotal(), 0.001);
        List<VendaItem> itens = VendaItemDao.getInstance(main).getVendaItemByVenda(venda.getIdVenda());
        assertEquals(2, itens.size());
        assertEquals("1", itens.get(0).getSequencia());
        assertEquals(39.9, itens.get(0).getPrecoUnit(), 0.001);
        assertEquals(79.8, itens.get(0).getPrecoTotal(), 0.001);
        assertEquals("2", itens.get(1).getSequencia());
        assertEquals(129.9, itens.get(1).getPrecoUnit(), 0.001);
    }

    /** A quantity is changed by removing the item and adding the product again. */
    @Test
    public void editaOrcamentoRemovendoUmItemETrocandoAQuantidade() throws Exception {
        salvarOrcamento();
        int idVenda = VendaDao.getInstance(main).getOrcamentos(empresa()).get(0).getIdVenda();
        // Tapping the row starts ActOrcamento for that quote. abrirOrcamento builds it and keeps
        // the intent for the result.
        linha(lista(), "MERCADO BOM PREÇO LTDA").performClick();
        ActivityController<ActOrcamento> tela = abrirOrcamento();
        ActOrcamento act = tela.get();
        assertEquals("MERCADO BOM PREÇO LTDA", ((TextView) act.findViewById(R.id.chipCliente)).getText().toString());

        // Removing CAMISETA BASICA leaves one row. Adding it back with 5 makes it item 2, after
        // CALÇA JEANS, for a total of 129.9 + 5 × 39.9 = 329.4 and a quantity of 6.
        linha(act.findViewById(R.id.rvProdutos), "CAMISETA BASICA").findViewById(R.id.imgRemove).performClick();
        SyncedCompany.clickPositive("Remover item?");
        assertEquals(1, ((RecyclerView) act.findViewById(R.id.rvProdutos)).getAdapter().getItemCount());
        adicionarProdutos(tela, "CAMISETA BASICA", "5");

        shadowOf(act).clickMenuItem(R.id.menu_action_save);
        TestUtil.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Alteração efetuada com sucesso.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog's button finishes the screen. The quote keeps its id instead of being
        // stored as a new one.
        TestUtil.await(act::isFinishing);

        List<Venda> orcamentos = VendaDao.getInstance(main).getOrcamentos(empresa());
        assertEquals(1, orcamentos.size());
        assertEquals(idVenda, orcamentos.get(0).getIdVenda());
        assertEquals(129.9 + 5 * 39.9, orcamentos.get(0).getValorTotal(), 0.001);
        assertEquals(6.0, orcamentos.get(0).getQuantTotal(), 0.001);
        List<VendaItem> itens = VendaItemDao.getInstance(main).getVendaItemByVenda(idVenda);
        assertEquals(2, itens.size());
        assertEquals("CALÇA JEANS", itens.get(0).getProduto().getDescricao());
        assertEquals("2", itens.get(1).getSequencia());
        assertEquals(5.0, itens.get(1).getQuant(), 0.001);
    }

    /** Products synced again with a unit the company's table lacks: editing their quote keeps its items. */
    @Test
    public void editaOrcamentoComProdutosSemUnidade() throws Exception {
        salvarOrcamento();
        ProdutoDao produtos = ProdutoDao.getInstance(main);
        for (Produto produto : produtos.getAll()) {
            // Every product loses its unit after the quote is saved. Saving the quote again must
            // still report success and keep both items.
            produto.setUnidadeMedida(null);
            produtos.update(produto);
        }
        int idVenda = VendaDao.getInstance(main).getOrcamentos(empresa()).get(0).getIdVenda();
        linha(lista(), "MERCADO BOM PREÇO LTDA").performClick();
        shadowOf(abrirOrcamento().get()).clickMenuItem(R.id.menu_action_save);
        TestUtil.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Alteração efetuada com sucesso.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(2, VendaItemDao.getInstance(main).getVendaItemByVenda(idVenda).size());
    }

    @Test
    public void recuperaOrcamentoInacabadoEDescartaOutro() throws Exception {
        salvarOrcamento();
        ActivityController<ActOrcamento> tela = novoOrcamento();
        // A second, unsaved quote for LOJA DO CENTRO LTDA is left with back while the saved one
        // exists.
        escolherCliente(tela.get(), "LOJA DO CENTRO LTDA");
        fecharSemSalvar(tela.get());

        // The negative button of the Atenção dialog reopens the unfinished quote with its client;
        // leaving it again brings the dialog back.
        dialogo("Atenção").getActionButton(DialogAction.NEGATIVE).performClick();
        ActOrcamento recuperado = abrirOrcamento().get();
        assertEquals("LOJA DO CENTRO LTDA", ((TextView) recuperado.findViewById(R.id.chipCliente)).getText().toString());
        fecharSemSalvar(recuperado);

        MaterialDialog aviso = dialogo("Atenção");
        // After APAGAR the test waits for a different dialog and finds another Atenção one. Typing
        // deletar there empties the temporary quote, whose id the wait polls for 0, while the
        // saved quote stays.
        aviso.getInputEditText().setText("APAGAR");
        aviso.getActionButton(DialogAction.POSITIVE).performClick();
        TestUtil.await(() -> ShadowDialog.getLatestDialog() != aviso);
        MaterialDialog deNovo = dialogo("Atenção");
        deNovo.getInputEditText().setText("deletar");
        deNovo.getActionButton(DialogAction.POSITIVE).performClick();
        VendaTempDao temporario = VendaTempDao.getInstance(main);
        TestUtil.await(() -> temporario.getVendaTemp(empresa()).getIdVenda() == 0);
        assertEquals(1, VendaDao.getInstance(main).getOrcamentos(empresa()).size());
    }

    /** With no quote listed (a rep's first, or after a send) the unfinished one is still offered back. */
    @Test
    public void recuperaOrcamentoInacabadoComAListaVazia() throws Exception {
        // No quote is saved here, so the list is empty when the unsaved quote with a CAMISETA
        // BASICA item is left. The negative button still reopens it with its client and item.
        ActivityController<ActOrcamento> tela = novoOrcamentoBomPreco();
        adicionarProdutos(tela, "CAMISETA BASICA", "2");
        fecharSemSalvar(tela.get());

        dialogo("Atenção").getActionButton(DialogAction.NEGATIVE).performClick();
        ActOrcamento recuperado = abrirOrcamento().get();
        assertEquals("MERCADO BOM PREÇO LTDA", ((TextView) recuperado.findViewById(R.id.chipCliente)).getText().toString());
        linha(recuperado.findViewById(R.id.rvProdutos), "CAMISETA BASICA");
    }

    /** The looked-up price of 1,000 or more, as the item screen shows it, gives the total and is saved. */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void itemComPrecoAcimaDeMil() throws Exception {
        TabelaPrecoProdutoDao precos = TabelaPrecoProdutoDao.getInstance(main);
        // Every price table row gets 1180 through setUnitarioPrazo before the item screen looks
        // the price up. Under the pt-BR qualifier, 2 × 1180 shows as R$ 2.360,00, with a dot for
        // thousands and a comma for decimals.
        for (TabelaPrecoProduto preco : precos.getAll()) {
            preco.setUnitarioPrazo(1180);
            precos.update(preco);
        }
        ActOrcamentoItem item = novoItem("CALÇA JEANS");
        ((TextView) item.findViewById(R.id.edtTxtQuantidade)).setText("2");
        assertEquals("R$ 2.360,00", ((TextView) item.findViewById(R.id.edtTxtValorTotal)).getText().toString());
        item.findViewById(R.id.btnSalvar).performClick();
        assertTrue(item.isFinishing());
        // Saving finishes the item screen, and the temporary item holds the unit price 1180.
        assertEquals(1180, VendaItemTempDao.getInstance(main).getVendaItemTempByVenda(empresa()).get(0).getPrecoUnit(), 0.001);
    }

    /** CARLOS may change prices (ALTERAR_VALOR_VENDA "T" on the server): the item is saved at the price he types. */
    @Test
    public void itemComOPrecoDigitadoPorQuemPodeAlterar() throws Exception {
        ActOrcamentoItem item = novoItem("CAMISETA BASICA");
        TextView preco = item.findViewById(R.id.edtTxtPrecoUnit);
        // The price field is enabled for CARLOS, and 45,50, typed with a decimal comma, is saved
        // as 45.5.
        assertTrue(preco.isEnabled());
        preco.setText("45,50");
        ((TextView) item.findViewById(R.id.edtTxtQuantidade)).setText("2");
        item.findViewById(R.id.btnSalvar).performClick();
        assertTrue(item.isFinishing());
        assertEquals(45.5, VendaItemTempDao.getInstance(main).getVendaItemTempByVenda(empresa()).get(0).getPrecoUnit(), 0.001);
    }

    @Test
    public void pdfDoOrcamentoAbertoNoLeitorEEnviadoPorEmail() throws Exception {
        salvarOrcamento();
        // A made-up PDF viewer with an ACTION_VIEW filter for application/pdf is registered, so
        // the view intent has an activity to resolve to.
        ComponentName leitor = new ComponentName("com.exemplo.leitor", "com.exemplo.leitor.LeitorPdf");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(leitor);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(leitor, pdf);

        opcao("MERCADO BOM PREÇO LTDA", R.id.context_menu_action_pdf);
        Intent ver = proxima(main);
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("application/pdf", ver.getType());
        assertEquals("br.com.evvania.financemobile", ver.getData().getAuthority());
        // The file is shared through a content URI of this authority. The same file, read from
        // external storage, must begin with the %PDF header.
        assertEquals("/external_files/br.com.evvania.financemobile/files/pdf/ORCAMENTO.pdf", ver.getData().getPath());
        File arquivo = new File(Environment.getExternalStorageDirectory(), "Android/data/br.com.evvania.financemobile/files/pdf/ORCAMENTO.pdf");
        assertEquals("%PDF", new String(Files.readAllBytes(arquivo.toPath()), 0, 4, StandardCharsets.US_ASCII));

        opcao("MERCADO BOM PREÇO LTDA", R.id.context_menu_action_email);
        // The e-mail option starts a chooser around an ACTION_SEND intent addressed to the
        // client's e-mail and carrying the same URI as the view intent.
        Intent email = proxima(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"compras@bompreco.com.br"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(ver.getData(), email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Leaving the tab while a quote's PDF is written for e-mail, or before the list has loaded, starts nothing and leaves no dialog behind. */
    @Test
    public void sairDaAbaEnquantoGeraOPdfOuCarregaALista() throws Exception {
        salvarOrcamento();
        List<Throwable> erros = TestUtil.uncaught();
        BottomNavigationView barra = main.findViewById(R.id.bottom_navigation);
        // tocarOpcao skips opcao's await, so the e-mail PDF is still being made when the tab
        // switches to the dashboard.
        tocarOpcao("MERCADO BOM PREÇO LTDA", R.id.context_menu_action_email);
        barra.setSelectedItemId(R.id.navigation_dashboard);
        // Ends on the first uncaught error, or once the progress dialog titled Por favor, aguarde
        // is the latest and no longer showing. After that, no activity may have been started.
        TestUtil.await(() -> !erros.isEmpty() || (SyncedCompany.lastDialogTitle().equals("Por favor, aguarde")
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(List.of(), erros);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Switching to the tab and away again at once leaves the list loading, and nothing may be
        // thrown.
        barra.setSelectedItemId(R.id.navigation_orcamentos);
        barra.setSelectedItemId(R.id.navigation_dashboard);
        TestUtil.await(() -> true);
        assertEquals(List.of(), erros);
    }

    @Test
    public void excluiOrcamento() throws Exception {
        salvarOrcamento();
        opcao("MERCADO BOM PREÇO LTDA", R.id.context_menu_action_excluir);
        MaterialDialog confirma = dialogo("Apagar orçamento?");
        // Deletion is confirmed by typing DELETAR; the list then empties, and no quote is left
        // stored.
        confirma.getInputEditText().setText("DELETAR");
        confirma.getActionButton(DialogAction.POSITIVE).performClick();
        TestUtil.await(() -> lista().getAdapter().getItemCount() == 0);
        assertEquals(0, VendaDao.getInstance(main).getOrcamentos(empresa()).size());
    }

    @Test
    public void enviaOrcamentoAoServidorSoComAVersaoDoWebServiceCerta() throws Exception {
        salvarOrcamento();
        int idVenda = VendaDao.getInstance(main).getOrcamentos(empresa()).get(0).getIdVenda();
        // The sales the server holds before any send, used to prove that the refused attempt adds
        // none.
        int vendasNoServidor = server.sales().size();

        // With web service version 2.0.0 the send is refused with the outdated-service dialog, and
        // the quote keeps number 0.
        versaoDoWebService("2.0.0");
        linha(lista(), "MERCADO BOM PREÇO LTDA").findViewById(R.id.chipEnviar).performClick();
        SyncedCompany.clickPositive("Confirma o envio do orçamento?");
        dialogo("Web service desatualizado");
        assertEquals(0, VendaDao.getInstance(main).getById(idVenda).getNumero());
        assertEquals(vendasNoServidor, server.sales().size());

        versaoDoWebService("1.0.0");
        // With 1.0.0 the menu sync sends the quotes. The quote is then marked F and the list
        // empties. The server's last sale carries its number, client 101 and two items.
        shadowOf(main).clickMenuItem(R.id.action_menu_sincronizar);
        SyncedCompany.clickPositive("Confirma o envio dos orçamentos?");
        SyncedCompany.clickPositive("Orçamento enviado");
        TestUtil.await(() -> lista().getAdapter().getItemCount() == 0);
        Venda enviada = VendaDao.getInstance(main).getById(idVenda);
        assertEquals("F", enviada.getOrcamento());
        JsonObject noServidor = server.sales().get(server.sales().size() - 1);
        assertEquals(enviada.getNumero(), noServidor.get("NUMERO").getAsInt());
        assertEquals(101, noServidor.get("CLIENTE").getAsInt());
        assertEquals(2, noServidor.getAsJsonArray("ITENS").size());
    }

    // ---------------------------------------------------------------- the screens, as a rep taps them

    private String empresa() {
        // The current company's id from the default preferences, or an empty string when none was
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(main).getString("pref_key_EMPRESA_ATUAL_id", "");
    }

    private RecyclerView lista() {
        // The fragment in main_container is the selected tab's; this returns null while it or its
        // view does not exist yet.
        androidx.fragment.app.Fragment fragment = main.getSupportFragmentManager()
                .findFragmentById(br.com.evvania.financemobile.R.id.main_container);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.rv_list);
    }

    private static Intent proxima(Activity activity) {
        // A one-slot array lets the lambda keep the intent it takes. getNextStartedActivity
        // removes each started intent, so each one is returned only once.
        Intent[] proxima = new Intent[1];
        TestUtil.await(() -> (proxima[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return proxima[0];
    }

    private ActivityController<ActOrcamento> novoOrcamento() {
        // The add button starts ActOrcamento for a new quote.
        main.findViewById(R.id.fab_add_orcamento).performClick();
        return abrirOrcamento();
    }

    private ActivityController<ActOrcamento> abrirOrcamento() {
        // Kept so that salvar and fecharSemSalvar can hand ActOrcamento's result back against the
        // same intent.
        pedidoOrcamento = proxima(main);
        return Robolectric.buildActivity(ActOrcamento.class, pedidoOrcamento).setup();
    }

    /** A new quote with its client, condition and price table chosen. */
    private ActivityController<ActOrcamento> novoOrcamentoBomPreco() {
        // Picks client MERCADO BOM PREÇO LTDA, condition 30 DIAS and table TABELA PADRÃO, the
        // values criaOrcamentoComClienteCondicaoTabelaEDoisItens reads back.
        ActivityController<ActOrcamento> tela = novoOrcamento();
        escolherCliente(tela.get(), "MERCADO BOM PREÇO LTDA");
        escolherNaLista(tela.get(), R.id.btnFormaPagamento, "30 DIAS");
        escolherNaLista(tela.get(), R.id.btnTabelaPreco, "TABELA PADRÃO");
        return tela;
    }

    /** The quote most tests start from: client, condition, price table and two products, saved and listed. */
    private void salvarOrcamento() {
        ActivityController<ActOrcamento> tela = novoOrcamentoBomPreco();
        // Adds two CAMISETA BASICA and one CALÇA JEANS; the wait makes sure the list shows the one
        // saved quote.
        adicionarProdutos(tela, "CAMISETA BASICA", "2", "CALÇA JEANS", "1");
        salvar(tela.get());
        TestUtil.await(() -> lista().getAdapter().getItemCount() == 1);
    }

    /** Saves from the menu and hands the screen's result back to the list, as returning to it does. */
    private void salvar(ActOrcamento act) {
        shadowOf(act).clickMenuItem(R.id.menu_action_save);
        TestUtil.await(act::isFinishing);
        // receiveResult delivers the finished screen's result code and data to main as its
        // activity result. A separately built activity does not get that result by itself.
        shadowOf(main).receiveResult(pedidoOrcamento, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
    }

    /** Leaves the quote with the back key and returns to the list. */
    private void fecharSemSalvar(ActOrcamento act) {
        // Back leaves the unsaved quote to be offered again, and its result goes to the list as it
        // does in salvar.
        act.onBackPressed();
        shadowOf(main).receiveResult(pedidoOrcamento, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
    }

    /** Opens a row's options and picks one of the popup's items. */
    private void opcao(String texto, int item) {
        tocarOpcao(texto, item);
        TestUtil.await(() -> true);
    }

    /** As opcao, leaving what the pick starts waiting on the main thread. */
    private void tocarOpcao(String texto, int item) {
        linha(lista(), texto).findViewById(R.id.imgViewOptions).performClick();
        TestUtil.await(() -> true);
        // The popup menu is the last window in WindowManagerGlobal's private mViews list. Its
        // ListView is searched for the item with the given id, and nothing is clicked if no item
        // matches.
        List<View> janelas = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = encontrar(janelas.get(janelas.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            }
        }
    }

    private void versaoDoWebService(String versao) {
        // Writes the version to the Firebase config, then waits until the app has copied it into
        // the preferences, so the next send sees it.
        FirebaseDatabase.getInstance().getReference("config/config_ws_version_name").setValue(versao);
        TestUtil.await(() -> versao.equals(PreferenceManager.getDefaultSharedPreferences(main)
                .getString("pref_config_ws_version_name", "")));
    }

    private static MaterialDialog dialogo(String titulo) {
        // Waits until the latest dialog has this title, then returns it as a MaterialDialog.
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals(titulo));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void escolherCliente(ActOrcamento act, String razaoSocial) {
        // The client chip starts ClientesActivity. The row picked there sets its result, which is
        // handed back to ActOrcamento.
        act.findViewById(R.id.chipCliente).performClick();
        Intent pedido = proxima(act);
        ClientesActivity clientes = Robolectric.buildActivity(ClientesActivity.class, pedido).setup().get();
        clicar(clientes.findViewById(R.id.rv_list), razaoSocial);
        shadowOf(act).receiveResult(pedido, shadowOf(clientes).getResultCode(), shadowOf(clientes).getResultIntent());
    }

    private void escolherNaLista(ActOrcamento act, int botao, String texto) {
        // The button opens a MaterialDialog list, and the row with the given text is tapped in its
        // RecyclerView.
        act.findViewById(botao).performClick();
        TestUtil.await(() -> true);
        clicar(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), texto);
    }

    /** Opens the product list once and adds each (product, quantity) pair through ActOrcamentoItem. */
    private void adicionarProdutos(ActivityController<ActOrcamento> tela, String... produtoQuantidade) {
        ProdutosActivity produtos = abrirProdutos(tela.get());
        // Arguments come in pairs, product name at i and quantity at i + 1, so an odd count throws
        // at the last name. For CAMISETA BASICA, 2, CALÇA JEANS, 1 the loop runs with i = 0 and i
        // = 2.
        for (int i = 0; i < produtoQuantidade.length; i += 2) {
            ActOrcamentoItem item = abrirItem(produtos, produtoQuantidade[i]);
            ((TextView) item.findViewById(R.id.edtTxtQuantidade)).setText(produtoQuantidade[i + 1]);
            item.findViewById(R.id.btnSalvar).performClick();
            TestUtil.await(item::isFinishing);
        }
        // The product list is closed, and ActOrcamento is paused and resumed, as returning to it
        // would do, before the quote is checked or saved.
        produtos.finish();
        tela.pause().resume();
    }

    /** The item screen of one product, for a new quote of novoOrcamentoBomPreco. */
    private ActOrcamentoItem novoItem(String produto) {
        // Builds the new quote and its product list, then opens the item screen for the given
        // product.
        return abrirItem(abrirProdutos(novoOrcamentoBomPreco().get()), produto);
    }

    private static ProdutosActivity abrirProdutos(ActOrcamento act) {
        // The add-product button starts ProdutosActivity, which is built from that intent.
        act.findViewById(R.id.btnAdicionarProduto).performClick();
        return Robolectric.buildActivity(ProdutosActivity.class, proxima(act)).setup().get();
    }

    /** Taps a product of the list and waits for ActOrcamentoItem to show its price. */
    private static ActOrcamentoItem abrirItem(ProdutosActivity produtos, String produto) {
        clicar(produtos.findViewById(R.id.rv_list), produto);
        ActOrcamentoItem item = Robolectric.buildActivity(ActOrcamentoItem.class, proxima(produtos)).setup().get();
        TextView preco = item.findViewById(R.id.edtTxtPrecoUnit);
        // The unit price arrives after setup, so the wait holds until the price field is filled.
        TestUtil.await(() -> !preco.getText().toString().isEmpty());
        return item;
    }

    private static void clicar(RecyclerView lista, String texto) {
        // Finds the row and taps it, then passes an already-true condition to await.
        linha(lista, texto).performClick();
        TestUtil.await(() -> true);
    }

    /** The row of a list that shows the given text, once the list has it. */
    private static View linha(RecyclerView lista, String texto) {
        View[] linha = new View[1];
        TestUtil.await(() -> {
            RecyclerView.Adapter<?> adapter = lista.getAdapter();
            // Rows off screen have no holder yet. Each position is tried in order until a row
            // shows the text, and the outer await repeats the whole search until one does.
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = lista.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    // Scrolls to the row and lays the list out again at its own size.
                    lista.scrollToPosition(i);
                    // Exact measure specs at the current width and height make the list lay out
                    // again without resizing, so the scrolled-to row gets bound.
                    lista.measure(View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(lista.getHeight(), View.MeasureSpec.EXACTLY));
                    lista.layout(lista.getLeft(), lista.getTop(), lista.getRight(), lista.getBottom());
                    holder = lista.findViewHolderForAdapterPosition(i);
                }
                // The match is by substring, so the first row whose shown text contains the given
                // one wins.
                if (holder != null && mostra(holder.itemView, texto)) {
                    linha[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return linha[0];
    }

    private static <T extends View> T encontrar(View view, Class<T> tipo) {
        // Searches depth-first, checking the view itself before its children. The first match in
        // that order is returned, or null if there is none.
        if (tipo.isInstance(view)) return tipo.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T achado = encontrar(((ViewGroup) view).getChildAt(i), tipo);
                if (achado != null) return achado;
            }
        }
        return null;
    }

    private static boolean mostra(View view, String texto) {
        // True when this view, or any of its descendants, is a TextView whose text contains the
        // given text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(texto)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (mostra(((ViewGroup) view).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }
}
