/*
 * Reads and writes the price-table rows (TABELA_PRECO_PRODUTO) of one company, identified by
 * idEmp, through a single shared instance obtained from getInstance. getProdutosTabelaPreco joins
 * products with their colour and price-table row in raw SQL and builds Produto objects whose
 * prices come from that table when positive. The two lookup methods fetch one row with ORMLite
 * query builders, and the update and delete methods rewrite or prune rows. Every method catches
 * its own exceptions, so callers get a list, a row, null or false rather than a thrown error.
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
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class TabelaPrecoProdutoDao extends GenericDao<TabelaPrecoProduto> {

    /**
     * Shared by all callers; it is created on the first getInstance call and never reset here.
     */
    private static TabelaPrecoProdutoDao INSTANCE;
    private Context ctx;

    private TabelaPrecoProdutoDao(Context context) throws SQLException {
        super(context, TabelaPrecoProduto.class);
        this.ctx = context;
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; the Context of the
     * first call is the one kept, and later ones are ignored.
     */
    public static synchronized TabelaPrecoProdutoDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new TabelaPrecoProdutoDao(context);
        }

        return INSTANCE;
    }

    /**
     * Returns the products of company idEmp that have a row in price table idTabelaPreco, ordered
     * by description, with prices resolved against that table. Because the WHERE tests a
     * TABELA_PRECO_PRODUTO column, products with no row in that table are left out even though the
     * join is LEFT. On an error the list holds the products built before it, possibly none.
     */
    public ArrayList<Produto> getProdutosTabelaPreco(String idEmp, int idTabelaPreco) {
        ArrayList<Produto> mListProdutos = new ArrayList<>();

        try {
            // idEmp is bound as the ? parameter, while idTabelaPreco, an int, is concatenated into
            // the text. The COALESCE calls turn every stock and price column into a number string,
            // so the parseDouble calls below never see null. The column order fixes the array
            // indexes used below: 0 id, 1 code, 2 description, 3 colour id, 4 colour name, 5
            // reference, 6 stock, and 7 to 10 the four prices.
            String sql = "SELECT "
                    + "	PRODUTO.idPRODUTO, "
                    + "   PRODUTO.CODIGO, "
                    + "	PRODUTO.DESCRICAO, "
                    + " PRODUTO.COR, "
                    + " COR.DESCRICAO_COR, "
                    + " PRODUTO.REFERENCIA, "
                    + " COALESCE(PRODUTO.QTE_ATU, 0.0) AS QTE_ATU, "
                    + " COALESCE(PRODUTO.VENDA_UNIT, 0.0) AS VENDA_UNIT, "
                    + " COALESCE(TABELA_PRECO_PRODUTO.UNITARIO_PRAZO, 0.0) AS UNITARIO_PRAZO, "
                    + " COALESCE(PRODUTO.VENDA_UNIT_VISTA, 0.0) AS VENDA_UNIT_VISTA, "
                    + " COALESCE(TABELA_PRECO_PRODUTO.UNITARIO_VISTA, 0.0) AS UNITARIO_VISTA"
                    + " FROM PRODUTO "
                    + "	LEFT JOIN COR ON (PRODUTO.COR = COR.idCOR) "
                    + "	LEFT JOIN TABELA_PRECO_PRODUTO ON (PRODUTO.idPRODUTO = TABELA_PRECO_PRODUTO.PRODUTO)"
                    + "WHERE PRODUTO.idEMP = ? AND TABELA_PRECO_PRODUTO.tabela_preco = " + idTabelaPreco + " ORDER BY PRODUTO.DESCRICAO";

            GenericRawResults<String[]> rawResults = dao.queryRaw(sql, idEmp);

            for (String[] resultadoBanco : rawResults) {
                Produto produto = new Produto();
                // idPRODUTO and CODIGO are parsed as integers with no null check, so a null or
                // non-numeric value throws and ends the loop in the catch below.
                produto.setIdProduto(Integer.parseInt(resultadoBanco[0]));
                produto.setCodigo(Integer.parseInt(resultadoBanco[1]));
                produto.setDescricao(resultadoBanco[2]);
                // A Cor is attached only when the COR names a stored colour. Otherwise the product
                // has no color set.
                if (resultadoBanco[3] != null && resultadoBanco[4] != null && !resultadoBanco[3].equalsIgnoreCase("")) {
                    Cor cor = new Cor();
                    cor.setIdCor(Integer.parseInt(resultadoBanco[3]));
                    cor.setDescricaoCor(resultadoBanco[4]);
                    produto.setCor(cor);
                }
                produto.setReferencia(resultadoBanco[5]);
                produto.setQteAtu(Double.parseDouble(resultadoBanco[6]));

                // O preço da tabela prevalece sobre o preço do produto quando for positivo
                if (Double.parseDouble(resultadoBanco[8]) > 0) {
                    produto.setVendaUnit(Double.parseDouble(resultadoBanco[8]));
                } else {
                    produto.setVendaUnit(Double.parseDouble(resultadoBanco[7]));
                }

                // The cash price follows the same rule. With UNITARIO_VISTA 0.0 and
                // VENDA_UNIT_VISTA 9.9 the product gets 9.9, and with UNITARIO_VISTA 8.5 it gets
                // 8.5.
                if (Double.parseDouble(resultadoBanco[10]) > 0) {
                    produto.setVendaUnitVista(Double.parseDouble(resultadoBanco[10]));
                } else {
                    produto.setVendaUnitVista(Double.parseDouble(resultadoBanco[9]));
                }

                produto.setSelected(false);

                mListProdutos.add(produto);
            }

            return mListProdutos;

        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar a lista de produtos da tabelaPrecoProdutos");
            e.printStackTrace();
        }

        return mListProdutos;
    }

    /**
     * Returns the first row matching the price table, product and company, or null when none
     * matches, because queryForFirst yields null then. The new TabelaPrecoProduto set above is
     * returned only when the query throws.
     */
    public TabelaPrecoProduto getTabelaPrecoProdutoByProduto(int codProduto, int codTabelaPreco, String idEmp) {

        TabelaPrecoProduto tabelaPrecoProduto = new TabelaPrecoProduto();

        try {
            QueryBuilder<TabelaPrecoProduto, Integer> queryBuilder = dao.queryBuilder();
            Where<TabelaPrecoProduto, Integer> where = queryBuilder.where();
            where.eq("TABELA_PRECO", codTabelaPreco);
            where.and();
            where.eq("PRODUTO", codProduto);
            where.and();
            where.eq("idEMP", idEmp);

            tabelaPrecoProduto = dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tabelaPrecoProduto;
    }

    /**
     * Runs the same query and returns the same result as getTabelaPrecoProdutoByProduto, with the
     * table and product arguments in the opposite order.
     */
    public TabelaPrecoProduto getTabelaPrecoProdutoByTabelaPrecoAndProduto(int codTabelaPreco, int codProduto, String idEmp) {

        TabelaPrecoProduto tabelaPrecoProduto = new TabelaPrecoProduto();

        try {
            QueryBuilder<TabelaPrecoProduto, Integer> queryBuilder = dao.queryBuilder();
            Where<TabelaPrecoProduto, Integer> where = queryBuilder.where();
            where.eq("TABELA_PRECO", codTabelaPreco);
            where.and();
            where.eq("PRODUTO", codProduto);
            where.and();
            where.eq("idEMP", idEmp);

            tabelaPrecoProduto = dao.queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tabelaPrecoProduto;
    }

    /**
     * Overwrites six columns of the row whose id is idTabelaPrecoProduto with the values in
     * tabelaPrecoProduto. No row is created when that id is absent, and errors are only printed.
     */
    public void TabelaPrecoProdutoUpdate(int idTabelaPrecoProduto, TabelaPrecoProduto tabelaPrecoProduto, String idEmp) {
        try {
            UpdateBuilder<TabelaPrecoProduto, Integer> updateBuilder = dao.updateBuilder();

            updateBuilder.where().eq("idTABELA_PRECO_PRODUTO", idTabelaPrecoProduto);
            updateBuilder.updateColumnValue("TABELA_PRECO", tabelaPrecoProduto.getTabelaPreco());
            updateBuilder.updateColumnValue("PRODUTO", tabelaPrecoProduto.getProduto());
            updateBuilder.updateColumnValue("UNITARIO_VISTA", tabelaPrecoProduto.getUnitarioVista());
            updateBuilder.updateColumnValue("UNITARIO_PRAZO", tabelaPrecoProduto.getUnitarioPrazo());
            updateBuilder.updateColumnValue("DESCONTO_MAX", tabelaPrecoProduto.getDescontoMax());
            updateBuilder.updateColumnValue("TIPO", tabelaPrecoProduto.getTipo());
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row of idEmp whose TABELA_PRECO is not in the list codigo ("1,2") is deleted. Returns true even when nothing is deleted, and false only on an
     * exception.
     */
    public Boolean TabelaPrecoProdDeleteByCodigo(String codigo, String idEmp) {
        try {
            DeleteBuilder<TabelaPrecoProduto, Integer> deleteBuilder = dao.deleteBuilder();
            Where<TabelaPrecoProduto, Integer> where = deleteBuilder.where();
            where.notIn("TABELA_PRECO", codigos(codigo));
            where.and();
            where.eq("idEMP", idEmp);
            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
