/*
 * Drives the client screens end to end under Robolectric against a local CompanyServer, and every
 * test starts with a full sync through SyncedCompany. From the main screen's Clientes tab, tests
 * work through the list rows, the ActPessoa form and the purchase history screen. ActPessoa and
 * the history screen are built from the intents the main activity tried to start. Loads, saves and
 * sends finish on background work posted back to the main looper, so each step is followed by a
 * TestUtil.await. Results are checked in PessoaDao's unsent list for company "1" and, after a
 * send, in what the server holds. The main field is set by abrirClientes or by a test directly,
 * and most helpers read it, so one of these must run first.
 */
package br.com.evvania.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import br.com.evvania.R;
import br.com.evvania.SyncedCompany;
import br.com.evvania.TestUtil;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.json.PessoaJson;
import br.com.evvania.tasks.TaskSalvarPessoa;
import br.com.evvania.tasks.TaskSendPessoas;
import br.com.evvania.view.ActConsultaHistoricoCliente;
import br.com.evvania.view.ActPessoa;
import br.com.evvania.view.login.LoginActivity;
import br.com.evvania.view.main.MainActivity;
import companyserver.CompanyServer;

/** Jobs 14-17: the client list and search, ActPessoa (add, view, edit), purchase history, sending new clients. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, and
     * tearDown stops it.
     */
    private final CompanyServer server = CompanyServer.start();
    /**
     * This stays null until abrirClientes or a test builds the activity, so lista, voltar, tocar,
     * abrirPessoa and novoCliente throw a NullPointerException before then.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestUtil.freshInstall();
    }

    @After
    public void tearDown() {
        // This runs even when a test fails. A second server started inside a test is stopped by
        // that test itself.
        server.stop();
    }

    /** The main screen after a sync, on its Clientes tab. */
    private MainActivity clientes() throws Exception {
        SyncedCompany.sync(server);
        return abrirClientes();
    }

    /** The main screen on its Clientes tab. */
    private MainActivity abrirClientes() {
        // setup() runs the activity through create, start and resume, so the bottom navigation
        // view exists before a tab is selected.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_clientes);
        // The list view appears only once the tab's fragment is attached, so lista() can return
        // null at first, and the adapter is set only when the load delivers.
        TestUtil.await(() -> lista() != null && lista().getAdapter() != null);
        return main.get();
    }

    private RecyclerView lista() {
        return main.get().findViewById(R.id.rv_list);
    }

    /** Back on the main screen after another screen closed: the list reloads. */
    private void voltar() {
        // The wait detects the reload by object identity. If a reload only refreshed the existing
        // adapter, the wait would time out after 30 seconds.
        RecyclerView.Adapter<?> antes = lista().getAdapter();
        // Pausing and resuming the activity stands for returning from ActPessoa, which the tests
        // build on their own rather than as a real child of this activity.
        main.pause().resume();
        TestUtil.await(() -> lista().getAdapter() != antes);
    }

    private static List<String> textos(RecyclerView lista, int id) {
        List<String> textos = new ArrayList<>();
        // The rows come from TestUtil.rows, which lays the list out 5000 pixels tall, so only the
        // rows that fit that height are read, in list order.
        for (View linha : TestUtil.rows(lista)) {
            textos.add(((TextView) linha.findViewById(id)).getText().toString());
        }
        return textos;
    }

    private List<String> nomes() {
        return textos(lista(), R.id.txtRazaoSocial);
    }

    /** Taps the list's row showing that name, or its options icon. */
    private void tocar(String nome, boolean opcoes) {
        // Every row whose name matches is clicked, not only the first, so duplicate names would
        // each receive a tap.
        for (View linha : TestUtil.rows(lista())) {
            if (((TextView) linha.findViewById(R.id.txtRazaoSocial)).getText().toString().equals(nome)) {
                (opcoes ? linha.findViewById(R.id.imgViewOptions) : linha).performClick();
            }
        }
        TestUtil.await(() -> true);
    }

    private ActPessoa abrirPessoa() {
        // getNextStartedActivity hands over, and consumes, the intent the main activity tried to
        // start, so its extras reach ActPessoa. If nothing was started, the intent is null.
        return Robolectric.buildActivity(ActPessoa.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    private static void escrever(ActPessoa tela, int id, String texto) {
        ((TextView) tela.findViewById(id)).setText(texto);
    }

    /** ActPessoa opened by the list's add button, every required field filled but the name. */
    private ActPessoa novoCliente() {
        main.get().findViewById(R.id.fab_add_orcamento).performClick();
        ActPessoa tela = abrirPessoa();
        escrever(tela, R.id.forn_edt_txt_nome_fantasia, "PADARIA NOVA");
        escrever(tela, R.id.forn_edt_txt_cgc, "11222333000181");
        escrever(tela, R.id.forn_edt_txt_email, "padaria@nova.com.br");
        escrever(tela, R.id.forn_edt_txt_fone_comercial, "1933334444");
        escrever(tela, R.id.forn_edt_txt_rua, "RUA DAS FLORES, 5");
        escrever(tela, R.id.forn_edt_txt_bairro, "CENTRO");
        escrever(tela, R.id.forn_edt_txt_cep, "13010000");
        // Picking SP from the "Estados" list gives the city field its suggestions adapter. The
        // wait on that adapter comes before the city is typed, so the city text lands once the
        // suggestions are in place.
        tela.findViewById(R.id.forn_edt_txt_uf).performClick();
        SyncedCompany.pick("Estados", "SP");
        TestUtil.await(() -> ((AutoCompleteTextView) tela.findViewById(R.id.forn_edt_txt_cidade)).getAdapter() != null);
        escrever(tela, R.id.forn_edt_txt_cidade, "CAMPINAS");
        // The razao social field is left empty so each caller decides on the name. The first save
        // in addsAClientRefusingOneWithoutNameOrWithAKnownCnpj depends on it being missing.
        return tela;
    }

    private static void salvar(ActPessoa tela) {
        shadowOf(tela).clickMenuItem(R.id.menu_action_save);
        TestUtil.await(() -> true);
    }

    /** The company's clients not sent yet (code 0). */
    private static List<Pessoa> locais() throws SQLException {
        // Tests read this list as the new clients not yet sent. It is empty when a save was
        // refused and again after a successful send.
        return PessoaDao.getInstance(RuntimeEnvironment.getApplication()).getPessoasToSend("1");
    }

    @Test
    public void listsTheRepsClientsAndSearches() throws Exception {
        clientes();
        assertTrue(nomes().containsAll(List.of("ARMAZEM CAMPINAS EIRELI", "LOJA DO CENTRO LTDA", "MERCADO BOM PREÇO LTDA")));
        assertFalse(nomes().contains("COMERCIAL LONDRINA LTDA"));
        // Passing false sets the query without submitting it, so the list filters as it would
        // while typing. The lowercase "centro" leaves only the row whose name holds CENTRO.
        TestUtil.find(main.get().getWindow().getDecorView(), SearchView.class).setQuery("centro", false);
        TestUtil.await(() -> nomes().size() == 1);
        assertEquals(List.of("LOJA DO CENTRO LTDA"), nomes());
    }

    /** A client whose name is empty still shows its e-mail; with no clients at all, the add button still opens the new client screen. */
    @Test
    public void aClientWithoutANameAndAnEmptyList() throws Exception {
        SyncedCompany.sync(server);
        PessoaDao pessoas = PessoaDao.getInstance(RuntimeEnvironment.getApplication());
        // This empties the name of the client with code 103 directly in the database, and its row
        // must then still show the e-mail.
        Pessoa armazem = pessoas.getPessoaByCodigo(103, "1");
        armazem.setRazaoSocial("");
        pessoas.update(armazem);
        abrirClientes();
        // Row 0 is taken to be the client whose name was just emptied, so the test relies on the
        // list placing that client first.
        View linha = TestUtil.rows(lista()).get(0);
        assertEquals("", ((TextView) linha.findViewById(R.id.txtRazaoSocial)).getText().toString());
        assertEquals("armazem@campinas.com.br", ((TextView) linha.findViewById(R.id.txtEmail)).getText().toString());

        // This deletes every client of company "1", so the list rebuilt by the next abrirClientes
        // shows its empty message.
        pessoas.PessoaDeleteAllIdEmp("1");
        abrirClientes();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty_message).getVisibility());
        main.get().findViewById(R.id.fab_add_orcamento).performClick();
        assertEquals(ActPessoa.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaving the list before its load has run does not crash the app. */
    @Test
    public void leavingBeforeTheListLoadsDoesNotCrash() throws Exception {
        SyncedCompany.sync(server);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestUtil.await(() -> true);
        // The handler is installed after setup, so only failures from the tab switches below are
        // collected, and it stays on the thread for the rest of the test.
        List<Throwable> erros = TestUtil.uncaught();
        BottomNavigationView barra = main.get().findViewById(R.id.bottom_navigation);
        barra.setSelectedItemId(R.id.navigation_clientes);
        // No looper idle runs between the two selections, so the clients load is still pending
        // when its tab is left, and any failure it raises lands in erros.
        barra.setSelectedItemId(R.id.navigation_dashboard);
        TestUtil.await(() -> true);
        assertEquals(List.of(), erros);
    }

    @Test
    public void addsAClientRefusingOneWithoutNameOrWithAKnownCnpj() throws Exception {
        clientes();
        ActPessoa tela = novoCliente();
        // The first save has no name, so the name field must carry an error, the screen stays open
        // and nothing is stored.
        salvar(tela);
        assertNotNull(((TextView) tela.findViewById(R.id.forn_edt_txt_razao_social)).getError());
        assertFalse(tela.isFinishing());
        assertTrue(locais().isEmpty());

        escrever(tela, R.id.forn_edt_txt_razao_social, "PADARIA NOVA LTDA");
        // A synced client already uses this CNPJ, so the save is refused with the duplicate dialog
        // and the screen stays open.
        escrever(tela, R.id.forn_edt_txt_cgc, "23456789000195");
        salvar(tela);
        assertEquals("Já existe um cliente registrado com o CPF ou CNPJ informado",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(tela.isFinishing());

        // Switching back to the CNPJ the company does not know yet lets the third save finish the
        // screen.
        escrever(tela, R.id.forn_edt_txt_cgc, "11222333000181");
        salvar(tela);
        assertTrue(tela.isFinishing());
        Pessoa salva = locais().get(0);
        assertEquals("PADARIA NOVA LTDA", salva.getRazaoSocial());
        // The city is stored as a linked record whose name is the typed city.
        assertEquals("CAMPINAS", salva.getCidade().getNome());
    }

    /** A state picked from the full list that the company has no UF row for, with a city typed, is refused. */
    @Test
    public void refusesAStateTheCompanyDoesNotHave() throws Exception {
        clientes();
        ActPessoa tela = novoCliente();
        escrever(tela, R.id.forn_edt_txt_razao_social, "PADARIA NOVA LTDA");
        tela.findViewById(R.id.forn_edt_txt_uf).performClick();
        SyncedCompany.pick("Estados", "MG");
        // The city is typed without waiting for suggestions, and the refusal is reported on the UF
        // field, not the city field.
        escrever(tela, R.id.forn_edt_txt_cidade, "BELO HORIZONTE");
        salvar(tela);
        assertNotNull(((TextView) tela.findViewById(R.id.forn_edt_txt_uf)).getError());
        assertFalse(tela.isFinishing());
        assertTrue(locais().isEmpty());

        PessoaJson json = new PessoaJson();
        json.setSiglaUf("MG");
        json.setCidade("BELO HORIZONTE");
        // This runs the save task directly with a JSON carrying only UF and city, skipping the
        // form's check. The task's own refusal then shows as an AlertDialog, and still nothing is
        // stored.
        new TaskSalvarPessoa(tela, "1").execute(json);
        TestUtil.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Cidade informada não \ufffd valida!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(locais().isEmpty());
    }

    @Test
    public void showsASyncedClientReadOnlyAndEditsANewOne() throws Exception {
        clientes();
        tocar("LOJA DO CENTRO LTDA", false);
        ActPessoa sincronizado = abrirPessoa();
        // A synced client shows its server code and disabled fields.
        assertEquals("102", ((TextView) sincronizado.findViewById(R.id.forn_edt_txt_codigo)).getText().toString());
        assertFalse(sincronizado.findViewById(R.id.forn_edt_txt_razao_social).isEnabled());
        // The menu is read after the looper has run, so a save item added by work posted during
        // startup would be found.
        TestUtil.await(() -> true);
        assertNull(((Toolbar) sincronizado.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_save));

        ActPessoa novo = novoCliente();
        escrever(novo, R.id.forn_edt_txt_razao_social, "PADARIA NOVA LTDA");
        salvar(novo);
        // The new client shows in the list only after this reload.
        voltar();
        tocar("PADARIA NOVA LTDA", false);
        ActPessoa tela = abrirPessoa();
        assertEquals("CAMPINAS", ((TextView) tela.findViewById(R.id.forn_edt_txt_cidade)).getText().toString());
        escrever(tela, R.id.forn_edt_txt_razao_social, "PADARIA NOVA EIRELI");
        salvar(tela);
        assertTrue(tela.isFinishing());
        // Editing an unsent client updates that same record: there is still one unsent client, now
        // with the new name, not a second one.
        assertEquals(1, locais().size());
        assertEquals("PADARIA NOVA EIRELI", locais().get(0).getRazaoSocial());
    }

    @Test
    public void showsTheClientsPurchasesFromTheServer() throws Exception {
        clientes();
        // Passing true taps the row's options icon, which opens a list in a window of its own
        // rather than in the activity.
        tocar("MERCADO BOM PREÇO LTDA", true);
        ListView opcoes = null;
        // Every root view is searched, and the last ListView found is kept. If none is found,
        // opcoes stays null and the click below throws.
        for (String janela : WindowManagerGlobal.getInstance().getViewRootNames()) {
            ListView lista = TestUtil.find(WindowManagerGlobal.getInstance().getRootView(janela), ListView.class);
            opcoes = lista != null ? lista : opcoes;
        }
        // Position 0 is the option the test expects to start the purchase history screen for that
        // client.
        opcoes.performItemClick(opcoes.getAdapter().getView(0, null, opcoes), 0, 0);
        assertEquals(List.of("1 - CAMISETA BASICA", "2 - CALÇA JEANS"), compras(shadowOf(main.get()).getNextStartedActivity()));
    }

    /** With a second company on the phone, whose user has another rep, the purchases are those from the rep of the company in use. */
    @Test
    public void purchasesAreFromTheRepOfTheCompanyInUse() throws Exception {
        ActivityController<LoginActivity> login = SyncedCompany.sync(server);
        CompanyServer outro = SyncedCompany.syncSecondCompany(login);
        try {
            Intent cliente = new Intent(login.get(), ActConsultaHistoricoCliente.class).putExtra("CODIGO_PESSOA", 201);
            // The second company's user has another rep, and only one product is expected. That
            // shows the history request goes out for the rep of the company now selected.
            assertEquals(List.of("1 - CAMISETA BASICA"), compras(cliente));
        } finally {
            // tearDown stops only the field's server, so the second one is stopped here, even when
            // the assertion fails.
            outro.stop();
        }
    }

    /** The products ActConsultaHistoricoCliente lists, opened by the intent. */
    private static List<String> compras(Intent intent) {
        // On a phone Retrofit hands the reply to the main thread; on this JVM it picks its plain
        // platform and answers on OkHttp's thread, so the screen is left out of a window, where
        // Robolectric would refuse views touched off the main thread.
        ActConsultaHistoricoCliente historico = Robolectric.buildActivity(ActConsultaHistoricoCliente.class, intent)
                .create().start().resume().get();
        RecyclerView produtos = historico.findViewById(R.id.recyclerView);
        // The reply arrives on another thread. The 20 ms sleeps between polls in TestUtil.await
        // give that thread time, which idling the looper alone would not.
        TestUtil.await(() -> produtos.getAdapter() != null);
        return textos(produtos, R.id.txtDescricao);
    }

    @Test
    public void sendsANewClientWhichThenCarriesItsServerCode() throws Exception {
        clientes();
        ActPessoa novo = novoCliente();
        escrever(novo, R.id.forn_edt_txt_razao_social, "PADARIA NOVA LTDA");
        salvar(novo);
        voltar();
        shadowOf(main.get()).clickMenuItem(R.id.option_menu_sincronizar);
        // The wait ends once the newest dialog is closed, which is when the send has run to its
        // end.
        TestUtil.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The newest dialog is still the closed progress dialog, so no result dialog was shown
        // after it.
        assertEquals("Por favor, aguarde", SyncedCompany.lastDialogTitle());
        assertTrue(locais().isEmpty());
        // The sent client is found by its CNPJ, and its code is now the one the server gave it. If
        // no server record has that code, get() throws NoSuchElementException.
        Pessoa enviada = PessoaDao.getInstance(main.get()).getPessoasByCGC("11222333000181", "1").get(0);
        JsonObject noServidor = server.people().stream()
                .filter(p -> p.get("CODIGO").getAsInt() == enviada.getCodigo()).findFirst().get();
        assertEquals("PADARIA NOVA LTDA", noServidor.get("RAZAO_SOCIAL").getAsString());
    }

    /** Sending new clients to a server that does not answer tells so and keeps them unsent. */
    @Test
    public void sendingClientsToAnUnreachableServerSaysSo() throws Exception {
        clientes();
        ActPessoa novo = novoCliente();
        escrever(novo, R.id.forn_edt_txt_razao_social, "PADARIA NOVA LTDA");
        salvar(novo);
        new TaskSendPessoas(main.get(), "127.0.0.1:1", 1).execute();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to wait for the error
        // dialog rather than the progress one.
        TestUtil.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("impossível acessar o servidor informado 127.0.0.1:1. verifique o Endereço.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The failed send leaves the client in the unsent list.
        assertEquals(1, locais().size());
    }
}
