/*
 * Drives the login screen's menu under Robolectric against a per-test CompanyServer and the
 * Firebase config. It covers opening settings and editing the server and user, following the
 * remote version config across pause and resume, sending the log report after a refused sync, and
 * the update dialog raised by a higher version code. Each test starts from TestUtil.freshInstall
 * and registers a company on the server before opening LoginActivity through openLogin. tearDown
 * stops the server and writes the version code node back.
 */
package br.com.evvania.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import br.com.evvania.R;
import br.com.evvania.SyncedCompany;
import br.com.evvania.TestUtil;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.view.ActPreferencias;
import br.com.evvania.view.login.LoginActivity;
import companyserver.CompanyServer;

/** Jobs 7-9: settings, the log report and the forced update, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginMenuTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own started
     * server, which tearDown stops.
     */
    private final CompanyServer server = CompanyServer.start();

    @Before
    public void setUp() throws Exception {
        TestUtil.freshInstall();
    }

    @After
    public void tearDown() {
        server.stop();
        // aNewerVersionCodeBlocksTheApp writes 83 to this node; writing 82 back after every test
        // keeps that value from reaching the next test that reads the node.
        FirebaseDatabase.getInstance().getReference("config/config_app_version_code").setValue(82);
    }

    private ActivityController<LoginActivity> openLogin() {
        // setup() takes the activity through create, start and resume. The await is then passed a
        // condition that is already true, so only what await does before checking it matters here.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TestUtil.await(() -> true);
        return login;
    }

    @Test
    public void settingsShowTheCompanyAndCopyServerAndUserToItsRow() throws Exception {
        ControleSistema empresa = SyncedCompany.registered(server);
        ActivityController<LoginActivity> login = openLogin();
        // The settings item starts ActPreferencias through an intent. Robolectric records started
        // activities without launching them, so the test builds the activity itself from the
        // recorded intent.
        shadowOf(login.get()).clickMenuItem(R.id.act_login_Settings);
        Intent intent = shadowOf(login.get()).getNextStartedActivity();
        ActPreferencias settings = Robolectric.buildActivity(ActPreferencias.class, intent).setup().get();
        assertEquals(SyncedCompany.SERIAL, settings.findPreference("pref_key_NUMERO_SERIAL").getSummary());
        assertEquals("Distribuidora Modelo", settings.findPreference("pref_key_NOME_EMPRESA").getSummary());
        // The summaries mirror the registered company: its serial, its name and the address the
        // test server listens on.
        assertEquals(server.address(), settings.findPreference("pref_key_servidor").getSummary());

        ((EditTextPreference) settings.findPreference("pref_key_servidor")).setText("127.0.0.1:9999");
        EditTextPreference codigo = (EditTextPreference) settings.findPreference("pref_key_cod_usuario");
        // The user code field takes only digits. After the two edits, the new server shows as its
        // summary, and both values are written to the company's ControleSistema row, read back by
        // its id.
        assertEquals(InputType.TYPE_CLASS_NUMBER, codigo.getEditText().getInputType());
        codigo.setText("2");
        TestUtil.await(() -> true);
        assertEquals("127.0.0.1:9999", settings.findPreference("pref_key_servidor").getSummary());
        ControleSistema row = ControleSistemaDao.getInstance(settings).getById(empresa.getIdControleSistema());
        assertEquals("127.0.0.1:9999", row.getIpServidor());
        assertEquals("2", row.getCodUsuario());
    }

    /** The remote config reaches the preferences while the login screen is resumed; a change made while another screen is on top waits for the next resume. */
    @Test
    public void remoteConfigIsFollowedOnlyWhileTheScreenIsResumed() throws Exception {
        SyncedCompany.registered(server);
        DatabaseReference versao = FirebaseDatabase.getInstance().getReference("config/config_app_version_name");
        versao.setValue("1.5.11");
        ActivityController<LoginActivity> login = openLogin();
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(login.get());
        assertEquals("1.5.11", preferencias.getString("pref_config_app_version_name", ""));

        // While paused, the screen must ignore the change to 1.5.12, so after an await the
        // preference still holds 1.5.11. Only the resume lets the new value arrive, and the last
        // await polls until it does.
        login.pause();
        versao.setValue("1.5.12");
        TestUtil.await(() -> true);
        assertEquals("1.5.11", preferencias.getString("pref_config_app_version_name", ""));
        login.resume();
        TestUtil.await(() -> preferencias.getString("pref_config_app_version_name", "").equals("1.5.12"));
    }

    @Test
    public void logReportSendsTheLogWrittenByTheApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SyncedCompany.registered(server);
        // Stopping the server after registering leaves the company pointed at an address that does
        // not answer, so the sync fails with the no-connection dialog.
        server.stop();
        ActivityController<LoginActivity> login = openLogin();
        // With the server down the sync refuses, and the app logs why.
        shadowOf(login.get()).clickMenuItem(R.id.act_login_sincronizar);
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals("Sem conexão com o servidor"));

        shadowOf(login.get()).clickMenuItem(R.id.act_login_log);
        Intent chooser = shadowOf(login.get()).getNextStartedActivity();
        // The report is a chooser wrapping a SEND_MULTIPLE intent. Its subject ends with the
        // server address, and the first of its two streams is log.txt, holding the refusal logged
        // by the sync above.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, report.getAction());
        assertTrue(report.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(server.address()));
        ArrayList<Uri> streams = report.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        File log = new File(streams.get(0).getPath());
        assertEquals("log.txt", log.getName());
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                .contains("sem conexão com o servidor"));
    }

    @Test
    public void aNewerVersionCodeBlocksTheApp() throws Exception {
        SyncedCompany.registered(server);
        FirebaseDatabase.getInstance().getReference("config/config_app_version_code").setValue(83);
        FirebaseDatabase.getInstance().getReference("config/config_app_version_name").setValue("1.6.0");
        ActivityController<LoginActivity> login = openLogin();
        // The values reach the preferences after the first check; the next resume shows the dialog.
        login.pause().resume();
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals("Nova versão disponível"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().startsWith("A versão 1.6.0 está disponível."));

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent loja = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        // The positive button opens the store page for this package. After a further pause and
        // resume the dialog is showing again, and its negative button finishes the login activity.
        assertEquals("market://details?id=" + login.get().getPackageName(), loja.getDataString());

        login.pause().resume();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(login.get().isFinishing());
    }
}
