/*
 * Finds, updates and deletes units of measure per company through the inherited ORMLite dao.
 * Lookups and the pruning delete go by the text SIGLA_MEDIDA instead of a numeric code.
 * getInstance shares one instance. Failures are printed and swallowed.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Medida;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MedidaDao extends GenericDao<Medida>
{
    /**
     * Set on the first getInstance call and kept; later Context arguments are ignored.
     */
    private static MedidaDao INSTANCE;

    private MedidaDao(Context context) throws SQLException
    {
        super (context, Medida.class);

    }

    public static synchronized MedidaDao getInstance (Context context) throws SQLException
    {
        if (INSTANCE == null)
        {
            INSTANCE = new MedidaDao (context);
        }

        return INSTANCE;
    }

    /**
     * queryForFirst gives null when no unit has this sigla for idEmp, so null is returned then.
     * The new Medida is returned only when the query throws.
     */
    public Medida getMedidaBySigla (String siglaMedida,String idEmp)
    {
        List<Medida> medidaIdMedida = new ArrayList<> ();
        Medida medida = new Medida ();

        try
        {
            QueryBuilder<Medida, Integer> MedidaSigla = dao.queryBuilder ();

            MedidaSigla.where ().eq ("SIGLA_MEDIDA", siglaMedida).and ().eq ("idEMP",idEmp);

            medida = dao.queryForFirst (MedidaSigla.prepare ());
        }
        catch (Exception e)
        {
            Log.i ("ApiInfo", "Erro ao recuperar objeto Medida");
            e.printStackTrace ();
        }

        return medida;
    }

    /**
     * Copies SIGLA_MEDIDA, DESCRICAO, FRACIONADO and FATOR_CONVERSAO onto the row with this
     * idMEDIDA and idEMP, so the sigla itself can change here.
     */
    public void MedidaUpdate (int id, Medida medida,String idEmp)
    {

        try
        {

            UpdateBuilder<Medida, Integer> updateBuilder = this.dao.updateBuilder ();


            updateBuilder.where ().eq ("idMEDIDA", id).and ().eq ("idEMP",idEmp);
            updateBuilder.updateColumnValue ("SIGLA_MEDIDA", medida.getSiglaMedida ());
            updateBuilder.updateColumnValue ("DESCRICAO", medida.getDescricao ());
            updateBuilder.updateColumnValue ("FRACIONADO", medida.getFracionado ());
            updateBuilder.updateColumnValue ("FATOR_CONVERSAO", medida.getFatorConversao ());

            updateBuilder.update ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

    }

    /**
     * true only means the delete ran without throwing.
     */
    public Boolean MedidaDeleteAllIdEmp(String idEmp)
    {
        try
        {
            DeleteBuilder<Medida, Integer> deleteBuilder = this.dao.deleteBuilder();
            deleteBuilder.where().eq("idEMP",idEmp);
            deleteBuilder.delete();
            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches on SIGLA_MEDIDA, not CODIGO. Every unit of idEmp whose sigla is not in the list
     * siglamedida ("UN','CX") is deleted, and true is returned even if none were.
     */
    public Boolean MedidaDeleteNotInCodigo (String siglamedida, String idEmp)
    {
        try
        {
            DeleteBuilder<Medida, Integer> DeleteBuilder = this.dao.deleteBuilder();
            // Each sigla becomes its own bound parameter, with doubled inner quotes turned back
            // into one. Siglas are compared as given, without trimming.
            DeleteBuilder.where().notIn("SIGLA_MEDIDA", siglas(siglamedida)).and().eq("idEMP",idEmp);
            DeleteBuilder.delete();
            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }


}
