/*
 * Reads, updates and deletes sale rows through the ORMLite dao inherited from GenericDao, with
 * most queries scoped by the company key idEMP. Most listings keep only rows with NUMERO above 0
 * and order them by NUMERO descending. The budget queries instead select rows with ONLINE 'T' and
 * NUMERO 0. Every method catches any exception, prints it and falls back to its default (an empty
 * list, a blank Venda or no action), so callers cannot tell a failure from an empty result.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Venda;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class VendaDao extends GenericDao<Venda>{

    /**
     * Shared instance, created lazily on the first getInstance call and kept for the life of the
     * process.
     */
    private static VendaDao INSTANCE;

    private VendaDao(Context context) throws SQLException
    {
        super(context, Venda.class);
    }

    /**
     * Synchronized so that concurrent first calls build only one dao; only the context passed on
     * the very first call is used, and contexts passed later are ignored.
     */
    public static synchronized VendaDao getInstance(Context context) throws SQLException
    {
        if(INSTANCE == null)
            INSTANCE = new VendaDao(context);
        return INSTANCE;
    }

    /**
     * Lists a company's numbered sales, highest number first, as WHERE idEMP = ? AND NUMERO > 0
     * ORDER BY NUMERO DESC; rows with NUMERO 0 are left out.
     */
    public ArrayList<Venda> getVendas(String idEmpresa) {
        ArrayList<Venda> vendaList = new ArrayList<Venda>();
        try {
            QueryBuilder<Venda, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("NUMERO", false);

            Where<Venda, Integer> whereBuilder = null;
            whereBuilder = queryBuilder.where();
            whereBuilder.eq("idEMP", idEmpresa)
                    .and()
                    .gt("NUMERO", 0);
            PreparedQuery<Venda> preparedQuery = queryBuilder.prepare();
            // The cast expects the query result to be an ArrayList; any exception here, including
            // one from the cast, leaves the empty list created above as the result.
            vendaList = (ArrayList<Venda>) dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendaList;
    }

    /**
     * Runs the same filter and ordering as getVendas and returns full Venda rows.
     */
    public ArrayList<Venda> getVendasFiltered(String idEmpresa) {
        ArrayList<Venda> vendaList = new ArrayList<Venda>();
        List<String> columnsToQuery = new ArrayList<>();
        columnsToQuery.add("CLIENTE");
        columnsToQuery.add("DATA_VENDA");
        columnsToQuery.add("VALOR_TOTAL");
        columnsToQuery.add("QUANT_TOTAL");
        columnsToQuery.add("SITUACAO");
        try {
            QueryBuilder<Venda, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("NUMERO", false);

            Where<Venda, Integer> whereBuilder = null;
            whereBuilder = queryBuilder.where();
            whereBuilder.eq("idEMP", idEmpresa)
                    .and()
                    .gt("NUMERO", 0);
            PreparedQuery<Venda> preparedQuery = queryBuilder.prepare();
            vendaList = (ArrayList<Venda>) dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendaList;
    }

    /**
     * Returns all sales of one seller in one company, unordered and including NUMERO 0 rows,
     * because no NUMERO condition is added.
     */
    public List<Venda> getVendaByVendedor(int idVendedor, String idEmpresa){
        List<Venda> vendas = new ArrayList<Venda>();
        try{
            QueryBuilder<Venda, Integer> qb = dao.queryBuilder();
            Where<Venda, Integer> w = qb.where();
            w.eq("VENDEDOR", idVendedor).and().eq("idEMP", idEmpresa);
            PreparedQuery<Venda> pq = qb.prepare();
            vendas = dao.query(pq);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return vendas;
    }

    /**
     * Returns a company's numbered sales whose SITUACAO equals the given id, highest NUMERO first.
     */
    public List<Venda> getVendaBySituacao(int situacao, String idEmpresa){
        List<Venda> vendas = new ArrayList<Venda>();
        try{
            QueryBuilder<Venda, Integer> qb = dao.queryBuilder();
            qb.orderBy("NUMERO", false);
            Where<Venda, Integer> w = qb.where();
            w.eq("SITUACAO", situacao).and().eq("idEMP", idEmpresa)
                    .and()
                    .gt("NUMERO", 0);
            PreparedQuery<Venda> pq = qb.prepare();
            vendas = dao.query(pq);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return vendas;
    }

    /**
     * Returns a company's numbered sales whose SITUACAO is none of the five production situations
     * looked up by the codes PH1, PH9, PH7, PH12 and PH11.
     */
    public List<Venda> getVendaByDiferenteDasSituacoes(String idEmpresa, Context context) {
        SituacaoProducaoDao situacaoProducaoDao = null;

        // If the lookup dao cannot be obtained, the error is printed and the variable stays null;
        // the first lookup below then throws, and the method returns the empty list.
        try {
            situacaoProducaoDao = SituacaoProducaoDao.getInstance(context);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<Venda> vendas = new ArrayList<Venda>();

        try {
            // Each code is resolved to its id for this company. Any failing lookup jumps to the
            // catch, so all five codes must resolve before the query runs.
            int ph1 = situacaoProducaoDao.getSituacaoProducaoByCodigo("PH1", idEmpresa).getIdSituacaoProducao();
            int ph9 = situacaoProducaoDao.getSituacaoProducaoByCodigo("PH9", idEmpresa).getIdSituacaoProducao();
            int ph7 = situacaoProducaoDao.getSituacaoProducaoByCodigo("PH7", idEmpresa).getIdSituacaoProducao();
            int ph12 = situacaoProducaoDao.getSituacaoProducaoByCodigo("PH12", idEmpresa).getIdSituacaoProducao();
            int ph11 = situacaoProducaoDao.getSituacaoProducaoByCodigo("PH11", idEmpresa).getIdSituacaoProducao();

            // Builds the ids as a comma-separated string in the order PH1, PH7, PH9, PH12, PH11.
            // For example, with PH1=4, PH9=10, PH7=8, PH12=15 and PH11=14 it becomes
            // "4,8,10,15,14".
            StringBuilder listaSituacoesNaoBuscar = new StringBuilder();
            listaSituacoesNaoBuscar.append(ph1);
            listaSituacoesNaoBuscar.append(",").append(ph7);
            listaSituacoesNaoBuscar.append(",").append(ph9);
            listaSituacoesNaoBuscar.append(",").append(ph12);
            listaSituacoesNaoBuscar.append(",").append(ph11);

            QueryBuilder<Venda, Integer> qb = dao.queryBuilder();

            Where<Venda, Integer> w = qb.where();
            // The joined string is passed through codigos to form the NOT IN values; unlike the
            // other numbered listings, no ORDER BY is set here.
            w.notIn("SITUACAO", codigos(listaSituacoesNaoBuscar.toString())).and().eq("idEMP", idEmpresa)
                    .and()
                    .gt("NUMERO", 0);
            PreparedQuery<Venda> pq = qb.prepare();
            vendas = dao.query(pq);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return vendas;
    }

    /**
     * Returns a company's numbered sales flagged ONLINE = 'T', with no ordering.
     */
    public List<Venda> getVendasOnline(String idEmpresa){
        List<Venda> vendas = new ArrayList<Venda>();
        try{
            QueryBuilder<Venda, Integer> qb = dao.queryBuilder();
            Where<Venda, Integer> w = qb.where();
            w.eq("ONLINE", "T")
                    .and()
                    .gt("NUMERO", "0")
                    .and()
                    .eq("idEMP", idEmpresa);
            PreparedQuery<Venda> pq = qb.prepare();
            vendas = dao.query(pq);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return vendas;
    }

    /**
     * Finds one sale by its NUMERO within a company and never returns null: when no row matches,
     * or the query fails before assignment, a blank Venda is returned.
     */
    public Venda getVendaByCodigo(int venda, String idEmpresa){
        Venda v = new Venda();
        try {
            QueryBuilder<Venda, Integer> qb = dao.queryBuilder();
            Where<Venda, Integer> w = qb.where();
            w.eq("NUMERO", venda)
                    .and()
                    .eq("idEMP", idEmpresa);
            PreparedQuery<Venda> pq = qb.prepare();
            // queryForFirst yields null when nothing matches, and the branch below replaces that
            // null with a new Venda.
            v = dao.queryForFirst(pq);
            if(v != null){
                return v;
            }else{
                return new Venda();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Sets NUMERO on the row with the given idVENDA, with no company condition. The prepared SQL
     * is logged at VERBOSE level through Timber before the update runs.
     */
    public void updateNumero(int idVenda, int numeroVenda){
        try{
            UpdateBuilder<Venda, Integer> updateBuilder = dao.updateBuilder();
            Where<Venda, Integer> where = updateBuilder.where();
            where.eq("idVENDA", idVenda);
            updateBuilder.updateColumnValue("NUMERO", numeroVenda);
            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL updateNumero > " +  updateBuilder.prepareStatementString());
            updateBuilder.update();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists a company's rows with ONLINE 'T' and NUMERO 0, the rows excluded by the NUMERO > 0
     * listings above; no ordering is applied.
     */
    public ArrayList<Venda> getOrcamentos(String idEmpresa) {
        ArrayList<Venda> vendaList = new ArrayList<Venda>();
        try {
            QueryBuilder<Venda, Integer> queryBuilder = dao.queryBuilder();
            Where<Venda, Integer> whereBuilder = null;
            whereBuilder = queryBuilder.where();
            whereBuilder.eq("ONLINE", "T")
                    .and()
                    .eq("NUMERO", '0')
                    .and()
                    .eq("idEMP", idEmpresa);
            PreparedQuery<Venda> preparedQuery = queryBuilder.prepare();
            vendaList = (ArrayList<Venda>) dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendaList;
    }

    //Este método retorna todos os orçamentos feitos sem ser por fillias
    public List<Venda> getOrcamentosTodasEmpresas() {
        // Returns the plain List from the query, so unlike getOrcamentos no cast to ArrayList is
        // involved.
        List<Venda> vendaList = new ArrayList<Venda>();
        try {
            QueryBuilder<Venda, Integer> queryBuilder = dao.queryBuilder();
            Where<Venda, Integer> whereBuilder = null;
            whereBuilder = queryBuilder.where();
            whereBuilder.eq("ONLINE", "T")
                    .and()
                    .eq("NUMERO", '0');
            PreparedQuery<Venda> preparedQuery = queryBuilder.prepare();
            vendaList = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendaList;
    }

    /**
     * Writes status into the ORCAMENTO column of the row with the given idVENDA in any company,
     * logging the prepared SQL at VERBOSE level first.
     */
    public void updateOrcamento(int idVenda, String status){
        try{
            UpdateBuilder<Venda, Integer> updateBuilder = dao.updateBuilder();
            Where<Venda, Integer> where = updateBuilder.where();
            where.eq("idVENDA", idVenda);
            updateBuilder.updateColumnValue("ORCAMENTO", status);
            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL updateOrcamento > " +  updateBuilder.prepareStatementString());
            updateBuilder.update();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites each listed column of the row matched by both idVENDA and idEMP with the values
     * from venda; the key idVENDA itself is not changed.
     */
    public void VendaUpdateVenda(int idVenda, Venda venda, String idEmpresa){
        try{
            UpdateBuilder<Venda, Integer> updateBuilder = dao.updateBuilder();
            Where<Venda, Integer> where = updateBuilder.where();
            where.eq("idVENDA", idVenda)
                    .and()
                    .eq("idEMP", idEmpresa);

            updateBuilder.updateColumnValue("NUMERO", venda.getNumero());
            updateBuilder.updateColumnValue("CLIENTE", venda.getCliente());
            updateBuilder.updateColumnValue("VENDEDOR", venda.getVendedor());
            updateBuilder.updateColumnValue("FORMA_PAGAMENTO", venda.getFormaPagamento());
            updateBuilder.updateColumnValue("DATA_VENDA", venda.getDataVenda());
            updateBuilder.updateColumnValue("SUB_TOTAL", venda.getSubTotal());
            updateBuilder.updateColumnValue("VALOR_TOTAL", venda.getValorTotal());
            updateBuilder.updateColumnValue("VALOR_TOTAL_PRODUTOS", venda.getValorTotalProdutos());
            updateBuilder.updateColumnValue("ACRESCIMOS_PRODUTOS", venda.getAcrescimosProdutos());
            updateBuilder.updateColumnValue("DESCONTOS_PRODUTOS", venda.getDescontosProdutos());
            updateBuilder.updateColumnValue("DESCONTOS_ADICIONAL", venda.getDescontosAdicional());
            updateBuilder.updateColumnValue("QUANT_TOTAL", venda.getQuantTotal());
            updateBuilder.updateColumnValue("OBS", venda.getObs());
            updateBuilder.updateColumnValue("SITUACAO", venda.getSituacao());
            updateBuilder.updateColumnValue("DATA_ENTREGA", venda.getDataEntrega());
            updateBuilder.updateColumnValue("TIPO", venda.getTipo());
            updateBuilder.updateColumnValue("MARCA", venda.getMarca());
            updateBuilder.updateColumnValue("TABELA_PRECO", venda.getTabelaPreco());
            updateBuilder.updateColumnValue("DESCONTOS", venda.getDescontos());
            updateBuilder.updateColumnValue("ACRESCIMOS", venda.getAcrescimos());
            updateBuilder.updateColumnValue("VALOR_TOTAL_DESCONTO", venda.getValorTotalDesconto());
            updateBuilder.updateColumnValue("VALOR_TOTAL_ACRESCIMO", venda.getValorTotalAcrescimo());
            updateBuilder.updateColumnValue("ACRESCIMOS_VENDA", venda.getAcrescimosVenda());
            updateBuilder.updateColumnValue("DESCONTOS_VENDA", venda.getDescontosVenda());
            updateBuilder.updateColumnValue("ONLINE", venda.getOnline());
            updateBuilder.updateColumnValue("EMISSAO_NF", venda.getEmissaoNf());
            // idEMP is rewritten from venda.getIdControleSistema(); when that differs from
            // idEmpresa, the row ends up under another company key and later company-scoped
            // queries find it there.
            updateBuilder.updateColumnValue("idEMP", venda.getIdControleSistema());

            updateBuilder.update();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only SITUACAO on the row matched by idVENDA and idEmpresa; every other field of
     * venda is ignored.
     */
    public void VendaUpdateSituacao(int idVenda, Venda venda, String idEmpresa){
        try{
            UpdateBuilder<Venda, Integer> updateBuilder = dao.updateBuilder();
            Where<Venda, Integer> where = updateBuilder.where();
            where.eq("idVENDA", idVenda)
                    .and()
                    .eq("idEMP", idEmpresa);
            updateBuilder.updateColumnValue("SITUACAO", venda.getSituacao());
            updateBuilder.update();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one sale row by idVENDA within a company; item rows are not touched here.
     */
    public void VendaDelete(int idVenda, String idEmpresa) {
        try{
            DeleteBuilder<Venda, Integer> deleteBuilder = dao.deleteBuilder();
            Where<Venda, Integer> where = deleteBuilder.where();
            where.eq("idVENDA", idVenda)
                    .and()
                    .eq("idEMP", idEmpresa);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a company's rows with NUMERO above 0 only, so rows with NUMERO 0, which
     * getOrcamentos returns, are kept.
     */
    public void VendaDeleteAll(String idEmpresa){
        try{
            DeleteBuilder<Venda, Integer> deleteBuilder = dao.deleteBuilder();
            Where<Venda, Integer> where = deleteBuilder.where();
            where.eq("idEMP", idEmpresa)
                    .and()
                    .gt("NUMERO", 0);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
