package br.com.evvania.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import br.com.evvania.R;
import br.com.evvania.SyncedCompany;
import br.com.evvania.TestUtil;
import br.com.evvania.dao.DashboardMensalDao;
import br.com.evvania.view.main.MainActivity;
import companyserver.CompanyServer;

/** Job 10: the dashboard the main screen opens on, with the server's figures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class DashboardTest {
    private CompanyServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestUtil.freshInstall();
        // The server's data with every sale of CARLOS's rep (10) made today, so this month has sales.
        JsonObject dados = SyncedCompany.defaultData();
        for (JsonElement venda : dados.getAsJsonArray("VENDA")) {
            if (venda.getAsJsonObject().get("VENDEDOR").getAsInt() == 10) {
                venda.getAsJsonObject().addProperty("DATA_VENDA", LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            }
        }
        server = SyncedCompany.serverOn(dados);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Each card as "title: value". */
    private List<String> cards() {
        List<String> cards = new ArrayList<>();
        for (View card : TestUtil.rows(main.findViewById(R.id.rvCards))) {
            cards.add(((TextView) card.findViewById(R.id.txtTitulo)).getText() + ": "
                    + ((TextView) card.findViewById(R.id.txtValor)).getText());
        }
        return cards;
    }

    private void esperarCards() {
        TestUtil.await(() -> main.findViewById(R.id.rvCards) != null
                && ((RecyclerView) main.findViewById(R.id.rvCards)).getAdapter() != null);
    }

    @Test
    public void showsThisMonthsSalesFromTheServer() throws Exception {
        SyncedCompany.sync(server);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperarCards();
        assertEquals(List.of("Valor das vendas: R$ 1.597,70", "Número de vendas: 4", "Média por venda: 399,42"), cards());

        // Opening it again replaces the company's stored figures instead of adding to them.
        BottomNavigationView barra = main.findViewById(R.id.bottom_navigation);
        barra.setSelectedItemId(R.id.navigation_clientes);
        TestUtil.await(() -> main.findViewById(R.id.rvCards) == null);
        barra.setSelectedItemId(R.id.navigation_dashboard);
        esperarCards();
        assertEquals(1, new DashboardMensalDao(RuntimeEnvironment.getApplication()).getByPrefIdEmp(1).size());

        // With the server out of reach, the stored figures still show.
        server.stop();
        barra.setSelectedItemId(R.id.navigation_clientes);
        TestUtil.await(() -> main.findViewById(R.id.rvCards) == null);
        barra.setSelectedItemId(R.id.navigation_dashboard);
        esperarCards();
        assertEquals("Número de vendas: 4", cards().get(1));

        // The toolbar's "Alterar período" opens the month picker.
        assertEquals("Alterar período", shadowOf(main).getOptionsMenu().findItem(R.id.menu_alterar_periodo).getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.menu_alterar_periodo);
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals("Selecione o mês"));
    }

    /** Leaving the dashboard before a load has run, the first one or the one a month choice starts, does not crash the app. */
    @Test
    public void leavingBeforeALoadRunsDoesNotCrash() throws Exception {
        SyncedCompany.sync(server);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperarCards();
        List<Throwable> erros = TestUtil.uncaught();
        BottomNavigationView barra = main.findViewById(R.id.bottom_navigation);

        // A month is picked while the tap on Clientes is still on its way.
        main.findViewById(R.id.txtPeriodo).performClick();
        MaterialDialog meses = (MaterialDialog) ShadowDialog.getLatestDialog();
        barra.setSelectedItemId(R.id.navigation_clientes);
        TestUtil.rows(meses.getRecyclerView()).get(2).performClick();
        TestUtil.await(() -> main.findViewById(R.id.rvCards) == null);

        // Opened and left in one go: its first load runs once it is gone.
        barra.setSelectedItemId(R.id.navigation_dashboard);
        barra.setSelectedItemId(R.id.navigation_clientes);
        TestUtil.await(() -> true);
        assertEquals(List.of(), erros);
    }
}
