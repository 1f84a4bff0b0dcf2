/*
 * Looks up, updates and deletes payment-condition rows through the inherited ORMLite dao. Every
 * query, update and delete here is scoped to one idEMP. getInstance hands out one shared instance.
 * Failures are logged under the ApiInfo tag, printed and swallowed, so callers get an empty object
 * or list, nothing, or false.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.CondicaoPagamento;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CondicaoPagamentoDao extends GenericDao<CondicaoPagamento>
{
    /**
     * Set on the first getInstance call and kept; the Context given on later calls is ignored.
     */
    private static CondicaoPagamentoDao INSTANCE;

    private CondicaoPagamentoDao(Context context) throws SQLException
    {
        super (context, CondicaoPagamento.class);

    }

    public static synchronized CondicaoPagamentoDao getInstance (Context context) throws SQLException
    {
        if (INSTANCE == null)
        {
            INSTANCE = new CondicaoPagamentoDao (context);
        }

        return INSTANCE;
    }

    /**
     * Finds the rows with this CODIGO and idEMP, then re-reads each one by primary key with
     * queryForId; the loop keeps the last one. With no match, or when the first query throws, the
     * new empty CondicaoPagamento is returned. If a queryForId throws partway, the condition read
     * before it is returned.
     */
    public CondicaoPagamento getCondicaoByCodigo (int codigo, String idEmp)
    {
        List<CondicaoPagamento> lstCond = new ArrayList<> ();
        CondicaoPagamento condicao = new CondicaoPagamento ();

        try
        {
            QueryBuilder<CondicaoPagamento, Integer> queryBuilder = dao.queryBuilder ();

            queryBuilder.where ().eq ("CODIGO", codigo).and ().eq ("idEMP", idEmp);

            lstCond = dao.query (queryBuilder.prepare ());

            for (int i = 0; i < lstCond.size (); i++)
            {
                condicao = dao.queryForId (lstCond.get (i).getIdCondicaoPagamento ());
            }
        }
        catch (Exception e)
        {
            Log.i ("ApiInfo", "Erro ao recuperar objeto CondicaoPagamento");
            e.printStackTrace ();
        }

        return condicao;
    }

    /**
     * DESCRICAO must equal descricao exactly. An empty list comes back on no match or failure.
     */
    public List<CondicaoPagamento> getCondicaoByDescricao (String descricao, String idEmp)
    {
        List<CondicaoPagamento> lstCond = new ArrayList<> ();

        try
        {
            QueryBuilder<CondicaoPagamento, Integer> queryBuilder = dao.queryBuilder ();

            queryBuilder.where ().eq ("DESCRICAO", descricao).and ().eq ("idEMP", idEmp);

            lstCond = dao.query (queryBuilder.prepare ());

        }
        catch (Exception e)
        {
            Log.i ("ApiInfo", "Erro ao recuperar objeto CondicaoPagamento");
            e.printStackTrace ();
        }

        return lstCond;
    }

    /**
     * Returns all of the company's conditions sorted by DESCRICAO ascending. The orderBy must come
     * before prepare, because the prepared query is fixed at that point.
     */
    public List<CondicaoPagamento> getCondicaoByIdEmp (String idEmp)
    {
        List<CondicaoPagamento> lstCond = new ArrayList<> ();

        try
        {
            QueryBuilder<CondicaoPagamento, Integer> queryBuilder = dao.queryBuilder ();

            queryBuilder.where ().eq ("idEMP", idEmp);
            queryBuilder.orderBy ("DESCRICAO", true);
            lstCond = dao.query (queryBuilder.prepare ());

        }
        catch (Exception e)
        {
            Log.i ("ApiInfo", "Erro ao recuperar objeto CondicaoPagamento");
            e.printStackTrace ();
        }

        return lstCond;
    }

    /**
     * Copies DESCRICAO, AVISTA, ENVIAR_PRECO_A_VISTA and PRAZO_MEDIO from condicaoNovo onto the
     * row with this idCONDICAO_PAGAMENTO and idEMP. CODIGO keeps its stored value.
     */
    public void CondicaoPagamentoUpdate (int id, CondicaoPagamento condicaoNovo, String idEmp)
    {

        try
        {

            UpdateBuilder<CondicaoPagamento, Integer> updateBuilder = this.dao.updateBuilder ();


            updateBuilder.where ().eq ("idCONDICAO_PAGAMENTO", id).and ().eq ("idEMP", idEmp);
            updateBuilder.updateColumnValue ("DESCRICAO", condicaoNovo.getDescricao ());
            updateBuilder.updateColumnValue ("AVISTA", condicaoNovo.getAVista ());
            updateBuilder.updateColumnValue ("ENVIAR_PRECO_A_VISTA", condicaoNovo.getEnviarPrecoAVista ());
            updateBuilder.updateColumnValue ("PRAZO_MEDIO", condicaoNovo.getPrazoMedio ());

            updateBuilder.update ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

    }

    /**
     * Deletes every condition of the company; true only says the delete finished without throwing.
     */
    public Boolean CondicaoPagamentoAllIdEmp (String idemp)
    {

        try
        {
            DeleteBuilder<CondicaoPagamento, Integer> deleteBuilder = this.dao.deleteBuilder ();
            deleteBuilder.where ().eq ("idEMP", idemp);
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
     * codigos parses codigo, so " 4, 9" becomes the bound parameters 4 and 9. A non-numeric entry
     * throws inside the try and returns false before any delete.
     */
    public Boolean CondicaoPagamentoDeleteNotInCodigo (String codigo, String idEmp)
    {
        try
        {
            DeleteBuilder<CondicaoPagamento, Integer> DeleteBuilder = this.dao.deleteBuilder ();
            // Keeps the rows whose CODIGO is in the list and deletes all other rows of this idEmp.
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
