/*
 * Drives the app's sales screens through Robolectric against a CompanyServer that each test gets
 * fresh and tearDown stops. Most tests first run SyncedCompany.sync so the device holds the
 * server's sales. They then open MainActivity, tap the sales tab and read the list rows, the
 * search and status menu items, the popup menus and the intents the screens start. Screens load
 * asynchronously, so every check that depends on loaded data waits with TestUtil.await first. A
 * started activity is taken from the shadow's queue of recorded intents and built as VendaActivity
 * from that intent. Offline mode comes either from stopping the server before the list opens or
 * from tapping the status menu item.
 */
package br.com.evvania.vendas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import br.com.evvania.R;
import br.com.evvania.SyncedCompany;
import br.com.evvania.TestUtil;
import br.com.evvania.view.main.MainActivity;
import br.com.evvania.view.venda.VendaActivity;
import companyserver.CompanyServer;

/** The sales screens as a rep uses them after a sync; a tall screen, so every sale of a list is a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class VendasTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts its own server. The
     * field is not final because aDeliveryWithoutPhoneOffersNoCall swaps in a server that serves
     * other data.
     */
    private CompanyServer server = CompanyServer.start();

    @After
    public void tearDown() {
        // Runs after every test, including those that stopped or replaced the server themselves.
        server.stop();
    }

    /** Job 24: with the server up the list is the server's and a search asks it again; the status item goes offline. */
    @Test
    public void onlineListComesFromTheServerAndSearchNarrowsIt() throws Exception {
        // The sync fills the device's local database that the offline steps later read.
        SyncedCompany.sync(server);
        MainActivity main = abrirVendas();
        // codigos counts only rows already laid out, so this waits until all four sales are bound.
        TestUtil.await(() -> codigos(main).size() == 4);
        // The expected order is by descending sale number.
        assertEquals(List.of("1004", "1003", "1002", "1001"), codigos(main));
        // An online row hides its options icon, and the status toggle below shows it appearing
        // offline.
        assertEquals(View.GONE, linha(main, "1001").findViewById(R.id.imgViewOptions).getVisibility());
        // The link icon marks online mode.
        assertEquals(R.drawable.ic_outline_link_24px, iconeStatus(main));

        // A search the server answers with no rows shows the empty message, not the local sales.
        pesquisa(main).setQuery("nenhuma", true);
        TestUtil.await(() -> main.findViewById(R.id.empty_message).getVisibility() == View.VISIBLE);
        // The list is hidden in the empty state and codigos returns an empty list for a hidden
        // list, so this holds once the message shows.
        assertEquals(List.of(), codigos(main));

        // Passing true submits the query, which the online list sends to the server; "loja" leaves
        // one sale, 1002.
        pesquisa(main).setQuery("loja", true);
        TestUtil.await(() -> codigos(main).equals(List.of("1002")));
        assertEquals("LOJA DO CENTRO LTDA", texto(linha(main, "1002"), R.id.txtRazaoSocial));

        // Going offline changes the icon and shows the local list with its options icons; the
        // condition only requires 1002 to be among the rows.
        shadowOf(main).clickMenuItem(R.id.option_menu_status);
        TestUtil.await(() -> iconeStatus(main) == R.drawable.ic_outline_link_off_24px && codigos(main).contains("1002")
                && linha(main, "1002").findViewById(R.id.imgViewOptions).getVisibility() == View.VISIBLE);
        // Toggling again returns to online, and the condition expects four rows again with the
        // options icon hidden.
        shadowOf(main).clickMenuItem(R.id.option_menu_status);
        TestUtil.await(() -> iconeStatus(main) == R.drawable.ic_outline_link_24px && codigos(main).size() == 4
                && linha(main, "1002").findViewById(R.id.imgViewOptions).getVisibility() == View.GONE);
    }

    /** Job 24, server down: the local sales, filtered on the device; a row opens the local sale with Dados and Itens only. */
    @Test
    public void offlineListAndDetailWhenTheServerIsDown() throws Exception {
        SyncedCompany.sync(server);
        // Stopping the server before the list opens makes the screen start offline, and the
        // unlinked icon below confirms it.
        server.stop();
        MainActivity main = abrirVendas();
        TestUtil.await(() -> codigos(main).size() == 4);
        assertEquals(List.of("1004", "1003", "1002", "1001"), codigos(main));
        assertEquals(R.drawable.ic_outline_link_off_24px, iconeStatus(main));

        // The query is not submitted (false), so the offline filter must react to the typed text
        // alone.
        pesquisa(main).setQuery("armazem", false);
        TestUtil.await(() -> codigos(main).equals(List.of("1004")));

        // Robolectric records the started intent instead of launching the screen, so abrirVenda
        // builds VendaActivity from it.
        linha(main, "1004").performClick();
        VendaActivity venda = abrirVenda(shadowOf(main).getNextStartedActivity());
        // The header and the two item rows load separately, so the condition waits for both
        // together.
        TestUtil.await(() -> texto(venda, R.id.txtRazaoSocial).equals("ARMAZEM CAMPINAS EIRELI")
                && itens(venda).getChildCount() == 2);
        // The offline detail has no Entregas tab, unlike the online detail in
        // detailTabsShowTheServersSale.
        assertEquals(List.of("Dados", "Itens"), abas(venda));
        assertEquals("1004", texto(venda, R.id.txtNumeroPedido));
    }

    /** Job 25: an offline row's menu writes the sale's PDF and offers it to a viewer, or to an e-mail app. */
    @Test
    public void pdfAndEmailFromTheList() throws Exception {
        SyncedCompany.sync(server);
        MainActivity main = abrirVendas();
        TestUtil.await(() -> codigos(main).size() == 4);
        // Offline mode is needed here because rows show the options icon that opens their menu
        // only while offline.
        shadowOf(main).clickMenuItem(R.id.option_menu_status);
        TestUtil.await(() -> codigos(main).size() == 4
                && linha(main, "1001").findViewById(R.id.imgViewOptions).getVisibility() == View.VISIBLE);
        // This must run before the menu tap, because the view intent is only started when some app
        // resolves it.
        instalarLeitorPdf(main);

        // The tap opens a popup window that escolherNoMenu finds as the newest window.
        linha(main, "1001").findViewById(R.id.imgViewOptions).performClick();
        escolherNoMenu(main, "Gerar PDF");
        // proximaActivity waits until a start is recorded, then takes it off the queue.
        Intent ver = proximaActivity(main);
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("application/pdf", ver.getType());
        // ehPdf checks the URI's authority and path and the file's PDF header.
        assertTrue(ehPdf(main, ver.getData(), "ORCAMENTO.pdf"));

        linha(main, "1001").findViewById(R.id.imgViewOptions).performClick();
        escolherNoMenu(main, "Enviar por e-mail");
        // The e-mail goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent email = proximaActivity(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"compras@bompreco.com.br"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The URIs are equal, so the viewer and the e-mail share the same ORCAMENTO.pdf file.
        assertEquals(ver.getData(), email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Job 26: an online row opens the server's sale: client and totals, its items, its deliveries; the driver's phone dials. */
    @Test
    public void detailTabsShowTheServersSale() throws Exception {
        SyncedCompany.sync(server);
        VendaActivity venda = abrirVendaOnline("1001");
        assertEquals(List.of("Dados", "Itens", "Entregas"), abas(venda));
        assertEquals("MERCADO BOM PREÇO LTDA", texto(venda, R.id.txtRazaoSocial));
        // These strings are the screen's formatting: the date as day/month/year, and the total
        // with R$ and a dot as the decimal separator.
        assertEquals("15/10/2025", texto(venda, R.id.txtDataCadastro));
        assertEquals("R$ 658.80", texto(venda, R.id.txtValorTotal));
        assertEquals("30 DIAS", texto(venda, R.id.txtPagamento));
        // Only the first item row is read; abrirVendaOnline already waited for at least one row.
        assertEquals("CAMISETA BASICA", texto(itens(venda).getChildAt(0), R.id.txtProduto));

        RecyclerView entregas = venda.findViewById(R.id.rvEntregas);
        // The deliveries list loads on its own, so it is awaited separately from the header.
        TestUtil.await(() -> entregas.getChildCount() == 1);
        assertEquals("JOSE PEREIRA TRANSPORTES", texto(entregas.getChildAt(0), R.id.txtMotorista));
        entregas.getChildAt(0).findViewById(R.id.txtTelefoneMotorista).performClick();
        Intent discar = shadowOf(venda).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, discar.getAction());
        // The dial URI is "tel:" plus the phone exactly as shown, brackets and space included.
        assertEquals("tel:(11) 98765-4321", discar.getData().toString());
    }

    /** Job 26: a delivery whose driver has no phone offers no call, also on a row that showed another delivery's phone before. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aDeliveryWithoutPhoneOffersNoCall() throws Exception {
        // The default server is stopped first. Its replacement serves data where the second
        // driver's FONE2 is empty, and tearDown stops it.
        server.stop();
        JsonObject dados = SyncedCompany.defaultData();
        dados.getAsJsonArray("MOTORISTA").get(1).getAsJsonObject().addProperty("FONE2", "");
        server = SyncedCompany.serverOn(dados);
        SyncedCompany.sync(server);
        VendaActivity venda = abrirVendaOnline("1002");
        RecyclerView entregas = venda.findViewById(R.id.rvEntregas);
        TestUtil.await(() -> entregas.getChildCount() == 2);
        // The order of delivery rows isn't fixed by the data, so the phoneless one is found by its
        // text: 0 if the first row shows "Sem telefone", else 1.
        int semTelefone = texto(entregas.getChildAt(0), R.id.txtTelefoneMotorista).equals("Sem telefone") ? 0 : 1;

        // The row showing the other delivery's phone is bound to this one, as scrolling recycles it.
        RecyclerView.ViewHolder linha = entregas.findViewHolderForAdapterPosition(1 - semTelefone);
        ((RecyclerView.Adapter) entregas.getAdapter()).bindViewHolder(linha, semTelefone);
        assertEquals("Sem telefone", texto(linha.itemView, R.id.txtTelefoneMotorista));
        linha.itemView.findViewById(R.id.txtTelefoneMotorista).performClick();
        // A null next intent means tapping the missing phone started nothing.
        assertNull(shadowOf(venda).getNextStartedActivity());
    }

    /** Job 27: the detail screen's menu writes the sale's PDF and offers it to an e-mail app for the client. */
    @Test
    public void emailThePdfFromTheDetail() throws Exception {
        SyncedCompany.sync(server);
        VendaActivity venda = abrirVendaOnline("1002");
        shadowOf(venda).clickMenuItem(R.id.menu_enviar_email);
        Intent escolha = proximaActivity(venda);
        // On the detail screen the send intent is also wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"contato@lojadocentro.com.br"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is "VENDA " plus the company name, and the file is VENDA.pdf, not the list's
        // ORCAMENTO.pdf.
        assertEquals("VENDA LOJA DO CENTRO LTDA", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(ehPdf(venda, email.getParcelableExtra(Intent.EXTRA_STREAM), "VENDA.pdf"));
    }

    private MainActivity abrirVendas() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestUtil.await(() -> true);
        main.findViewById(R.id.navigation_vendas).performClick();
        // rv_list exists only once the sales screen is shown, so this wait ends when the
        // navigation tap has taken effect.
        TestUtil.await(() -> main.findViewById(R.id.rv_list) != null);
        return main;
    }

    /** Finds the sale on the online list with a search, taps it and waits for its Dados and Itens tabs. */
    private VendaActivity abrirVendaOnline(String numero) {
        MainActivity main = abrirVendas();
        TestUtil.await(() -> codigos(main).size() == 4);
        // Submitting the sale number asks the server, which should leave only that sale's row.
        pesquisa(main).setQuery(numero, true);
        TestUtil.await(() -> codigos(main).equals(List.of(numero)));
        linha(main, numero).performClick();
        Intent abrir = shadowOf(main).getNextStartedActivity();
        // The row's intent must mark the sale as online for the detail to show the server's sale.
        assertEquals("STATUS_ONLINE", abrir.getStringExtra("STATUS_PARAM"));
        VendaActivity venda = abrirVenda(abrir);
        // The condition waits for the header to show the same number and for at least one item
        // row.
        TestUtil.await(() -> texto(venda, R.id.txtNumeroPedido).equals(numero) && itens(venda).getChildCount() > 0);
        return venda;
    }

    private static VendaActivity abrirVenda(Intent intent) {
        // Checks that the row click targeted VendaActivity before building it, so its extras reach
        // the activity as they would in a real start.
        assertEquals(VendaActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VendaActivity.class, intent).setup().visible().get();
    }

    private static List<String> codigos(MainActivity main) {
        List<String> codigos = new ArrayList<>();
        RecyclerView lista = main.findViewById(R.id.rv_list);
        // A missing or hidden list counts as no rows, so callers can compare against List.of() in
        // the empty state.
        if (lista == null || lista.getVisibility() != View.VISIBLE) return codigos;
        for (int i = 0; i < lista.getChildCount(); i++) {
            // Strips the label, for example "Código: 1002" becomes "1002".
            codigos.add(texto(lista.getChildAt(i), R.id.txtCodigoPedido).replace("Código: ", ""));
        }
        return codigos;
    }

    private static View linha(MainActivity main, String numero) {
        RecyclerView lista = main.findViewById(R.id.rv_list);
        for (int i = 0; i < lista.getChildCount(); i++) {
            // The match is exact on "Código: " plus the number, so "100" does not match the row
            // for "1001".
            if (texto(lista.getChildAt(i), R.id.txtCodigoPedido).equals("Código: " + numero)) {
                return lista.getChildAt(i);
            }
        }
        // Throwing fails the test directly at the missing row instead of with a later null error.
        throw new AssertionError("no row " + numero);
    }

    private static String texto(Activity activity, int id) {
        // The id is looked up inside vendaDetalhesContainer rather than in the whole window.
        return texto(activity.findViewById(R.id.vendaDetalhesContainer), id);
    }

    private static String texto(View parent, int id) {
        CharSequence texto = ((TextView) parent.findViewById(id)).getText();
        // Null text becomes "" so equals checks inside await conditions don't throw while a view
        // is still empty.
        return texto == null ? "" : texto.toString();
    }

    private static RecyclerView itens(VendaActivity venda) {
        return venda.findViewById(R.id.rvItens);
    }

    private static List<String> abas(VendaActivity venda) {
        TabLayout abas = venda.findViewById(R.id.tabs);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < abas.getTabCount(); i++) {
            titulos.add(abas.getTabAt(i).getText().toString());
        }
        return titulos;
    }

    private static SearchView pesquisa(MainActivity main) {
        // The search box is the action view of the options-menu item, reached through the shadow's
        // copy of the options menu.
        return (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.option_menu_pesquisar).getActionView();
    }

    private static int iconeStatus(MainActivity main) {
        // The icon is compared by the drawable resource it was created from, which the shadow
        // keeps, so it can be checked against R.drawable ids.
        return shadowOf(shadowOf(main).getOptionsMenu().findItem(R.id.option_menu_status).getIcon()).getCreatedFromResId();
    }

    /** Taps an entry of the popup menu on screen (a row's menu). */
    private static void escolherNoMenu(Activity activity, String titulo) {
        // A popup menu is a window of its own, so it is looked for among the window manager's
        // views.
        ShadowWindowManagerImpl janelas = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = janelas.getViews();
        // The last added view is taken as the newest popup, and its ListView is found depth-first.
        ListView lista = listaEm(views.get(views.size() - 1));
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i).toString().equals(titulo)) {
                // The entry is matched by its adapter item's toString, that is by its title text.
                lista.performItemClick(lista.getChildAt(i), i, lista.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + titulo);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when there is none.
     */
    private static ListView listaEm(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView lista = listaEm(((ViewGroup) view).getChildAt(i));
                if (lista != null) return lista;
            }
        }
        return null;
    }

    /** A PDF viewer on the phone, as the list's "Gerar PDF" starts one only when some app shows PDFs. */
    private static void instalarLeitorPdf(Activity activity) throws Exception {
        // The package and activity names are made up; only the filter below matters for resolving
        // the intent.
        ComponentName leitor = new ComponentName("com.example.leitorpdf", "com.example.leitorpdf.Leitor");
        ShadowPackageManager pacotes = shadowOf(activity.getPackageManager());
        pacotes.addActivityIfNotPresent(leitor);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        // startActivity resolves an implicit intent only against filters with CATEGORY_DEFAULT, so
        // without it the viewer would not match.
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataType("application/pdf");
        pacotes.addIntentFilterForActivity(leitor, filtro);
    }

    private static Intent proximaActivity(Activity activity) {
        // peek leaves the intent in the queue while waiting, and get then removes it, so the next
        // call sees the following start.
        TestUtil.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The URI is the app's FileProvider's, names the file the report was written to, and that file is a PDF. */
    private static boolean ehPdf(Activity activity, Uri uri, String arquivo) throws Exception {
        assertEquals("br.com.evvania.financemobile", uri.getAuthority());
        String caminho = activity.getPackageName() + "/files/pdf/" + arquivo;
        // For example, VENDA.pdf gives the path /external_files/<package>/files/pdf/VENDA.pdf.
        // That is the provider's path name followed by the file's path under Android/data on
        // external storage.
        assertEquals("/external_files/" + caminho, uri.getPath());
        byte[] pdf = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Android/data/" + caminho).toPath());
        // Checks the first five bytes for the PDF header; a file shorter than five bytes makes the
        // String constructor throw instead of returning false.
        return new String(pdf, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-");
    }
}
