/*
 * Drives the product screens under Robolectric against a local company server and reads each list
 * row back as a "product: price" string. Each test syncs the company, then either opens the
 * Produtos tab of MainActivity or builds a product activity directly. The row helpers read the
 * RecyclerView of the screen held in main, so produtos() or a direct build must run first. Lists
 * load asynchronously, so each check first waits for a new adapter or a changed row count. Tests
 * that need other seed data stop the server and replace it, and tearDown stops whichever server is
 * current.
 */
package br.com.evvania.produtos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import br.com.evvania.R;
import br.com.evvania.SyncedCompany;
import br.com.evvania.TestUtil;
import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.view.ActConsultaHistoricoProduto;
import br.com.evvania.view.ActDetalhesProduto;
import br.com.evvania.view.login.LoginActivity;
import br.com.evvania.view.main.MainActivity;
import br.com.evvania.view.produtos.ProdutosActivity;
import companyserver.CompanyServer;

/**
 * Jobs 11-13: the product list with search, price-table filter and the company's price rule, the
 * product detail, the product's sales history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ProdutosTest {
    /**
     * Each test instance starts its own server, and tests that reseed it reassign this field,
     * which is why tearDown stops the field's current value rather than the first server.
     */
    private CompanyServer server = CompanyServer.start();
    /**
     * The screen that lista(), linhas() and tocar() search; produtos() sets it, and so does any
     * test that builds an activity itself.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Clears app state before every test so that each sync starts with no company on the
        // phone.
        TestUtil.freshInstall();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The main screen after a sync, with products shown in the bottom bar (a setting), on its Produtos tab. */
    private void produtos() throws Exception {
        SyncedCompany.sync(server);
        // Written before MainActivity is built, so the bottom bar is created with the Produtos
        // item visible.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_exibir_produtos", true).apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_produtos);
        // Passing null ends the wait on the first adapter, since no earlier load exists.
        esperarLista(null);
    }

    private RecyclerView lista() {
        return main.findViewById(R.id.rv_list);
    }

    /** Waits for the list to show a load newer than the one given (null: any). */
    private void esperarLista(RecyclerView.Adapter<?> antes) {
        // The comparison is by identity, so a reload ends the wait only if it installs a new
        // adapter object; refreshing the old adapter in place would not.
        TestUtil.await(() -> lista() != null && lista().getAdapter() != null && lista().getAdapter() != antes);
    }

    /** Each row as "product: price". */
    private List<String> linhas() {
        List<String> linhas = new ArrayList<>();
        // For example, a row could read "CALÇA JEANS: R$ 129,90".
        for (View linha : TestUtil.rows(lista())) {
            linhas.add(((TextView) linha.findViewById(R.id.txtProduto)).getText() + ": "
                    + ((TextView) linha.findViewById(R.id.txtValor)).getText());
        }
        return linhas;
    }

    /**
     * An id of 0 clicks the whole row, and any other id clicks that child view. Every row whose
     * product text matches is clicked, so duplicate names would each be clicked.
     */
    private void tocar(String produto, int id) {
        for (View linha : TestUtil.rows(lista())) {
            if (((TextView) linha.findViewById(R.id.txtProduto)).getText().toString().equals(produto)) {
                (id == 0 ? linha : linha.findViewById(id)).performClick();
            }
        }
    }

    @Test
    public void listsProductsSearchesAndFiltersByPriceTable() throws Exception {
        produtos();
        Menu barra = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        // In this setup the bar shows Produtos and hides Clientes.
        assertTrue(barra.findItem(R.id.navigation_produtos).isVisible());
        assertFalse(barra.findItem(R.id.navigation_clientes).isVisible());
        // The prices are formatted as Brazilian reais because of the pt-rBR qualifier on the
        // class.
        assertEquals(List.of("CALÇA JEANS: R$ 129,90", "CAMISETA BASICA: R$ 39,90",
                "MEIA ESPORTIVA: R$ 12,00", "TECIDO ALGODÃO: R$ 24,50"), linhas());

        // Captured so that the wait after the table pick ends only on the reload, not on the list
        // already shown.
        RecyclerView.Adapter<?> semTabela = lista().getAdapter();
        main.findViewById(R.id.chipFiltroTabelaPreco).performClick();
        // Picks the list item by dialog title and item text.
        SyncedCompany.pick("Selecione a tabela de preço", "TABELA ATACADO");
        esperarLista(semTabela);
        // The same four products, now at the TABELA ATACADO prices.
        assertEquals(List.of("CALÇA JEANS: R$ 118,00", "CAMISETA BASICA: R$ 36,00",
                "MEIA ESPORTIVA: R$ 10,50", "TECIDO ALGODÃO: R$ 21,50"), linhas());

        // The query is not submitted, so the list must filter while the text is typed.
        TestUtil.find(main.getWindow().getDecorView(), SearchView.class).setQuery("jeans", false);
        // Waits on the row count rather than on a new adapter.
        TestUtil.await(() -> linhas().size() == 1);
        assertEquals(List.of("CALÇA JEANS: R$ 118,00"), linhas());
    }

    /**
     * Shown by reference, a product without one still shows its price; a description in lower case
     * is found by a search in any case. Leaving the list before its load has run does not crash the app.
     */
    @Test
    public void listsByReferenceSearchesAnyCaseAndCanBeLeftWhileLoading() throws Exception {
        // This server is stopped because it was seeded with the default data, and the replacement
        // needs altered data.
        server.stop();
        JsonObject dados = SyncedCompany.defaultData();
        // The fourth PRODUTO entry is the product listed at R$ 12,00, which gets a mixed-case
        // description and an empty reference.
        JsonObject meia = dados.getAsJsonArray("PRODUTO").get(3).getAsJsonObject();
        meia.addProperty("DESCRICAO", "Meia esportiva");
        meia.addProperty("REFERENCIA", "");
        server = SyncedCompany.serverOn(dados);
        SyncedCompany.sync(server);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_exibir_produtos", true).putString("pref_key_DESCRICAO_PRODUTO", "5").apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView barra = main.findViewById(R.id.bottom_navigation);
        barra.setSelectedItemId(R.id.navigation_produtos);
        esperarLista(null);
        assertEquals(List.of("CJ-02: R$ 129,90", "CB-01: R$ 39,90", ": R$ 12,00", "TA-03: R$ 24,50"), linhas());

        // The lowercase "meia" must match "Meia esportiva", and it must do so even though the row
        // itself shows no text.
        TestUtil.find(main.getWindow().getDecorView(), SearchView.class).setQuery("meia", false);
        TestUtil.await(() -> linhas().size() < 4);
        assertEquals(List.of(": R$ 12,00"), linhas());

        // Captured before the tab switches and checked for emptiness once they settle.
        List<Throwable> erros = TestUtil.uncaught();
        // Leaving, returning and leaving again without waiting lets a load started by the return
        // finish after its tab is gone.
        barra.setSelectedItemId(R.id.navigation_dashboard);
        barra.setSelectedItemId(R.id.navigation_produtos);
        barra.setSelectedItemId(R.id.navigation_dashboard);
        // The condition already holds, so this only gives queued work a turn before the errors are
        // checked.
        TestUtil.await(() -> true);
        assertEquals(List.of(), erros);
    }

    @Test
    public void showsAProductsDetail() throws Exception {
        produtos();
        // Tapping the whole row starts the detail screen; its intent is taken from the shadow and
        // replayed into a new activity.
        tocar("CALÇA JEANS", 0);
        ActDetalhesProduto detalhe = Robolectric.buildActivity(ActDetalhesProduto.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> campos = new ArrayList<>();
        for (int id : new int[] { R.id.actDetProdTxtCodigo, R.id.actDetProdTxtDescricao, R.id.actDetProdTxtMarca,
                R.id.actDetProdTxtCor, R.id.actDetProdTxtUnidadeMedida, R.id.actDetProdTxtVlUnitario,
                R.id.actDetProdTxtVlUnitVista, R.id.actDetProdTxtQteAtual }) {
            campos.add(((TextView) detalhe.findViewById(id)).getText().toString());
        }
        // Unlike the list, the detail shows plain dot decimals, such as 129.9 and 40.0.
        assertEquals(List.of("2", "CALÇA JEANS", "DENIM BR", "AZUL", "UNIDADE", "R$ 129.9", "R$ 119.9", "40.0"), campos);
    }

    @Test
    public void showsWhoBoughtTheProductFromTheServer() throws Exception {
        produtos();
        // The row's options icon, not the row itself, opens the sales history.
        tocar("TECIDO ALGODÃO", R.id.imgViewOptions);
        assertEquals(List.of("ARMAZEM CAMPINAS EIRELI", "LOJA DO CENTRO LTDA"), compradores(shadowOf(main).getNextStartedActivity()));
    }

    /** With a second company on the phone, whose user has another rep, the history is the rep's of the company in use. */
    @Test
    public void historyIsOfTheRepOfTheCompanyInUse() throws Exception {
        // The returned login controller is needed to register the second company on the same
        // phone.
        ActivityController<LoginActivity> login = SyncedCompany.sync(server);
        server.stop();
        server = SyncedCompany.syncSecondCompany(login);
        // Opens the history directly for product code 1, without going through the list.
        Intent produto = new Intent(RuntimeEnvironment.getApplication(), ActConsultaHistoricoProduto.class).putExtra("COD_PRODUTO", 1);
        assertEquals(List.of("COMERCIAL LONDRINA LTDA"), compradores(produto));
    }

    /** The clients ActConsultaHistoricoProduto lists, opened by the intent. */
    private static List<String> compradores(Intent intent) {
        // On a phone Retrofit hands the reply to the main thread; on this JVM it picks its plain
        // platform and answers on OkHttp's thread, so the screen is left out of a window, where
        // Robolectric would refuse views touched off the main thread.
        ActConsultaHistoricoProduto historico = Robolectric.buildActivity(ActConsultaHistoricoProduto.class, intent)
                .create().start().resume().get();
        RecyclerView clientes = historico.findViewById(R.id.recyclerView);
        // The reply arrives on another thread, so the wait is for the adapter to appear.
        TestUtil.await(() -> clientes.getAdapter() != null);
        List<String> nomes = new ArrayList<>();
        for (View linha : TestUtil.rows(clientes)) {
            nomes.add(((TextView) linha.findViewById(R.id.txtRazaoSocial)).getText().toString());
        }
        return nomes;
    }

    @Test
    public void clientPriceRuleTakesThePaymentConditionsPrice() throws Exception {
        server.stop();
        JsonObject dados = SyncedCompany.defaultData();
        // Sets the company's client price rule to C, which makes prices follow the payment
        // condition.
        dados.getAsJsonObject("CONTROLE_SISTEMA").addProperty("BUSCAR_PRECO_CLIENTE", "C");
        server = SyncedCompany.serverOn(dados);
        SyncedCompany.sync(server);

        // The product picker as a quote on TABELA ATACADO, paid in 30/60 DIAS, opens it.
        Application app = RuntimeEnvironment.getApplication();
        // The table and condition ids are looked up by code after the sync, because the local ids
        // are assigned when the data is stored.
        Intent intent = new Intent(app, ProdutosActivity.class)
                .putExtra("ORIGIN", "ACT_ORCAMENTO")
                .putExtra("TABELA_PRECO", TabelaPrecoDao.getInstance(app).getTabelaPrecoByCodigo(2, "1").getIdTabelaPreco())
                .putExtra("ID_CONDICAO_PAGAMENTO", CondicaoPagamentoDao.getInstance(app).getCondicaoByCodigo(3, "1").getIdCondicaoPagamento());
        main = Robolectric.buildActivity(ProdutosActivity.class, intent).setup().get();
        esperarLista(null);
        // Each expected price is the TABELA ATACADO price from the first test times 1.03, for
        // example 118,00 × 1.03 = 121,54 and 10,50 × 1.03 = 10,815, shown as 10,82.
        assertEquals(List.of("CALÇA JEANS: R$ 121,54", "CAMISETA BASICA: R$ 37,08",
                "MEIA ESPORTIVA: R$ 10,82", "TECIDO ALGODÃO: R$ 22,15"), linhas());
    }
}
