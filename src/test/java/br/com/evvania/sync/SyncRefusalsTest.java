/*
 * Checks that the company server's refusals change nothing on the phone. Three tests each break
 * one thing the login menu's sync checks (the user code, the device id or the web-service version)
 * and compare the message of the dialog it ends on. syncRefused() drives the menu item, the
 * confirmation and the final dialog, then asserts that no products, UFs or users were stored and
 * that the sync dates were not written. The fourth test posts hand-built sale bodies through
 * VendaREST to show that a wrong hash or item count stores nothing. Each test gets its own server,
 * which is stopped after it.
 */
package br.com.evvania.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import br.com.evvania.R;
import br.com.evvania.SyncedCompany;
import br.com.evvania.TestUtil;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.apiResponse.ResultEnvio;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.json.ValidacaoVenda;
import br.com.evvania.models.json.VendaItemJson;
import br.com.evvania.models.json.VendaJson;
import br.com.evvania.rest.VendaREST;
import br.com.evvania.tasks.TaskSincVenda;
import br.com.evvania.view.login.LoginActivity;
import companyserver.CompanyServer;

/** The server's refusals: the login menu's sync stops at SyncGetInfo, and a tampered sale is not stored. */
@RunWith(RobolectricTestRunner.class)
public class SyncRefusalsTest {
    /**
     * No test reseeds the server, so a single final field is enough.
     */
    private final CompanyServer server = CompanyServer.start();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs "sincronizar" from the login menu and returns the message of the dialog SyncGetInfo ends with. */
    private String syncRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestUtil.await(() -> true);
        shadowOf(login).clickMenuItem(R.id.act_login_sincronizar);
        SyncedCompany.clickPositive("Deseja fazer a sincronização?");
        // The sync ends on a dialog titled "Atenção", and its message is the server's refusal.
        TestUtil.await(() -> SyncedCompany.lastDialogTitle().equals("Atenção"));
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // Each table a successful sync would fill is still empty.
        assertTrue(ProdutoDao.getInstance(app).getAll().isEmpty());
        assertTrue(UFDao.getInstance(app).getAll().isEmpty());
        assertTrue(UsuarioDao.getInstance(app).getAll().isEmpty());
        // The last-sync date is still empty in the database, and the preference still holds
        // 01-01-1889, so no sync date was recorded.
        assertEquals("", ControleSistemaDao.getInstance(app).getFirst().getDataUltimaSincronizacao());
        assertEquals("01-01-1889", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_key_DATA_ULTIMA_SINC", ""));
        return message;
    }

    @Test
    public void unknownUserCodeIsRefused() throws Exception {
        // Starts from a registered company, then stores a user code that the server answers as not
        // valid.
        ControleSistema empresa = SyncedCompany.registered(server);
        empresa.setCodUsuario("99");
        ControleSistemaDao.getInstance(app).update(empresa);
        assertEquals("Código de usuário informado no aparelho não é um usuário válido.", syncRefused());
    }

    @Test
    public void unregisteredDeviceIsRefused() throws Exception {
        SyncedCompany.registered(server);
        // Replaces the device id the app reports with one that the server answers as not
        // registered.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000aaaa1111bbbb");
        assertEquals("Aperelho não registrado.", syncRefused());
    }

    @Test
    public void otherWebServiceVersionIsRefused() throws Exception {
        SyncedCompany.registered(server);
        // The remote config now names a web-service version that the server does not match, and
        // the refusal message quotes that version.
        FirebaseDatabase.getInstance().getReference("config/config_ws_version_name").setValue("2.0.0");
        assertTrue(syncRefused().endsWith("solicite a atualização do WebService para a versão 2.0.0"));
    }

    @Test
    public void saleWithWrongHashOrItemCountIsNotStored() throws Exception {
        VendaItemJson item = new VendaItemJson();
        item.setSequencia("1");
        item.setProduto(1);
        item.setQuant(2.0);
        VendaJson venda = new VendaJson();
        venda.setCliente(101);
        venda.setItens(Collections.singletonList(item));
        // A count of 1 matches the single item; the count of 2 set below is the mismatch.
        venda.setValidacao(new ValidacaoVenda(1));
        String json = new Gson().toJson(venda);
        // The hash of the untouched body; it is reused for the tampered body so that only the hash
        // check can fail.
        String hash = TaskSincVenda.makeSHA1Hash(json);
        int before = server.sales().size();

        // The client is changed after hashing, so the body no longer matches its hash.
        assertEquals("RESULT_ERROR", send(json.replace("\"CLIENTE\":101", "\"CLIENTE\":102"), hash));
        venda.setValidacao(new ValidacaoVenda(2));
        String wrongCount = new Gson().toJson(venda);
        // This body is rehashed, so only the item count is wrong.
        assertEquals("RESULT_ERROR", send(wrongCount, TaskSincVenda.makeSHA1Hash(wrongCount)));
        // Neither refused sale was stored by the server.
        assertEquals(before, server.sales().size());

        // The untouched body with its own hash is taken, so the two refusals were the hash's and the count's.
        assertEquals("RESULT_OK", send(json, hash));
        assertEquals(before + 1, server.sales().size());
    }

    private String send(String json, String hash) throws Exception {
        // The reply is an array whose first element is the HTTP status and whose second is the
        // body; a refusal still arrives with status 200, and the outcome is in the body.
        String[] resposta = new VendaREST().postVenda(json, hash, server.address(), 1);
        assertEquals("200", resposta[0]);
        // The body is parsed into ResultEnvio, and its sale result is RESULT_OK or RESULT_ERROR.
        return new Gson().fromJson(JsonParser.parseString(resposta[1]), ResultEnvio.class).getResultVenda().getResult();
    }
}
