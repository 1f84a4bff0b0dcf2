package br.com.evvania.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.evvania.R;
import br.com.evvania.SyncedCompany;
import br.com.evvania.TestUtil;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.VendaDao;
import br.com.evvania.models.database.Venda;
import br.com.evvania.view.login.LoginActivity;
import br.com.evvania.view.main.MainActivity;
import companyserver.CompanyServer;

/** Jobs 4-6: the sync from the login menu, the login after it, and the reset. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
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
        ActivityController<LoginActivity> login = SyncedCompany.sync(server);
        assertFalse(ProdutoDao.getInstance(RuntimeEnvironment.getApplication()).getAll().isEmpty());

        logIn(login, "CARLOS", "9999");
        TextInputLayout usuario = login.get().findViewById(R.id.inputUsuario);
        TestUtil.await(() -> usuario.getError() != null);
        assertEquals("Usuário ou senha inválidos", usuario.getError().toString());

        logIn(login, "CARLOS", "1234");
        TestUtil.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent main = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void syncRefusedWhileAQuoteIsUnsent() throws Exception {
        SyncedCompany.registered(server);
        Venda orcamento = new Venda();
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

    private static void logIn(ActivityController<LoginActivity> login, String usuario, String senha) {
        ((TextView) login.get().findViewById(R.id.txtUsuario)).setText(usuario);
        ((TextView) login.get().findViewById(R.id.txtSenha)).setText(senha);
        login.get().findViewById(R.id.btnLogin).performClick();
        TestUtil.await(() -> true);
    }

    /** Menu "resetar" with the password typed; the message the screen answers with. */
    private static String reset(ActivityController<LoginActivity> login, String senha) {
        shadowOf(login.get()).clickMenuItem(R.id.act_login_resetar);
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals("Confirma operação?"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(senha);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals("Atenção"));
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }
}
