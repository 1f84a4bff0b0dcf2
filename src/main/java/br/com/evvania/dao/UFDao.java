/*
 * Reads, updates and deletes the states (UF rows) of a company, scoped by idEmp, through a single
 * shared instance from getInstance. The list lookups return an empty list on error. The single
 * lookup returns null both when nothing matches and when the query fails. Update errors are only
 * printed, and the deletes return false on failure.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.UF;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UFDao extends GenericDao<UF> {

    private static UFDao INSTANCE;

    private UFDao(Context context) throws SQLException {
        super(context, UF.class);
    }

    /**
     * Synchronized lazy creation; Context arguments passed after the instance exists are ignored.
     */
    public static synchronized UFDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new UFDao(context);
        }
        return INSTANCE;
    }

    /**
     * SIGLA_UF is compared with LIKE, and siglaUf is passed unchanged as the pattern, so no
     * wildcards are added. Returns null both when no state matches, since queryForFirst gives
     * null, and when the query throws, so the new UF above is never returned.
     */
    public UF getUFSigla(String siglaUf, String idEmp) {
        UF mUF = new UF();

        try {
            QueryBuilder<UF, Integer> queryBuilder = dao.queryBuilder();
            Where<UF, Integer> where = queryBuilder.where();
            where.like("SIGLA_UF", siglaUf);
            where.and();
            where.eq("idEMP", idEmp);
            mUF = dao.queryForFirst(queryBuilder.prepare());

        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar SiglaUF");
            e.printStackTrace();
            return null;
        }
        return mUF;
    }

    /**
     * Returns every state of the company, or an empty list on error; getUFByIdEmp runs the same
     * query.
     */
    public List<UF> UfGetAllIdEmp(String idEmp) {
        List<UF> mUF = new ArrayList<>();

        try {
            QueryBuilder<UF, Integer> queryBuilder = dao.queryBuilder();
            Where<UF, Integer> where = queryBuilder.where();
            where.eq("idEMP", idEmp);

            mUF = dao.query(queryBuilder.prepare());
        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar objeto CondicaoPagamento");
            e.printStackTrace();
        }

        return mUF;
    }

    /**
     * Declares SQLException but catches every exception itself, so it returns an empty list on
     * failure instead of throwing.
     */
    public List<UF> getUFByIdEmp(String idEmp) throws SQLException {
        List<UF> mListUf = new ArrayList<>();
        try {
            QueryBuilder<UF, Integer> queryBuilder = dao.queryBuilder();
            Where<UF, Integer> where = queryBuilder.where();
            where.eq("idEMP", idEmp);

            mListUf = dao.query(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListUf;
    }

    public void UFUpdate(int idUF, UF uf, String idEmp) {
        try {
            UpdateBuilder<UF, Integer> updateBuilder = dao.updateBuilder();

            // Matching on both idUF and idEmp leaves other companies' rows untouched; only
            // SIGLA_UF and DESCRICAO are rewritten.
            updateBuilder.where().eq("idUF", idUF).and().eq("idEMP", idEmp);

            updateBuilder.updateColumnValue("SIGLA_UF", uf.getSiglaUf());
            updateBuilder.updateColumnValue("DESCRICAO", uf.getDescricao());

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every state of the company and returns true even when it had none.
     */
    public Boolean UFDeleteAllIdEmp(String idEmp) {
        try {
            DeleteBuilder<UF, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("idEMP", idEmp);
            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

    }

    /**
     * Every row of idEmp whose SIGLA_UF is not in the list codigo ("SP','RJ") is deleted. Returns true even when nothing is deleted.
     */
    public Boolean UfDeleteNotInCodigo(String codigo, String idEmp) {
        try {
            DeleteBuilder<UF, Integer> deleteBuilder = dao.deleteBuilder();
            Where<UF, Integer> where = deleteBuilder.where();
            where.notIn("SIGLA_UF", siglas(codigo));
            where.and();
            where.eq("idEMP", idEmp);

            // Building the statement string can itself throw; the catch below then returns false
            // before anything is deleted.
            Log.i("ApiInfo", "Delete Uf SQL: " + deleteBuilder.prepareStatementString());

            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }
}
