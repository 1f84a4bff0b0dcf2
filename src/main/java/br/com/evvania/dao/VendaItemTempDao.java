/*
 * Manages a scratch table of sale items through the inherited ORMLite dao. Rows can be listed per
 * company, given a new sequence, removed one at a time or wiped all at once. Failures are printed
 * and swallowed, and a single shared instance comes from getInstance.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.models.database.VendaItemTemp;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VendaItemTempDao extends GenericDao<VendaItemTemp>{

    private static VendaItemTempDao INSTANCE;

    private VendaItemTempDao(Context context) throws SQLException
    {
        super(context, VendaItemTemp.class);
    }

    public static synchronized VendaItemTempDao getInstance(Context context) throws SQLException
    {
        if(INSTANCE == null)
            INSTANCE = new VendaItemTempDao(context);
        return INSTANCE;
    }

    /**
     * A DeleteBuilder with no WHERE clause removes every row for all companies.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<VendaItemTemp, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the item with the given idVENDA_ITEM in any company.
     */
    public void VendaItemTempDelete(int idVendaItem, String idEmpresa) {
        try {
            DeleteBuilder<VendaItemTemp, Integer> deleteBuilder = dao.deleteBuilder();
            Where<VendaItemTemp, Integer> where = deleteBuilder.where();
            where.eq("idVENDA_ITEM", idVendaItem);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all temporary items of a company, unordered, or an empty list when the query fails.
     */
    public List<VendaItemTemp> getVendaItemTempByVenda(String idEmpresa) {
        List<VendaItemTemp> vendaItemTemps = new ArrayList<VendaItemTemp>();
        try {
            QueryBuilder<VendaItemTemp, Integer> qb = dao.queryBuilder();
            Where<VendaItemTemp, Integer> w = qb.where();
            w.eq("idEMP", idEmpresa);
            PreparedQuery<VendaItemTemp> pq = qb.prepare();
            vendaItemTemps = dao.query(pq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendaItemTemps;
    }

    /**
     * TableUtils.clearTable deletes all rows and keeps the table itself, so this has the same
     * effect as deleteAll.
     */
    public void dropAndCreateTable() {
        try {
            TableUtils.clearTable(getConnectionSource(), VendaItemTemp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets SEQUENCIA on the row with the given idVENDA_ITEM, storing the text exactly as given.
     */
    public void updateSequencia(int idVendaItem, String sequencia){
        try{
            UpdateBuilder<VendaItemTemp, Integer> updateBuilder = dao.updateBuilder();
            Where<VendaItemTemp, Integer> where = updateBuilder.where();
            where.eq("idVENDA_ITEM", idVendaItem);
            updateBuilder.updateColumnValue("SEQUENCIA", sequencia);
            updateBuilder.update();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
