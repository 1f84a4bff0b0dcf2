/*
 * Keeps a scratch copy of a sale in a temporary table through the inherited ORMLite dao.
 * getVendaTemp reads the company's row back, and updateVendaTemp writes all its fields by idVENDA.
 * deleteAll and dropAndCreateTable both empty the table. Failures are printed rather than thrown,
 * and a single shared instance comes from getInstance.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.VendaTemp;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class VendaTempDao extends GenericDao<VendaTemp>{

    private static VendaTempDao INSTANCE;

    private VendaTempDao(Context context) throws SQLException
    {
        super(context, VendaTemp.class);
    }

    public static synchronized VendaTempDao getInstance(Context context) throws SQLException
    {
        if(INSTANCE == null)
            INSTANCE = new VendaTempDao(context);
        return INSTANCE;
    }

    /**
     * There is no WHERE clause, so rows of every company are deleted.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<VendaTemp, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the company's temporary sale and never returns null: an empty VendaTemp stands in
     * when no row exists or the query fails.
     */
    public VendaTemp getVendaTemp(String idEmpresa) {
        VendaTemp vendaTemp = new VendaTemp();
        try {
            QueryBuilder<VendaTemp, Integer> qb = dao.queryBuilder();
            Where<VendaTemp, Integer> w = qb.where();
            w.eq("idEMP", idEmpresa);
            PreparedQuery<VendaTemp> pq = qb.prepare();
            List<VendaTemp> vendaTemps = dao.query(pq);
            // keeps the last row found for the company
            for(int i = 0; i < vendaTemps.size(); i++) {
                vendaTemp = vendaTemps.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally also discards any exception in flight, and the null check
            // covers a null element taken from the list.
            return vendaTemp == null ? new VendaTemp() : vendaTemp;
        }
    }

    /**
     * Only clears the rows through TableUtils.clearTable; the table is neither dropped nor
     * recreated.
     */
    public void dropAndCreateTable() {
        try {
            TableUtils.clearTable(getConnectionSource(), VendaTemp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the fields of vendaTemp onto the row with the given idVENDA, without any company
     * condition. Only SQLException is caught here, so other runtime errors reach the caller.
     */
    public void updateVendaTemp(int idVenda, VendaTemp vendaTemp){
        try{
            UpdateBuilder<VendaTemp, Integer> updateBuilder = dao.updateBuilder();
            Where<VendaTemp, Integer> where = updateBuilder.where();
            where.eq("idVENDA", idVenda);
            updateBuilder.updateColumnValue("NUMERO", vendaTemp.getNumero());
            updateBuilder.updateColumnValue("CLIENTE", vendaTemp.getCliente());
            updateBuilder.updateColumnValue("VENDEDOR", vendaTemp.getVendedor());
            updateBuilder.updateColumnValue("FORMA_PAGAMENTO", vendaTemp.getFormaPagamento());
            updateBuilder.updateColumnValue("DATA_VENDA", vendaTemp.getDataVenda());
            updateBuilder.updateColumnValue("SUB_TOTAL", vendaTemp.getSubTotal());
            updateBuilder.updateColumnValue("VALOR_TOTAL", vendaTemp.getValorTotal());
            updateBuilder.updateColumnValue("VALOR_TOTAL_PRODUTOS", vendaTemp.getValorTotalProdutos());
            updateBuilder.updateColumnValue("ACRESCIMOS_PRODUTOS", vendaTemp.getAcrescimosProdutos());
            updateBuilder.updateColumnValue("DESCONTOS_PRODUTOS", vendaTemp.getDescontosProdutos());
            updateBuilder.updateColumnValue("DESCONTOS_ADICIONAL", vendaTemp.getDescontosAdicional());
            updateBuilder.updateColumnValue("QUANT_TOTAL", vendaTemp.getQuantTotal());
            updateBuilder.updateColumnValue("OBS", vendaTemp.getObs());
            updateBuilder.updateColumnValue("SITUACAO", vendaTemp.getSituacao());
            updateBuilder.updateColumnValue("DATA_ENTREGA", vendaTemp.getDataEntrega());
            updateBuilder.updateColumnValue("TIPO", vendaTemp.getTipo());
            updateBuilder.updateColumnValue("MARCA", vendaTemp.getMarca());
            updateBuilder.updateColumnValue("TABELA_PRECO", vendaTemp.getTabelaPreco());
            updateBuilder.updateColumnValue("DESCONTOS", vendaTemp.getDescontos());
            updateBuilder.updateColumnValue("ACRESCIMOS", vendaTemp.getAcrescimos());
            updateBuilder.updateColumnValue("VALOR_TOTAL_DESCONTO", vendaTemp.getValorTotalDesconto());
            updateBuilder.updateColumnValue("VALOR_TOTAL_ACRESCIMO", vendaTemp.getValorTotalAcrescimo());
            updateBuilder.updateColumnValue("ACRESCIMOS_VENDA", vendaTemp.getAcrescimosVenda());
            updateBuilder.updateColumnValue("DESCONTOS_VENDA", vendaTemp.getDescontosVenda());
            updateBuilder.updateColumnValue("ONLINE", vendaTemp.getOnline());
            updateBuilder.updateColumnValue("EMISSAO_NF", vendaTemp.getEmissaoNf());
            // idEMP comes from vendaTemp.getIdControleSistema(), so the row takes that company
            // key, and getVendaTemp will then find it under that company.
            updateBuilder.updateColumnValue("idEMP", vendaTemp.getIdControleSistema());
            updateBuilder.updateColumnValue("DESCONTOS", vendaTemp.getDescontos());
            updateBuilder.updateColumnValue("DESCONTOS", vendaTemp.getDescontos());
            updateBuilder.update();
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
