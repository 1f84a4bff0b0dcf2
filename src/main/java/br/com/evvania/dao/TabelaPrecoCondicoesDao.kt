/*
 * Manages price-table conditions, meaning the unit price of a product under one price table and
 * one payment condition for each company, through GenericDao's dao. A companion singleton hands
 * out the instance. Lookups, updates and deletes filter on the idEMP company column, and
 * getProdutos joins products with their color and price condition in raw SQL. Each method catches
 * its own exceptions and returns a default value.
 */
package br.com.evvania.dao

import android.content.Context
import android.util.Log

import br.com.evvania.models.database.Cor
import br.com.evvania.models.database.Produto
import br.com.evvania.models.database.TabelaPrecoCondicoes

import java.sql.SQLException

import kotlin.jvm.Throws

class TabelaPrecoCondicoesDao private constructor(context: Context) : GenericDao<TabelaPrecoCondicoes>(context, TabelaPrecoCondicoes::class.java) {

    /**
     * All four keys must match, and the first hit is returned; if the query throws, the blank
     * object is returned after the log line.
     */
    fun getTabelaPrecoCondByCodPagtoAndCodTabelaAndProduto(condicaoPagamento: Int, tabelaPreco: Int, produto: Int, prefIdEmp: String?): TabelaPrecoCondicoes {
        var tabelaPrecoCondicoes = TabelaPrecoCondicoes()
        try {
            val builder = dao.queryBuilder()
            builder.where().eq("CONDICAO_PAGTO", condicaoPagamento).and().eq("TABELA_PRECO", tabelaPreco).and().eq("PRODUTO", produto).and().eq("idEMP", prefIdEmp)
            tabelaPrecoCondicoes = dao.queryForFirst(builder.prepare())
        } catch (e: Exception) {
            Log.i("ApiInfo", "Erro ao recuperar objeto CondicaoPagamento")
            e.printStackTrace()
        }

        return tabelaPrecoCondicoes
    }

    /**
     * Overwrites the price table, product, unit price and payment condition of the row with this
     * id and company; failures are only printed, so the caller gets no signal.
     */
    fun updateTabelaPrecoCondicoes(idTabelaPrecoCondicoes: Int, t: TabelaPrecoCondicoes, prefIdEmp: String?) {
        try {
            val builder = dao.updateBuilder()
            builder.where().eq("idTABELA_PRECO_CONDICOES", idTabelaPrecoCondicoes).and().eq("idEMP", prefIdEmp)
            builder.updateColumnValue("TABELA_PRECO", t.tabelaPreco)
            builder.updateColumnValue("PRODUTO", t.produto)
            builder.updateColumnValue("UNITARIO", t.unitario)
            builder.updateColumnValue("CONDICAO_PAGTO", t.condicaoPagamento)
            builder.update()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getProdutos(prefIdEmp: String?, tabelaPreco: Int, condicaoPagamento: Int): ArrayList<Produto> {
        val produtoList = ArrayList<Produto>()


        try {
            // Both joins are LEFT, so every product of the company appears. A product without a
            // color has null color columns, and one without a condition for this table and payment
            // term gets UNITARIO 0.0 through COALESCE.
            val columns = dao.queryRaw("SELECT \t" +
                    "PRODUTO.idPRODUTO,    " +
                    "PRODUTO.CODIGO, " +
                    "\tPRODUTO.DESCRICAO,  " +
                    "\tPRODUTO.COR,  " +
                    "\tCOR.DESCRICAO_COR,  " +
                    "\tPRODUTO.REFERENCIA,  " +
                    "\tCOALESCE(PRODUTO.QTE_ATU, 0.0) AS QTE_ATU,  " +
                    "\tCOALESCE(PRODUTO.VENDA_UNIT, 0.0) AS VENDA_UNIT,  " +
                    "\tCOALESCE(PRODUTO.VENDA_UNIT_VISTA, 0.0) AS VENDA_UNIT_VISTA,  " +
                    "\tCOALESCE(TPC.UNITARIO, 0.0) AS UNITARIO " +
                    "FROM PRODUTO " +
                    "\tLEFT JOIN COR ON (PRODUTO.COR = COR.idCOR) " +
                    "\tLEFT JOIN TABELA_PRECO_CONDICOES TPC ON (PRODUTO.idPRODUTO = TPC.PRODUTO AND TPC.TABELA_PRECO = $tabelaPreco " +
                    "AND TPC.CONDICAO_PAGTO = $condicaoPagamento) " +
                    "WHERE PRODUTO.idEMP = ? ORDER BY PRODUTO.DESCRICAO", prefIdEmp)
            for (resultColumns in columns) {
                val produto = Produto()
                produto.idProduto = resultColumns[0].toInt()
                produto.codigo = resultColumns[1].toInt()
                produto.descricao = resultColumns[2]
                // A color is attached only when both its id and its description came back, which a
                // missed LEFT JOIN does not give.
                if (!resultColumns[3].isNullOrEmpty() && resultColumns[4] != null) {
                    val cor = Cor()
                    cor.idCor = resultColumns[3].toInt()
                    cor.descricaoCor = resultColumns[4]
                    produto.cor = cor
                }
                produto.referencia = resultColumns[5]
                produto.qteAtu = resultColumns[6].toDouble()
                // The price comes from the condition column at index 9, so a product without a
                // matching condition gets 0.0.
                produto.vendaUnit = resultColumns[9].toDouble()
                produto.selected = false
                produtoList.add(produto)
            }
        } catch (e: Exception) {
            Log.i("ApiInfo", "Erro ao recuperar a lista de produtos da tabelaPrecoProdutos")
            e.printStackTrace()
        }

        return produtoList
    }

    /**
     * Deletes every row of the company whose price table is not listed in codigos, keeping only
     * the listed ones; a null codigos is passed on as an empty string. Returns false only when an
     * exception was caught.
     */
    fun deleteByCodigoTabelaPrecoCondicoes(codigos: String?, prefIdEmp: String?): Boolean {
        var retorno = true
        try {
            val builder = dao.deleteBuilder()
            builder.where().notIn("TABELA_PRECO", GenericDao.codigos(codigos ?: "")).and().eq("idEMP", prefIdEmp)
            builder.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            retorno = false
        }

        return retorno
    }

    companion object {
        private var INSTANCE: TabelaPrecoCondicoesDao? = null

        @Synchronized
        @Throws(SQLException::class)
        fun getInstance(context: Context): TabelaPrecoCondicoesDao {
            return INSTANCE ?: TabelaPrecoCondicoesDao(context).also { INSTANCE = it }
        }
    }

}
