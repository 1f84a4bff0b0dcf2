/*
 * Keeps the system-control rows, looked up by CNPJ and changed by primary key, with no idEMP
 * filter. The general update copies only the non-empty text fields of the given ControleSistema,
 * so callers set the fields to change and leave the rest as "". A separate method sets only
 * DATA_ULTIMA_SINCRONIZACAO, and cleanDataSinc blanks that column everywhere. getInstance shares
 * one instance. Errors are logged under ApiInfo and swallowed.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.ControleSistema;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ControleSistemaDao extends GenericDao<ControleSistema>
{

    /**
     * Set on the first getInstance call and never replaced; later Context arguments are ignored.
     */
    private static ControleSistemaDao INSTANCE;

    private ControleSistemaDao(Context context) {
        super(context, ControleSistema.class);

    }

    public static synchronized ControleSistemaDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new ControleSistemaDao(context);
        }

        return INSTANCE;
    }

    /**
     * Selects the rows with this CNPJ and re-reads each one by its idCONTROLE_SISTEMA key, so the
     * last match wins. With no match or a failing query, the new empty ControleSistema is
     * returned.
     */
    public ControleSistema getControleSistemaByCNPJ (String CNPJ)
    {
        List<ControleSistema> lstControle = new ArrayList<> ();
        ControleSistema controleSistema = new ControleSistema ();

        try
        {
            QueryBuilder<ControleSistema, Integer> queryBuilder = dao.queryBuilder ();

            queryBuilder.where ().eq ("CNPJ", CNPJ);

            lstControle = dao.query (queryBuilder.prepare ());

            for (int i = 0; i < lstControle.size (); i++)
            {
                controleSistema = dao.queryForId (lstControle.get (i).getIdControleSistema ());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return controleSistema;

    }

    /**
     * Each column is set only when its value is non-empty; an empty string means leave that column
     * unchanged. Every getter must return non-null. A null makes equalsIgnoreCase throw a
     * NullPointerException, which the catch below logs, so no column is updated at all.
     */
    public void ControleSistemaUpdate (int idControleSistema, ControleSistema sistema)
    {

        try
        {

            UpdateBuilder<ControleSistema, Integer> updateBuilder = this.dao.updateBuilder ();

            updateBuilder.where ().eq ("idCONTROLE_SISTEMA", idControleSistema);

            //BUSCAR_PRECO_CLIENTE
            if (!sistema.getBuscarPrecoCliente ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("BUSCAR_PRECO_CLIENTE", sistema.getBuscarPrecoCliente ());
            }

            //CGC_REPRESENTANTE
            if (!sistema.getCgcRepresentante ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("CGC_REPRESENTANTE", sistema.getCgcRepresentante ());
            }

            //CNPJ
            if (!sistema.getCnpj ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("CNPJ", sistema.getCnpj ());
            }

            //COD_USUARIO
            if (!sistema.getCodUsuario ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("COD_USUARIO", sistema.getCodUsuario ());
            }

            //DATA_ULTIMA_SINCRONIZACAO
            if (!sistema.getDataUltimaSincronizacao ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("DATA_ULTIMA_SINCRONIZACAO", sistema.getDataUltimaSincronizacao ());
            }

            //IP_SERVIDOR
            if (!sistema.getIpServidor ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("IP_SERVIDOR", sistema.getIpServidor ());
            }

            //NOME_EMPRESA
            if (!sistema.getNomeEmpresa ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("NOME_EMPRESA", sistema.getNomeEmpresa ());
            }

            //PRODUTOS_POR_TABELA
            if (!sistema.getProdutosPorTabela ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("PRODUTOS_POR_TABELA", sistema.getProdutosPorTabela ());
            }

            //USAR_PRAZO_MEDIO
            if (!sistema.getUsarPrazoMedio ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("USAR_PRAZO_MEDIO", sistema.getUsarPrazoMedio ());
            }

            //RAZAO_SOCIAL
            if (!sistema.getRazaoSocial ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("RAZAO_SOCIAL", sistema.getRazaoSocial ());
            }

            //NOME_FANTASIA
            if (!sistema.getNomeFantasia ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("NOME_FANTASIA", sistema.getNomeFantasia ());
            }

            updateBuilder.update ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            Log.i ("ApiInfo", "Erro ao fazer update na tabela controle sistema:" + e.getMessage ());
        }

    }

    /**
     * Uses the same pattern as ControleSistemaUpdate for DATA_ULTIMA_SINCRONIZACAO alone; the
     * other fields of sistema are ignored. A null date throws inside the try and is only logged.
     */
    public void ControleSistemaUpdateDataSinc (int idControleSistema, ControleSistema sistema)
    {

        try
        {
            UpdateBuilder<ControleSistema, Integer> updateBuilder = this.dao.updateBuilder ();

            updateBuilder.where ().eq ("idCONTROLE_SISTEMA", idControleSistema);

            //DATA_ULTIMA_SINCRONIZACAO
            if (!sistema.getDataUltimaSincronizacao ().equalsIgnoreCase (""))
            {
                updateBuilder.updateColumnValue ("DATA_ULTIMA_SINCRONIZACAO", sistema.getDataUltimaSincronizacao ());
            }

            updateBuilder.update ();

        }
        catch (Exception e)
        {
            e.printStackTrace ();
            Log.i ("ApiInfo", "Erro ao fazer update na tabela controle sistema:" + e.getMessage ());
        }

    }

    /**
     * No where clause is set, so DATA_ULTIMA_SINCRONIZACAO becomes the empty string on every row
     * of the table.
     */
    public void cleanDataSinc ()
    {

        try
        {
            UpdateBuilder<ControleSistema, Integer> updateBuilder = this.dao.updateBuilder ();
            updateBuilder.updateColumnValue ("DATA_ULTIMA_SINCRONIZACAO","");
            updateBuilder.update();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            Log.i ("ApiInfo", "Erro ao fazer update na tabela controle sistema:" + e.getMessage ());
        }

    }

}
