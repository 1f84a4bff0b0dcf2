/*
 * Reads and writes Produto rows through the inherited ORMLite dao, with each call limited to one
 * idEMP and one instance shared through getInstance. Two list builders attach price-table prices.
 * getProdutoByIdEmp loads the products and then looks up each one's TabelaPrecoProduto through
 * TabelaPrecoProdutoDao. getProdutos gets the same data in one raw SQL query with left joins to
 * COR and TABELA_PRECO_PRODUTO. Failures are caught and logged, so callers receive empty lists or
 * a blank Produto instead of exceptions.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Cor;
import br.com.evvania.models.database.Produto;
import br.com.evvania.models.database.TabelaPrecoProduto;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProdutoDao extends GenericDao<Produto> {
    private static ProdutoDao INSTANCE;
    /**
     * Kept only so that getProdutoByIdEmp can obtain TabelaPrecoProdutoDao.
     */
    private Context context;

    private ProdutoDao(Context context) throws SQLException {
        super(context, Produto.class);
        this.context = context;
    }

    public static synchronized ProdutoDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new ProdutoDao(context);
        }
        return INSTANCE;
    }

    public Produto getProdutoByCodigo(int codigo, String idEmp) {
        try {
            QueryBuilder<Produto, Integer> qb = dao.queryBuilder();
            qb.where().eq("CODIGO", codigo).and().eq("idEMP", idEmp);

            //Seleciona apenas um produto pelo codigo
            Produto produto = dao.queryForFirst(qb.prepare());
            // queryForFirst gives null when nothing matches. In that case, and on any error, a
            // blank Produto is returned, so this method never returns null and callers must
            // inspect its fields instead.
            if (produto != null) {
                return produto;
            }
            return new Produto();
        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar objeto Produto");
            e.printStackTrace();
        }
        return new Produto();
    }


    public List<Produto> getProdutoFiltro(String filtro, String idEmp) {
        List<Produto> list = new ArrayList<>();
        try {
            QueryBuilder<Produto, Integer> qb = dao.queryBuilder();
            // The % on both sides makes this a contains search on DESCRICAO.
            qb.where().like("DESCRICAO", "%" + filtro + "%").
                    and().
                    eq("idEMP", idEmp);

            list = dao.query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<Produto> getProdutoByIdEmp(String idEmp, int tabelaPreco) {
        ArrayList<Produto> list = new ArrayList<>();
        TabelaPrecoProdutoDao tabelaPrecoProdutoDao = null;
        try {
            // If this fails, the DAO stays null and the first loop iteration below throws; the
            // catch then returns the product list without table prices.
            tabelaPrecoProdutoDao = TabelaPrecoProdutoDao.getInstance(context);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        List<String> columnsToSelect;
        columnsToSelect = new ArrayList<>();
        columnsToSelect.add("idPRODUTO");
        columnsToSelect.add("CODIGO");
        columnsToSelect.add("DESCRICAO");
        columnsToSelect.add("COR");
        columnsToSelect.add("QTE_ATU");
        columnsToSelect.add("REFERENCIA");
        columnsToSelect.add("VENDA_UNIT_VISTA");
        columnsToSelect.add("VENDA_UNIT");
        try {
            QueryBuilder<Produto, Integer> qb = dao.queryBuilder();
            // Only these columns are filled in each Produto; every other field keeps its default.
            qb.selectColumns(columnsToSelect);
            qb.where().eq("idEMP", idEmp);
            qb.orderBy("DESCRICAO", true);

            list = (ArrayList<Produto>) dao.query(qb.prepare());

            // Runs one extra query per product. A product with no entry for tabelaPreco keeps its
            // own VENDA_UNIT and VENDA_UNIT_VISTA, while an entry overrides both, even when its
            // prices are zero.
            for (Produto produto : list) {
                TabelaPrecoProduto tabelaPrecoProduto = tabelaPrecoProdutoDao.getTabelaPrecoProdutoByTabelaPrecoAndProduto(tabelaPreco,
                        produto.getIdProduto(), idEmp);
                if (tabelaPrecoProduto != null) {
                    produto.setVendaUnit(tabelaPrecoProduto.getUnitarioPrazo());
                    produto.setVendaUnitVista(tabelaPrecoProduto.getUnitarioVista());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<Produto> getProdutos(String idEmp, int tabelaPreco) {
        ArrayList<Produto> mProdutos = new ArrayList<Produto>();
        try {
            // tabelaPreco is written into the SQL text as an int, while idEmp is bound through the
            // ? parameter. COALESCE turns missing quantities and prices into 0.0, including the
            // absent table columns of the left join, so parseDouble below never receives null.
            // Result indexes follow this SELECT order, so reordering the columns means changing
            // every column[n] below.
            String sql = "SELECT " +
                    "\tPRODUTO.idPRODUTO, " +
                    "   PRODUTO.CODIGO, " +
                    "\tPRODUTO.DESCRICAO, " +
                    " \tPRODUTO.COR, " +
                    " \tCOR.DESCRICAO_COR, " +
                    " \tPRODUTO.REFERENCIA, " +
                    " \tCOALESCE(PRODUTO.QTE_ATU, 0.0) AS QTE_ATU, " +
                    " \tCOALESCE(PRODUTO.VENDA_UNIT, 0.0) AS VENDA_UNIT, " +
                    " \tCOALESCE(TABELA_PRECO_PRODUTO.UNITARIO_PRAZO, 0.0) AS UNITARIO_PRAZO, " +
                    " \tCOALESCE(PRODUTO.VENDA_UNIT_VISTA, 0.0) AS VENDA_UNIT_VISTA, " +
                    " \tCOALESCE(TABELA_PRECO_PRODUTO.UNITARIO_VISTA, 0.0) AS UNITARIO_VISTA " +
                    "FROM PRODUTO " +
                    "\tLEFT JOIN COR ON (PRODUTO.COR = COR.idCOR) " +
                    "\tLEFT JOIN TABELA_PRECO_PRODUTO ON ((PRODUTO.idPRODUTO = TABELA_PRECO_PRODUTO.PRODUTO) AND (TABELA_PRECO_PRODUTO.tabela_preco = " + tabelaPreco + ")) " +
                    "WHERE PRODUTO.idEMP = ? ORDER BY PRODUTO.DESCRICAO";
            GenericRawResults<String[]> resultRawProduto = dao.queryRaw(sql, idEmp);

            for (final String[] column : resultRawProduto) {
                Produto produto = new Produto();

                // A null idPRODUTO or CODIGO makes parseInt throw; the catch then returns only the
                // products read before that row.
                produto.setIdProduto(Integer.parseInt(column[0]));
                produto.setCodigo(Integer.parseInt(column[1]));
                produto.setDescricao(column[2]);
                //COR, only when the product's COR names a stored colour
                if (column[3] != null && column[4] != null && !column[3].equalsIgnoreCase("")) {

                    Cor cor = new Cor();
                    cor.setIdCor(Integer.parseInt(column[3]));
                    cor.setDescricaoCor(column[4]);
                    produto.setCor(cor);
                }

                produto.setReferencia(column[5]);
                produto.setQteAtu(Double.parseDouble(column[6]));
                // The table's price wins when positive; otherwise the product's own (indexes 7 and 9).
                produto.setVendaUnit(Double.parseDouble(column[8]) > 0 ? Double.parseDouble(column[8]) : Double.parseDouble(column[7]));
                // Example: with VENDA_UNIT_VISTA 10.0 and no table row, UNITARIO_VISTA comes back
                // as 0.0 and 10.0 is kept; a table price of 9.5 would be used instead.
                produto.setVendaUnitVista(Double.parseDouble(column[10]) > 0 ? Double.parseDouble(column[10]) : Double.parseDouble(column[9]));

                produto.setSelected(false);

                mProdutos.add(produto);
            }
        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar a lista de produtos da tabelaPrecoProdutos");
            e.printStackTrace();
        }

        return mProdutos;
    }

    /**
     * Overwrites these columns of one product, matched by both id and idEMP, with produto's
     * values, nulls included; CODIGO is not changed. If no row matches, nothing changes and no
     * error is reported.
     */
    public void ProdutoUpdate(int idProduto, Produto produto, String idEmp) {
        try {
            UpdateBuilder<Produto, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idPRODUTO", idProduto)
                    .and().eq("idEMP", idEmp);

            updateBuilder.updateColumnValue("MARCA", produto.getMarca());
            updateBuilder.updateColumnValue("COR", produto.getCor());
            updateBuilder.updateColumnValue("UNIDADE_MEDIDA", produto.getUnidadeMedida());

            updateBuilder.updateColumnValue("DESCRICAO", produto.getDescricao());
            updateBuilder.updateColumnValue("REFERENCIA", produto.getReferencia());
            updateBuilder.updateColumnValue("CLF_FISCAL", produto.getClfFiscal());

            updateBuilder.updateColumnValue("VENDA_UNIT", produto.getVendaUnit());
            updateBuilder.updateColumnValue("VENDA_UNIT_VISTA", produto.getVendaUnitVista());
            updateBuilder.updateColumnValue("BLOQUEADO", produto.getBloqueado());
            updateBuilder.updateColumnValue("ACRESCIMO", produto.getAcrescimo());

            updateBuilder.updateColumnValue("OBS", produto.getObs());
            updateBuilder.updateColumnValue("VALOR_MINIMO", produto.getValorMinimo());
            updateBuilder.updateColumnValue("QTE_ATU", produto.getQteAtu());
            updateBuilder.updateColumnValue("CONTROLAR_ESTOQUE", produto.getControlarEstoque());
            updateBuilder.updateColumnValue("DESCONTO_MAX", produto.getDescontoMax());

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this idEMP's products whose CODIGO is outside the values produced by
     * codigos(codigos). A true result means the statement ran, even if nothing was deleted.
     */
    public Boolean ProdutoDeleteNotInCodigo(String codigos, String idEmp) {
        try {
            DeleteBuilder<Produto, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where()
                    .notIn("CODIGO", codigos(codigos))
                    .and().eq("idEMP", idEmp);
            deleteBuilder.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
