/*
 * Looks up, updates and deletes the sale types (TIPO_VENDA rows) of a company, scoped by idEmp,
 * through one shared instance from getInstance. Each method catches its own exceptions: the lookup
 * falls back to an empty TipoVenda, and the deletes report failure as false.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.TipoVenda;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TipoVendaDao extends GenericDao<TipoVenda> {

    private static TipoVendaDao INSTANCE;

    private TipoVendaDao(Context context) throws SQLException {
        super(context, TipoVenda.class);
    }

    /**
     * Synchronized lazy creation; only the first caller's Context is used.
     */
    public static synchronized TipoVendaDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new TipoVendaDao(context);
        }
        return INSTANCE;
    }

    /**
     * Returns an empty TipoVenda, not null, when the company has no sale type with that sigla.
     * Each match is read again by its id, costing one extra query per match.
     */
    public TipoVenda getTipoVendaBySiglaTipo(String siglaTipo, String idEmp) {
        List<TipoVenda> mListTipoVenda = new ArrayList<>();
        TipoVenda mTipoVenda = new TipoVenda();

        try {
            QueryBuilder<TipoVenda, Integer> queryBuilder = dao.queryBuilder();
            Where<TipoVenda, Integer> where = queryBuilder.where();
            where.eq("SIGLA_TIPO", siglaTipo);
            where.and();
            where.eq("idEMP", idEmp);
            mListTipoVenda = dao.query(queryBuilder.prepare());

            // Fica com o último registro encontrado
            for (int i = 0; i < mListTipoVenda.size(); i++) {
                mTipoVenda = dao.queryForId(mListTipoVenda.get(i).getIdTipoVenda());
            }

            return mTipoVenda;
        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar objeto SIGLA_TIPO");
            e.printStackTrace();
        }
        return mTipoVenda;
    }

    public void TipoVendaUpdate(int idTipoVenda, TipoVenda tipoVenda, String idEmp) {
        try {
            UpdateBuilder<TipoVenda, Integer> updateBuilder = dao.updateBuilder();

            // Both the id and idEmp must match, so an id belonging to another company changes
            // nothing and raises no error.
            updateBuilder.where().eq("idTIPO_VENDA", idTipoVenda).and().eq("idEMP", idEmp);

            updateBuilder.updateColumnValue("SIGLA_TIPO", tipoVenda.getSiglaTipo());
            updateBuilder.updateColumnValue("DESCRICAO_TIPO", tipoVenda.getDescricaoTipo());
            updateBuilder.updateColumnValue("ADMINISTRADOR", tipoVenda.getAdministrador());

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean TipoVendaDeleteAllIdEmp(String idEmp) {
        try {
            DeleteBuilder<TipoVenda, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("idEMP", idEmp);
            // Returns true whether or not any row was deleted, and false only when the delete
            // throws.
            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Every sale type of idEmp whose SIGLA_TIPO is not in the list codigo ("DIR','BON") is
     * deleted.
     */
    public Boolean TipoVendaDeleteNotInCodigo(String codigo, String idEmp) {
        try {
            DeleteBuilder<TipoVenda, Integer> deleteBuilder = dao.deleteBuilder();
            Where<TipoVenda, Integer> where = deleteBuilder.where();
            where.notIn("SIGLA_TIPO", siglas(codigo));
            where.and();
            where.eq("idEMP", idEmp);
            // Deleting zero rows still returns true; false comes only from an exception while
            // building the list or running the delete.
            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }
}
