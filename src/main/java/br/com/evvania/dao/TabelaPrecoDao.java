/*
 * Reads, updates and prunes TabelaPreco rows through the inherited ORMLite dao, with every query
 * limited to one idEMP and one instance shared through getInstance. Lookups return null, an empty
 * object or an empty list rather than throwing. The pruning delete logs its SQL before it runs.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.TabelaPreco;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TabelaPrecoDao extends GenericDao<TabelaPreco> {
    private static TabelaPrecoDao INSTANCE;

    private TabelaPrecoDao(Context context) throws SQLException {
        super(context, TabelaPreco.class);
    }

    public static synchronized TabelaPrecoDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new TabelaPrecoDao(context);
        }
        return INSTANCE;
    }

    public TabelaPreco getTabelaPrecoByCodigo(int codigo, String idEmp) {
        TabelaPreco tabelaPreco = new TabelaPreco();
        try {
            QueryBuilder<TabelaPreco, Integer> qb = dao.queryBuilder();
            qb.where().eq("CODIGO", codigo).and().eq("idEMP", idEmp);

            //Seleciona apenas uma tabela de preco pelo codigo
            tabelaPreco = dao.queryForFirst(qb.prepare());
        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar objeto Marca");
            e.printStackTrace();
        }
        // queryForFirst gives null when no row matches, and that null replaces the blank object;
        // the blank TabelaPreco is returned only when the query throws.
        return tabelaPreco;
    }

    public List<TabelaPreco> getTabelaPrecoByIdEmp(String idEmp) {
        List<TabelaPreco> list = new ArrayList<>();
        try {
            QueryBuilder<TabelaPreco, Integer> qb = dao.queryBuilder();
            qb.where().eq("idEMP", idEmp);
            // Sorted by NOME_TABELA in ascending order.
            qb.orderBy("NOME_TABELA", true);
            list = dao.query(qb.prepare());
        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar objeto Tabela preco");
            e.printStackTrace();
        }
        return list;
    }

    public void TabelaPrecoUpdate(int id_tabela_preco, TabelaPreco tabelaPreco, String idEmp) {
        try {
            UpdateBuilder<TabelaPreco, Integer> updateBuilder = dao.updateBuilder();
            // Both the id and idEMP must match. CODIGO is rewritten along with the name, so a
            // changed code in tabelaPreco takes effect here.
            updateBuilder.where().eq("idTABELA_PRECO", id_tabela_preco)
                    .and().eq("idEMP", idEmp);

            updateBuilder.updateColumnValue("CODIGO", tabelaPreco.getCodigo());
            updateBuilder.updateColumnValue("NOME_TABELA", tabelaPreco.getNomeTabela());

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean TabelaPrecoDeleteAllIdEmp(String idEmp) {
        try {
            DeleteBuilder<TabelaPreco, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("idEMP", idEmp);
            // A true result means the delete ran, whether or not any rows were removed.
            deleteBuilder.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Boolean TabelaPrecoDeleteNotInCodigo(String codigos, String idEmp) {
        try {
            DeleteBuilder<TabelaPreco, Integer> deleteBuilder = dao.deleteBuilder();
            // Deletes this idEMP's tables whose CODIGO is not among the values produced by
            // codigos(codigos).
            deleteBuilder.where()
                    .notIn("CODIGO", codigos(codigos))
                    .and().eq("idEMP", idEmp);

            // The SQL is logged at INFO before the delete, so it shows even if the delete then
            // fails.
            Log.i("ApiInfo", "TabelaPrecoDeleteNotInCodigo: " + deleteBuilder.prepareStatementString());
            deleteBuilder.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
