package br.com.evvania.login;

import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.evvania.SyncedCompany;
import br.com.evvania.dao.ProdutoDao;
import companyserver.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final CompanyServer server = CompanyServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fullSyncFillsTheTables() throws Exception {
        SyncedCompany.sync(server);
        assertFalse(ProdutoDao.getInstance(RuntimeEnvironment.getApplication()).getAll().isEmpty());
    }
}
