/*
 * Reads, updates and prunes SituacaoProducao rows for one idEMP through the inherited ORMLite dao,
 * using one instance shared through getInstance. Here CODIGO is matched as a String, and the
 * pruning delete builds its value list with siglas instead of codigos. Errors are caught and
 * printed, so the lookup falls back to a blank object and the deletes return false.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.SituacaoProducao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SituacaoProducaoDao extends GenericDao<SituacaoProducao> {
    private static SituacaoProducaoDao INSTANCE;

    private SituacaoProducaoDao(Context context) throws SQLException {
        super(context, SituacaoProducao.class);
    }

    public static synchronized SituacaoProducaoDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new SituacaoProducaoDao(context);
        }
        return INSTANCE;
    }

    public SituacaoProducao getSituacaoProducaoByCodigo(String codigo, String idEmp) {
        final List<SituacaoProducao> list = new ArrayList<>();
        SituacaoProducao situacaoProducao = new SituacaoProducao();
        try {
            QueryBuilder<SituacaoProducao, Integer> qb = dao.queryBuilder();
            qb.where().eq("CODIGO", codigo).
                    and()
                    .eq("idEMP", idEmp);

            list.addAll(dao.query(qb.prepare()));

            // Each match is reloaded by its id and overwrites the result, so the last match wins;
            // with no match the blank object built above is returned.
            for (int i = 0; i < list.size(); i++) {
                situacaoProducao = dao.queryForId(list.get(i).getIdSituacaoProducao());
            }

        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar objeto SituacaoProducao");
            e.printStackTrace();
        }
        return situacaoProducao;
    }

    public void SituacaoProducaoUpdate(int idSituacaoProducao, SituacaoProducao situacaoProducao, String idEmp) {
        try {
            UpdateBuilder<SituacaoProducao, Integer> updateBuilder = dao.updateBuilder();
            // The row must match both id_SITUACAOPRODUCAO and idEMP, and only DESCRICAO is
            // changed.
            updateBuilder.where()
                    .eq("id_SITUACAOPRODUCAO", idSituacaoProducao)
                    .and()
                    .eq("idEMP", idEmp);

            updateBuilder.updateColumnValue("DESCRICAO", situacaoProducao.getDescricao());

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean SituacaoProducaoDeleteAllIdEmp(String idEmp) {
        try {
            DeleteBuilder<SituacaoProducao, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("idEMP", idEmp);
            // A true result means the delete ran, not that any rows existed.
            deleteBuilder.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Boolean SituacaoProducaoDeleteNotInCodigo(String codigos, String idEmp) {
        try {
            DeleteBuilder<SituacaoProducao, Integer> deleteBuilder = dao.deleteBuilder();
            // Within this idEMP, only rows whose CODIGO is among the values produced by
            // siglas(codigos) survive.
            deleteBuilder.where()
                    .notIn("CODIGO", siglas(codigos))
                    .and()
                    .eq("idEMP", idEmp);
            deleteBuilder.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
