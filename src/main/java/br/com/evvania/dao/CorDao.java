/*
 * Finds, renames and deletes colour rows of one company through the inherited ORMLite dao,
 * matching every query on idEMP as well as its key. getInstance shares one instance. Failures are
 * printed and swallowed.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Cor;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class CorDao  extends GenericDao<Cor>
{
    /**
     * Set on the first getInstance call and kept; later Context arguments are ignored.
     */
    private static CorDao INSTANCE;

    private CorDao(Context context) throws SQLException
    {
        super (context, Cor.class);

    }

    public static synchronized CorDao getInstance (Context context) throws SQLException
    {
        if (INSTANCE == null)
        {
            INSTANCE = new CorDao (context);
        }

        return INSTANCE;
    }

    /**
     * Never returns null. A matching row is returned as is. A miss, where queryForFirst yields
     * null, and a thrown exception both fall through to a new empty Cor.
     */
    public Cor getCorByCodigo (int codigo, String idEMP)
    {

        try
        {
            QueryBuilder<Cor, Integer> corCodigo = dao.queryBuilder ();

            corCodigo.where ().eq ("CODIGO", codigo)
                    .and ().eq ("idEMP",idEMP);

            Cor cor = dao.queryForFirst (corCodigo.prepare ());
            if (cor != null)
            {
                return cor;
            }
        }
        catch (Exception e)
        {
            Log.i ("ApiInfo", "Erro ao recuperar objeto Marca");
            e.printStackTrace ();
        }

        return new Cor ();
    }

    /**
     * Copies only DESCRICAO_COR from cor onto the row with this idCOR and idEMP.
     */
    public void CorUpdate (int idCor, Cor cor,String idEmp)
    {

        try
        {

            UpdateBuilder<Cor, Integer> updateBuilder = this.dao.updateBuilder ();

            updateBuilder.where ().eq ("idCOR", idCor)
                    .and ().eq ("idEMP",idEmp);
            updateBuilder.updateColumnValue ("DESCRICAO_COR", cor.getDescricaoCor ());

            updateBuilder.update ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

    }

    /**
     * Deletes all of the company's colours; true means the statement ran without throwing.
     */
    public Boolean CorDeleteAllIdEmp(String idEmp)
    {
        try
        {
            DeleteBuilder<Cor, Integer> deleteBuilder = this.dao.deleteBuilder();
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
     * codigo is a comma list that codigos parses. A non-numeric entry throws inside the try, so
     * false is returned with nothing deleted.
     */
    public Boolean CorDeleteNotInCodigo(String codigo, String idEmp)
    {
        try
        {
            DeleteBuilder<Cor, Integer> DeleteBuilder = this.dao.deleteBuilder();
            // Keeps the rows whose CODIGO is in the list and deletes all others of this idEmp.
            DeleteBuilder.where().notIn("CODIGO",codigos(codigo)).and().eq("idEMP",idEmp);
            DeleteBuilder.delete();
            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }

}
