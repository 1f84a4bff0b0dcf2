package br.com.evvania;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.view.login.LoginActivity;
import companyserver.CompanyServer;

/**
 * The state a sales rep starts a working day in: the company registered against the server
 * replacement, the device registered there, and the full sync run from the login screen's menu.
 */
public final class SyncedCompany {

    /** The device id the server's data registers for user 1. */
    public static final String SERIAL = "3f9c2a7be41d5068";
    public static final String CNPJ = "12345678000195";

    private SyncedCompany() {
    }

    /** A fresh install with the company registered, the device id and the Firebase config set as the console would. */
    public static ControleSistema registered(CompanyServer server) throws Exception {
        TestUtil.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, SERIAL);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirebaseDatabase firebase = FirebaseDatabase.getInstance();
        firebase.getReference("config/config_app_version_code").setValue(82);
        firebase.getReference("config/config_ws_version_name").setValue("1.0.0");
        ControleSistema empresa = new ControleSistema();
        empresa.setNomeEmpresa("Distribuidora Modelo");
        empresa.setCnpj(CNPJ);
        empresa.setIpServidor(server.address());
        empresa.setCodUsuario("1");
        ControleSistemaDao.getInstance(app).insert(empresa);
        return empresa;
    }

    /** Opens the login screen and runs "sincronizar" from its menu until the sync reports its end. */
    public static ActivityController<LoginActivity> sync(CompanyServer server) throws Exception {
        registered(server);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TestUtil.await(() -> true);
        syncFromMenu(login);
        return login;
    }

    /** Runs "sincronizar" from the login screen's menu until the sync reports its end; fails unless it completed. */
    public static void syncFromMenu(ActivityController<LoginActivity> login) {
        shadowOf(login.get()).clickMenuItem(R.id.act_login_sincronizar);
        clickPositive("Deseja fazer a sincronização?");
        TestUtil.await(() -> lastDialogTitle().equals("Sincronização completa")
                || lastDialogTitle().equals("Atenção"));
        if (!lastDialogTitle().equals("Sincronização completa")) {
            throw new AssertionError("sync failed: " + lastDialogTitle());
        }
    }

    /** The server replacement's default data, to change before a server starts on it. */
    public static JsonObject defaultData() throws Exception {
        return JsonParser.parseString(Files.readString(Paths.get(CompanyServer.ARQUIVO_PADRAO),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A server replacement started on a copy of the given data, in a file dropped at exit. */
    public static CompanyServer serverOn(JsonObject dados) throws Exception {
        Path arquivo = Files.createTempFile("company-data", ".json");
        arquivo.toFile().deleteOnExit();
        Files.writeString(arquivo, dados.toString(), StandardCharsets.UTF_8);
        return CompanyServer.start(arquivo);
    }

    /**
     * After sync: a second company, served by its own server from a copy of the data whose user has
     * rep 20 (MARIA SOUZA), chosen from the login menu and synced. The caller stops that server.
     */
    public static CompanyServer syncSecondCompany(ActivityController<LoginActivity> login) throws Exception {
        JsonObject dados = defaultData();
        dados.getAsJsonArray("USUARIO").get(0).getAsJsonObject().addProperty("_VENDEDOR", 20);
        CompanyServer server = serverOn(dados);
        ControleSistema outra = new ControleSistema();
        outra.setNomeEmpresa("Outra Distribuidora");
        outra.setCnpj("11222333000181");
        outra.setIpServidor(server.address());
        outra.setCodUsuario("1");
        ControleSistemaDao.getInstance(RuntimeEnvironment.getApplication()).insert(outra);
        shadowOf(login.get()).clickMenuItem(R.id.act_login_trocar_empresa);
        pick("Selecione a empresa representada", "Outra Distribuidora");
        syncFromMenu(login);
        return server;
    }

    public static void clickPositive(String title) {
        TestUtil.await(() -> lastDialogTitle().equals(title));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestUtil.await(() -> true);
    }

    /** Taps an entry of the newest list dialog, once the dialog with that title shows. */
    public static void pick(String title, String item) {
        TestUtil.await(() -> lastDialogTitle().equals(title));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        for (View row : TestUtil.rows(dialog.getRecyclerView())) {
            if (TestUtil.find(row, TextView.class).getText().toString().equals(item)) {
                row.performClick();
            }
        }
        TestUtil.await(() -> true);
    }

    /** Title of the newest dialog, MaterialDialog or AlertDialog ("" when none). */
    public static String lastDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog) {
            CharSequence title = ((MaterialDialog) dialog).getTitleView().getText();
            return title == null ? "" : title.toString();
        }
        if (dialog != null) {
            CharSequence title = shadowOf(dialog).getTitle();
            return title == null ? "" : title.toString();
        }
        return "";
    }
}
