/*
 * Covers the login screen's sync and what depends on it: a full sync followed by a wrong and a
 * right password, leaving the screen mid-sync, a sync refused while an unsent quote exists, the
 * password-guarded reset, a second sync that carries deletions, and WebServiceCliente reading a
 * UTF-8 reply under concurrent requests. Most tests get a synced company through SyncedCompany
 * against the per-test CompanyServer. The deletion test instead builds two servers from edited
 * data and points the company row at the second. contagens, logIn and reset are the shared steps
 * the tests call.
 */
package br.com.evvania.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.com.evvania.R;
import br.com.evvania.SyncedCompany;
import br.com.evvania.TestUtil;
import br.com.evvania.config.WebServiceCliente;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.MarcaDao;
import br.com.evvania.dao.MedidaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.TipoVendaDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.dao.VendaItemDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.VendaDao;
import br.com.evvania.models.database.Venda;
import br.com.evvania.view.login.LoginActivity;
import br.com.evvania.view.main.MainActivity;
import companyserver.CompanyServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

/** Jobs 4-6: the sync from the login menu, the login after it, and the reset. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * JUnit makes a new instance per test method, so each test has its own server, which tearDown
     * stops.
     */
    private final CompanyServer server = CompanyServer.start();

    @Before
    public void setUp() throws Exception {
        TestUtil.freshInstall();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fullSyncThenLogIn() throws Exception {
        // SyncedCompany.sync returns the login controller once the sync is done; products must now
        // be stored.
        ActivityController<LoginActivity> login = SyncedCompany.sync(server);
        assertFalse(ProdutoDao.getInstance(RuntimeEnvironment.getApplication()).getAll().isEmpty());

        logIn(login, "CARLOS", "9999");
        TextInputLayout usuario = login.get().findViewById(R.id.inputUsuario);
        // A wrong password keeps the screen open and sets an error on the user field. The right
        // one starts MainActivity, whose intent is awaited and then taken.
        TestUtil.await(() -> usuario.getError() != null);
        assertEquals("Usuário ou senha inválidos", usuario.getError().toString());

        logIn(login, "CARLOS", "1234");
        TestUtil.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent main = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** Leaving the login screen while the sync checks the server shows nothing and does not crash the app. */
    @Test
    public void leavingWhileTheSyncChecksTheServer() throws Exception {
        SyncedCompany.registered(server);
        // With the server stopped, the sync's server check cannot succeed. The screen is paused,
        // stopped and destroyed right after the tap, so the check ends with no activity left.
        server.stop();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TestUtil.await(() -> true);
        // TestUtil.uncaught gives the list where errors escaping other threads are collected from
        // here on.
        List<Throwable> erros = TestUtil.uncaught();
        shadowOf(login.get()).clickMenuItem(R.id.act_login_sincronizar);
        login.pause().stop().destroy();
        // The await ends on the first collected error or after three seconds, since fim is the
        // current time plus 3000 ms. List.of() equals any empty list, so the assertion passes only
        // if nothing was thrown.
        long fim = System.currentTimeMillis() + 3000;
        TestUtil.await(() -> !erros.isEmpty() || System.currentTimeMillis() > fim);
        assertEquals(List.of(), erros);
    }

    @Test
    public void syncRefusedWhileAQuoteIsUnsent() throws Exception {
        SyncedCompany.registered(server);
        Venda orcamento = new Venda();
        // Number 0 is what OrcamentosTest reads back from a saved quote that has not been sent.
        // With this row present, the sync must answer with the unsent-quote dialog instead of
        // syncing.
        orcamento.setNumero(0);
        orcamento.setOnline("T");
        VendaDao.getInstance(RuntimeEnvironment.getApplication()).insert(orcamento);

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TestUtil.await(() -> true);
        shadowOf(login.get()).clickMenuItem(R.id.act_login_sincronizar);
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals("Orçamento(s) não enviado(s)"));
    }

    @Test
    public void resetAsksThePassword() throws Exception {
        ActivityController<LoginActivity> login = SyncedCompany.sync(server);
        ProdutoDao produtos = ProdutoDao.getInstance(RuntimeEnvironment.getApplication());

        // A wrong password keeps every product. The right one empties the product table and blanks
        // the company's last-sync date, so the next login is stopped by a snackbar asking for a
        // sync.
        assertEquals("Senha inválida. Nenhum dado foi apagado.", reset(login, "0000"));
        assertFalse(produtos.getAll().isEmpty());

        assertEquals("Dados apagados. Faça uma nova sincronização.", reset(login, "1234"));
        assertTrue(produtos.getAll().isEmpty());
        assertEquals("", ControleSistemaDao.getInstance(RuntimeEnvironment.getApplication())
                .getControleSistemaByCNPJ(SyncedCompany.CNPJ).getDataUltimaSincronizacao());

        // The login now waits for a new sync.
        logIn(login, "CARLOS", "1234");
        TestUtil.await(() -> login.get().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Sincronização não realizada!", ((TextView) login.get()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    /**
     * A product without colour and an item with a discount arrive on the first sync; on the second the server reports deletions in every
     * table and has no brand left: the deleted brands go, everything the server still has stays.
     */
    @Test
    public void syncTakesDiscountsProductsWithoutColourAndDeletions() throws Exception {
        JsonObject dados = SyncedCompany.defaultData();
        // The fourth product loses its colour, and the first sale's first item gets a 5.0
        // discount. The first server is stopped in finally even if the sync throws, and the
        // assertions check that both values were stored.
        dados.getAsJsonArray("PRODUTO").get(3).getAsJsonObject().add("COR", JsonNull.INSTANCE);
        JsonObject item = dados.getAsJsonArray("VENDA").get(0).getAsJsonObject().getAsJsonArray("ITENS").get(0).getAsJsonObject();
        item.addProperty("TOTAL_DESCONTOS", 5.0);
        CompanyServer primeiro = SyncedCompany.serverOn(dados);
        ActivityController<LoginActivity> login;
        try {
            login = SyncedCompany.sync(primeiro);
        } finally {
            primeiro.stop();
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The company id, as text, scopes the product and sale lookups that follow.
        String idEmp = String.valueOf(ControleSistemaDao.getInstance(app).getFirst().getIdControleSistema());
        assertEquals(4, ProdutoDao.getInstance(app).getProdutos(idEmp, 0).size());
        assertEquals(5.0, VendaItemDao.getInstance(app).getVendaItemByVendaAndSequencia(
                VendaDao.getInstance(app).getVendaByCodigo(1001, idEmp).getIdVenda(), "1", idEmp).getTotalDescontos(), 0.001);

        // Counts of the six tables in contagens before the second sync. They must match after it,
        // although every one of them is listed in EXCLUSOES.
        long[] antes = contagens(app);
        dados.add("MARCA", new JsonArray());
        JsonArray exclusoes = new JsonArray();
        for (String tabela : new String[] {"UF", "COR", "MEDIDA", "MARCA", "TIPO_VENDA", "SITUACAO_PRODUCAO", "PESSOA", "TABELA_PRECO"}) {
            JsonObject exclusao = new JsonObject();
            exclusao.addProperty("TABELA", tabela);
            // Each deletion carries a change time set far ahead, past the first sync.
            exclusao.addProperty("_ALTERADO", "2999-01-01 00:00:00");
            exclusoes.add(exclusao);
        }
        dados.add("EXCLUSOES", exclusoes);
        CompanyServer segundo = SyncedCompany.serverOn(dados);
        try {
            ControleSistema empresa = ControleSistemaDao.getInstance(app).getFirst();
            // Each CompanyServer has its own address, so the stored company is pointed at the
            // second one before syncing from the menu.
            empresa.setIpServidor(segundo.address());
            ControleSistemaDao.getInstance(app).update(empresa);
            SyncedCompany.syncFromMenu(login);
        } finally {
            segundo.stop();
        }
        // The brands go because the server now sends none. The other tables, still sent in full,
        // keep their counts despite the deletions.
        assertTrue(MarcaDao.getInstance(app).getAll().isEmpty());
        assertArrayEquals(antes, contagens(app));
    }

    /** Replies declared UTF-8 keep their accents, and two requests at once both get through. */
    @Test
    public void webServiceReadsUtf8AndServesTwoRequestsAtOnce() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL. The cached pool
        // runs each exchange on its own thread, so two requests can be served together.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.createContext("/", troca -> {
            try {
                // The 300 ms delay keeps the first request open while the second arrives, so the
                // two overlap.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] corpo = "[{\"DESCRICAO\":\"SÃO PAULO\"}]".getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
        servidor.start();
        try {
            String url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/uf";
            android.app.Application app = RuntimeEnvironment.getApplication();
            // get returns the status code at index 0 and the body at index 1. The body must keep
            // the Ã decoded as UTF-8, as the header declares.
            assertEquals("[{\"DESCRICAO\":\"SÃO PAULO\"}]", new WebServiceCliente().get(url, app)[1]);
            // The second request starts on another thread before this thread's own call, and both
            // must see status 200.
            CompletableFuture<String[]> outra = CompletableFuture.supplyAsync(() -> new WebServiceCliente().get(url, app));
            assertEquals("200", new WebServiceCliente().get(url, app)[0]);
            assertEquals("200", outra.get()[0]);
        } finally {
            servidor.stop(0);
        }
    }

    private static long[] contagens(android.app.Application app) throws Exception {
        // Counts in the order UF, Medida, TipoVenda, SituacaoProducao, Pessoa, TabelaPreco. Colour
        // and brand are left out, and brand is checked on its own.
        return new long[] {UFDao.getInstance(app).getAll().size(), MedidaDao.getInstance(app).getAll().size(),
                TipoVendaDao.getInstance(app).getAll().size(), SituacaoProducaoDao.getInstance(app).getAll().size(),
                PessoaDao.getInstance(app).getAll().size(), TabelaPrecoDao.getInstance(app).getAll().size()};
    }

    private static void logIn(ActivityController<LoginActivity> login, String usuario, String senha) {
        ((TextView) login.get().findViewById(R.id.txtUsuario)).setText(usuario);
        ((TextView) login.get().findViewById(R.id.txtSenha)).setText(senha);
        // Types the user and password into their fields and taps the login button, then passes an
        // already-true condition to await.
        login.get().findViewById(R.id.btnLogin).performClick();
        TestUtil.await(() -> true);
    }

    /** Menu "resetar" with the password typed; the message the screen answers with. */
    private static String reset(ActivityController<LoginActivity> login, String senha) {
        // Opens the reset confirmation, types the password into its input and confirms, then
        // returns the text of the Atenção dialog that follows.
        shadowOf(login.get()).clickMenuItem(R.id.act_login_resetar);
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals("Confirma operação?"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(senha);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals("Atenção"));
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }
}
