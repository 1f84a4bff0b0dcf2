/*
 * Handles sale item rows through the inherited ORMLite dao, selecting them by the VENDA column,
 * which ties an item to a sale, and in some methods also by the company key idEMP. Queries return
 * an empty list or an empty item when they fail. Deletes and updates only print the exception. A
 * single shared instance is obtained through getInstance.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.VendaItem;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class VendaItemDao extends GenericDao<VendaItem>{

    /**
     * Lazily created shared instance; the context given on the first getInstance call is the one
     * kept.
     */
    private static VendaItemDao INSTANCE;

    private VendaItemDao(Context context) throws SQLException
    {
        super(context, VendaItem.class);
    }

    public static synchronized VendaItemDao getInstance(Context context) throws SQLException
    {
        if(INSTANCE == null)
            INSTANCE = new VendaItemDao(context);
        return INSTANCE;
    }

    /**
     * Deletes every item whose VENDA equals venda across all companies, since no idEMP condition
     * is added.
     */
    public void DeleteVendaItem(int venda){
        try{
            DeleteBuilder<VendaItem, Integer> deleteBuilder = dao.deleteBuilder();
            Where<VendaItem, Integer> where = deleteBuilder.where();
            where.eq("VENDA", venda);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up one item by sale, sequence and company. It returns null when no row matches,
     * because that is queryForFirst's result, and returns an empty VendaItem only if the query
     * throws.
     */
    public VendaItem getVendaItemByVendaAndSequencia(int venda, String sequencia, String idEmpresa){
        VendaItem vendaItem = new VendaItem();
        try {
            QueryBuilder<VendaItem, Integer> qb = dao.queryBuilder();
            Where<VendaItem, Integer> w = qb.where();
            w.eq("VENDA", venda).and().eq("SEQUENCIA", sequencia).and().eq("idEMP", idEmpresa);
            PreparedQuery<VendaItem> pq = qb.prepare();
            vendaItem = dao.queryForFirst(pq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendaItem;
    }

    /**
     * Returns all items of one sale for every company, in database order. The cast expects an
     * ArrayList, and any exception leaves the empty list as the result.
     */
    public ArrayList<VendaItem> getVendaItemByVenda(int venda){
        ArrayList<VendaItem> vendaItemList = new ArrayList<VendaItem>();
        try{
            QueryBuilder<VendaItem, Integer> qb = dao.queryBuilder();
            Where<VendaItem, Integer> w = qb.where();
            w.eq("VENDA", venda);
            PreparedQuery<VendaItem> pq = qb.prepare();
            vendaItemList = (ArrayList<VendaItem>) dao.query(pq);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return vendaItemList;
    }

    /**
     * Deletes all items of one sale within one company.
     */
    public void VendaItemDeleteAllVendaItem(int venda, String idEmpresa){
        try{
            DeleteBuilder<VendaItem, Integer> deleteBuilder = dao.deleteBuilder();
            Where<VendaItem, Integer> where = deleteBuilder.where();
            where.eq("VENDA", venda)
                    .and()
                    .eq("idEMP", idEmpresa);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the company's rows whose VENDA column equals the given value.
     */
    public void VendaItemDelete(int idVendaItem, String idEmpresa){
        try{
            DeleteBuilder<VendaItem, Integer> deleteBuilder = dao.deleteBuilder();
            Where<VendaItem, Integer> where = deleteBuilder.where();
            where.eq("VENDA", idVendaItem)
                    .and()
                    .eq("idEMP", idEmpresa);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the listed columns of the item matched by idVENDA_ITEM and idEMP with vendaItem's
     * values; because VENDA is rewritten too, the item can be attached to another sale.
     */
    public void VendaItemUpdate(int idVendaItem, VendaItem vendaItem, String idEmpresa){
        try{
            UpdateBuilder<VendaItem, Integer> updateBuilder = dao.updateBuilder();
            Where<VendaItem, Integer> where = updateBuilder.where();
            where.eq("idVENDA_ITEM", idVendaItem)
                    .and()
                    .eq("idEMP", idEmpresa);

            updateBuilder.updateColumnValue("VENDA", vendaItem.getVenda());
            updateBuilder.updateColumnValue("SEQUENCIA", vendaItem.getSequencia());
            updateBuilder.updateColumnValue("PRODUTO", vendaItem.getProduto());
            updateBuilder.updateColumnValue("COR", vendaItem.getCor());
            updateBuilder.updateColumnValue("MEDIDA", vendaItem.getMedida());
            updateBuilder.updateColumnValue("QUANT", vendaItem.getQuant());
            updateBuilder.updateColumnValue("PRECO_UNIT", vendaItem.getPrecoUnit());
            updateBuilder.updateColumnValue("ACRESCIMOS", vendaItem.getAcrescimos());
            updateBuilder.updateColumnValue("OBS", vendaItem.getObs());
            updateBuilder.updateColumnValue("SITUACAO", vendaItem.getSituacao());
            updateBuilder.updateColumnValue("PRECO_TOTAL", vendaItem.getPrecoTotal());
            updateBuilder.updateColumnValue("TOTAL_ACRESCIMOS", vendaItem.getTotalAcrescimos());
            updateBuilder.updateColumnValue("TIPO", vendaItem.getTipo());
            updateBuilder.updateColumnValue("TOTAL_DESCONTOS", vendaItem.getTotalDescontos());
            updateBuilder.updateColumnValue("PRECO_UNIT_DESCONTO", vendaItem.getPrecoUnitDesconto());
            updateBuilder.updateColumnValue("VALOR_TOTAL_DESCONTO", vendaItem.getValorTotalDesconto());
            updateBuilder.updateColumnValue("NOTA_FISCAL", vendaItem.getNotaFiscal());
            updateBuilder.updateColumnValue("ESTOQUE", vendaItem.getEstoque());
            updateBuilder.updateColumnValue("TABELA_PRECO_ITEM", vendaItem.getTabelaPrecoItem());
            // idEMP is taken from vendaItem.getIdControleSistema(), so the row can leave the
            // company given in idEmpresa.
            updateBuilder.updateColumnValue("idEMP", vendaItem.getIdControleSistema());

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
