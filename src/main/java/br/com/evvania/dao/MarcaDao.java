/*
 * Finds, renames and deletes brand rows per company through the inherited ORMLite dao, matching
 * every query on idEMP along with its key. getInstance shares one instance. Errors are printed and
 * swallowed.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Marca;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class MarcaDao extends GenericDao<Marca>
{
    /**
     * Set on the first getInstance call and never replaced; later Context arguments are ignored.
     */
    private static MarcaDao INSTANCE;

    private MarcaDao(Context context)
    {
        super (context, Marca.class);

    }

    public static synchronized MarcaDao getInstance (Context context) throws SQLException
    {
        if (INSTANCE == null)
        {
            INSTANCE = new MarcaDao (context);
        }

        return INSTANCE;
    }

    /**
     * On a miss queryForFirst returns null, which replaces the new Marca, so callers get null
     * then. The empty Marca is returned only when the query throws.
     */
    public Marca getMarcaByCodigo (int codigo,String idEmp)
    {
        Marca marca = new Marca ();

        try
        {
            QueryBuilder<Marca, Integer> marcaCodigo = dao.queryBuilder ();

            marcaCodigo.where ().eq ("CODIGO", codigo)
                    .and ().eq ("idEMP",idEmp);

            marca = dao.queryForFirst (marcaCodigo.prepare ());
        }
        catch (Exception e)
        {
            Log.i ("ApiInfo", "Erro ao recuperar objeto Marca");
            e.printStackTrace ();
        }

        return marca;
    }

    /**
     * Copies only NOME_MARCA onto the row with this idMARCA and idEMP.
     */
    public void MarcaUpdate (int idMarca, Marca marca,String idEmp)
    {

        try
        {

            UpdateBuilder<Marca, Integer> updateBuilder = this.dao.updateBuilder ();

            updateBuilder.where ().eq ("idMARCA", idMarca).and ().eq ("idEMP",idEmp);
            updateBuilder.updateColumnValue ("NOME_MARCA", marca.getNomeMarca ());

            updateBuilder.update ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

    }

    /**
     * true means the delete ran without throwing, even if the company had no brands.
     */
    public Boolean MarcaDeleteAllIdEmp(String idEmp)
    {
        try
        {
            DeleteBuilder<Marca, Integer> deleteBuilder = this.dao.deleteBuilder();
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
     * codigos parses codigo; a non-numeric entry throws inside the try and returns false.
     */
    public Boolean MarcaDeleteNotInCodigo(String codigo, String idEmp)
    {
        try
        {
            DeleteBuilder<Marca, Integer> DeleteBuilder = this.dao.deleteBuilder();
            // Deletes every brand of this idEmp whose CODIGO is not in the list.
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
