/*
 * Reads, updates and deletes Cidade rows through the ORMLite dao inherited from GenericDao. Every
 * query except the UF lookup also filters on idEMP, which keeps each company's cities apart. The
 * class hands out one shared instance from getInstance. The methods print and swallow their
 * failures, so callers get an empty list, an empty or null Cidade, nothing, or false instead of an
 * exception.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.Cidade;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CidadeDao extends GenericDao<Cidade>
{
    /**
     * Set on the first getInstance call and never replaced; later calls ignore their Context
     * argument.
     */
    private static CidadeDao INSTANCE;

    private CidadeDao (Context context) throws SQLException
    {
        super (context, Cidade.class);

    }

    public static synchronized CidadeDao getInstance (Context context) throws SQLException
    {
        if (INSTANCE == null)
        {
            INSTANCE = new CidadeDao (context);
        }

        return INSTANCE;
    }

    /**
     * Matches UF exactly and does not filter on idEMP, so cities of every company with that UF
     * come back. If the query fails, the empty list made up front is returned.
     */
    public List<Cidade> getCidadeByFiltroUF (int UF) throws SQLException
    {
        List<Cidade> lista = new ArrayList<>();

        try
        {
            QueryBuilder<Cidade, Integer> queryBuilder = dao.queryBuilder ();

            queryBuilder.where ()
                    .eq ("UF", UF);

            lista = dao.query (queryBuilder.prepare ());
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return lista;

    }

    /**
     * nome goes to SQL LIKE as given, so any % wildcard must already be in nome; without one it
     * acts like an equality test. When several rows match, the loop leaves the last one in cidade.
     * With no match, the new empty Cidade is returned.
     */
    public Cidade getCidadeByWithNomeAndUf (String nome, int UF, String idEmp)
    {
        List<Cidade> lstCidades = new ArrayList<> ();
        Cidade cidade = new Cidade ();

        try
        {
            QueryBuilder<Cidade, Integer> queryBuilder = dao.queryBuilder ();

            queryBuilder.where ()
                    .like ("NOME", nome)
                    .and ()
                    .eq ("UF", UF)
                    .and ()
                    .eq ("idEMP", idEmp);

            lstCidades = dao.query (queryBuilder.prepare ());

            for (int i = 0; i < lstCidades.size (); i++)
            {
                cidade = lstCidades.get (i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return cidade;
    }

    /**
     * Writes only CODIGO, NOME and UF from cidade onto the row with this idCIDADE and idEMP. No
     * row changes when that pair matches nothing.
     */
    public void CidadeUpdate (int id, Cidade cidade, String idEmp)
    {

        try
        {

            UpdateBuilder<Cidade, Integer> updateBuilder = this.dao.updateBuilder ();


            updateBuilder.where ().eq ("idCIDADE", id).and ().eq ("idEMP", idEmp);
            updateBuilder.updateColumnValue ("CODIGO", cidade.getCodigo ());
            updateBuilder.updateColumnValue ("NOME", cidade.getNome ());
            updateBuilder.updateColumnValue ("UF", cidade.getUf ());

            updateBuilder.update ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

    }

    /**
     * Removes every city of the company; true means the delete ran without throwing, not that any
     * row existed.
     */
    public Boolean CidadeDeleteAllIdEmp (String idEmp)
    {

        try
        {
            DeleteBuilder<Cidade, Integer> deleteBuilder = this.dao.deleteBuilder ();
            deleteBuilder.where ().eq ("idEMP", idEmp);
            deleteBuilder.delete ();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            return false;
        }

    }

    /**
     * queryForFirst gives null when no row has this CODIGO and idEMP, so null is returned then.
     * The new Cidade made up front is returned only when the query throws.
     */
    public Cidade getCidadeByCodigo (int codigo, String idEmp)
    {
        Cidade cidade = new Cidade ();

        try
        {
            QueryBuilder<Cidade, Integer> clienteEnderecoCodigo = dao.queryBuilder ();

            clienteEnderecoCodigo.where ().eq ("CODIGO", codigo)
                    .and ()
                    .eq ("idEMP", idEmp);

            cidade = dao.queryForFirst (clienteEnderecoCodigo.prepare ());
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return cidade;
    }

    /**
     * codigo is a comma list such as "3,7,12" that codigos parses. A non-numeric entry makes
     * Integer.valueOf throw, which is caught here and returns false with nothing deleted.
     */
    public Boolean CidadeDeleteNotInCodigo (String codigo, String idEmp)
    {
        try
        {
            DeleteBuilder<Cidade, Integer> DeleteBuilder = this.dao.deleteBuilder ();
            // Every row of this idEmp whose CODIGO is not in the list is deleted. True is returned
            // even when nothing was deleted.
            DeleteBuilder.where ().notIn ("CODIGO", codigos (codigo)).and ().eq ("idEMP", idEmp);
            DeleteBuilder.delete ();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            return false;
        }

    }

}
