/*
 * Tests the company registration screen. fill types values into its four fields and taps the
 * register button, then the tests read the stored row through ControleSistemaDao or the fields'
 * error texts. setUp resets the app to a fresh install before each test, so no earlier company
 * counts.
 */
package br.com.evvania.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.evvania.R;
import br.com.evvania.TestUtil;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;

@RunWith(RobolectricTestRunner.class)
public class ActCadastroEmpresaTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.freshInstall();
    }

    private ActCadastroEmpresa fill(String nome, String cnpj, String servidor, String codUsuario) {
        ActCadastroEmpresa act = Robolectric.buildActivity(ActCadastroEmpresa.class).setup().get();
        ((TextView) act.findViewById(R.id.txtNomeEmpresa)).setText(nome);
        ((TextView) act.findViewById(R.id.txtCgcEmpresa)).setText(cnpj);
        ((TextView) act.findViewById(R.id.txtServidor)).setText(servidor);
        ((TextView) act.findViewById(R.id.txtCodUsuario)).setText(codUsuario);
        act.findViewById(R.id.btnCadastrarEmpresa).performClick();
        return act;
    }

    @Test
    public void validCompanyIsSavedAndDuplicateCnpjRefused() throws Exception {
        // An activity is built only to obtain the application context for the dao.
        ControleSistemaDao dao = ControleSistemaDao.getInstance(
                Robolectric.buildActivity(ActCadastroEmpresa.class).get().getApplicationContext());
        fill("Empresa A", "11.222.333/0001-81", "127.0.0.1:8080", "1");
        // Saving happens asynchronously, and the CNPJ is stored without punctuation:
        // "11.222.333/0001-81" is found as "11222333000181".
        TestUtil.await(() -> dao.getControleSistemaByCNPJ("11222333000181").getIdControleSistema() > 0);
        ControleSistema saved = dao.getControleSistemaByCNPJ("11222333000181");
        assertEquals("Empresa A", saved.getNomeEmpresa());
        assertEquals("127.0.0.1:8080", saved.getIpServidor());
        assertEquals("1", saved.getCodUsuario());

        // The same CNPJ typed without punctuation is still refused, and the table keeps its one
        // row.
        ActCadastroEmpresa again = fill("Empresa B", "11222333000181", "127.0.0.1:8080", "1");
        assertEquals("CNPJ já cadastrado!", ((TextView) again.findViewById(R.id.txtCgcEmpresa)).getError().toString());
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void invalidFieldsShowTheirErrorsAndSaveNothing() throws Exception {
        // The check digit 82 instead of 81 makes the CNPJ invalid, and user code "0" is refused.
        ActCadastroEmpresa act = fill("", "11.222.333/0001-82", "", "0");
        assertNotNull(((TextView) act.findViewById(R.id.txtNomeEmpresa)).getError());
        assertEquals("Informe um CNPJ válido", ((TextView) act.findViewById(R.id.txtCgcEmpresa)).getError().toString());
        assertNotNull(((TextView) act.findViewById(R.id.txtServidor)).getError());
        assertEquals("Código de usuário inválido!", ((TextView) act.findViewById(R.id.txtCodUsuario)).getError().toString());
        // Lets any pending work run before checking that nothing was stored.
        TestUtil.await(() -> true);
        assertTrue(ControleSistemaDao.getInstance(act).getAll().isEmpty());
    }
}
