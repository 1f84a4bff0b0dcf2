/*
 * Reads and writes Pessoa rows through the ORMLite dao inherited from GenericDao, with almost
 * every query and change limited to one idEMP value. One shared instance comes from getInstance.
 * Lookups catch their exceptions and return empty lists, an empty string or a freshly built Pessoa
 * rather than failing. Rows whose CODIGO is 0 are returned by getPessoasToSend, and updateCodigo
 * later writes a real code, which removes them from that set. The DeleteNotIn and DeleteAll
 * methods prune local rows for one idEMP.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.database.TabelaPreco;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The dao field and the codigos helper used below are inherited, since neither is declared in this
 * class.
 */
public class PessoaDao extends GenericDao<Pessoa> {
    /**
     * Created lazily by getInstance, so the Context passed on the first call is the one handed to
     * GenericDao; later Contexts are ignored.
     */
    private static PessoaDao INSTANCE;

    private PessoaDao(Context context) {
        super(context, Pessoa.class);
    }

    /**
     * synchronized, so two threads calling at the same moment cannot each build an instance.
     */
    public static synchronized PessoaDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new PessoaDao(context);
        }
        return INSTANCE;
    }

    public List<Pessoa> getPessoasFiltro(String filtro, String idEmp) {
        List<Pessoa> list = new ArrayList<>();
        try {
            QueryBuilder<Pessoa, Integer> qb = dao.queryBuilder();
            // The filter is wrapped in % on both sides, so "sil" matches any RAZAO_SOCIAL
            // containing it; a % or _ inside the filter also acts as a wildcard.
            qb.where().like("RAZAO_SOCIAL", "%" + filtro + "%").
                    and().
                    eq("idEMP", idEmp);

            list = dao.query(qb.prepare());
        } catch (Exception e) {
            // On any failure the empty list created above is returned, so callers cannot tell an
            // error from a search with no match.
            e.printStackTrace();
        }
        return list;
    }

    public List<Pessoa> getPessoasFiltroCNPJ(String filtro, String idEmp) {
        List<Pessoa> list = new ArrayList<>();
        try {
            QueryBuilder<Pessoa, Integer> qb = dao.queryBuilder();
            // Unlike the other Pessoa lookups, this one matches the company on the prefIdEmp
            // column instead of idEMP.
            qb.where().like("CGC", "%" + filtro + "%").
                    and().
                    eq("prefIdEmp", idEmp);

            list = dao.query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Pessoa> getPessoasFiltroCodigo(String filtro, String idEmp) {
        List<Pessoa> list = new ArrayList<>();
        // An empty filter returns an empty list without querying; a null filter throws
        // NullPointerException here.
        if (filtro.length() > 0) {
            // Parsing happens outside the try, so non-numeric text such as "12a" throws
            // NumberFormatException to the caller instead of producing an empty list.
            int codigo = Integer.parseInt(filtro);
            try {
                QueryBuilder<Pessoa, Integer> qb = dao.queryBuilder();
                qb.where().eq("CODIGO", codigo).
                        and().
                        eq("idEMP", idEmp);
                list = dao.query(qb.prepare());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public Pessoa getPessoaByCodigo(int codigo, String idEmp) {
        final List<Pessoa> list = new ArrayList<>();
        Pessoa pessoa = new Pessoa();
        try {
            QueryBuilder<Pessoa, Integer> qb = dao.queryBuilder();
            qb.where().eq("CODIGO", codigo).
                    and().
                    eq("idEMP", idEmp);

            list.addAll(dao.query(qb.prepare()));

            // Each match is reloaded in full by its id and overwrites pessoa, so the last of
            // several matches wins; with no match the blank Pessoa built above is returned.
            for (int i = 0; i < list.size(); i++) {
                pessoa = dao.queryForId(list.get(i).getIdPessoa());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pessoa;
    }

    public String getPessoaListaCodigoTabelasDistincts(int idVendedor, String idEmp) {
        final List<Pessoa> list = new ArrayList<>();
        Pessoa pessoa = new Pessoa();
        String tabelaPrecoDistinctIds = "";
        try {
            QueryBuilder<Pessoa, Integer> qb = dao.queryBuilder();
            qb.where().eq("VENDEDOR_CLIENTE", idVendedor).
                    and().
                    eq("idEMP", idEmp);

            // query() runs here and its result is discarded, but distinct and the TABELA_PRECO
            // column selection stay on qb and so also shape the prepared query below.
            qb.distinct().selectColumns("TABELA_PRECO").query();

            list.addAll(dao.query(qb.prepare()));

            for (int i = 0; i < list.size(); i++) {
                // Rows with no price table add nothing to the string.
                if (list.get(i).getTabelaPreco() != null) {
                    //Corrige o problema do ultimo elemento com virgula no final
                    if (i == list.size() - 1) {
                        tabelaPrecoDistinctIds = tabelaPrecoDistinctIds + list.get(i).getTabelaPreco().getCodigo();
                    } else {
                        tabelaPrecoDistinctIds = tabelaPrecoDistinctIds + list.get(i).getTabelaPreco().getCodigo() + ",";
                    }
                }
            }


            // A trailing comma remains when the last row has no table: codes 3 and 5 followed by a
            // null table give "3,5,", which this trims to "3,5". If no row had a table the string
            // is empty, charAt(-1) throws StringIndexOutOfBoundsException, and the catch leaves
            // the empty string as the result.
            if (tabelaPrecoDistinctIds.charAt(tabelaPrecoDistinctIds.length() - 1) == ',') {
                tabelaPrecoDistinctIds = tabelaPrecoDistinctIds.substring(0, tabelaPrecoDistinctIds.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabelaPrecoDistinctIds;
    }

    //Retorna a pessoa pelo codigo da Pessoa
    public Pessoa getPessoaByVendedor(int codigo, String idEmp) {
        final List<Pessoa> list = new ArrayList<>();
        Pessoa pessoa = new Pessoa();
        try {
            QueryBuilder<Pessoa, Integer> qb = dao.queryBuilder();
            qb.where().eq("CODIGO", codigo).
                    and().
                    eq("idEMP", idEmp);

            list.addAll(dao.query(qb.prepare()));

            // This uses the same last-match-wins reload as getPessoaByCodigo, and the filter is on
            // CODIGO, not on VENDEDOR_CLIENTE.
            for (int i = 0; i < list.size(); i++) {
                pessoa = dao.queryForId(list.get(i).getIdPessoa());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pessoa;
    }

    public TabelaPreco getPessoaTabelaPreco(int codigo, String idEmp) {
        // If no person matches, the result is whatever the blank Pessoa returned by
        // getPessoaByVendedor holds. The getTabelaPreco value is returned without a null check.
        TabelaPreco tabelaPreco = new TabelaPreco();
        Pessoa pessoa = new Pessoa();
        try {
            //Seleciona a pessoa pelo codigo
            pessoa = getPessoaByVendedor(codigo, idEmp);
            //Carrega a tabelaPreco
            tabelaPreco = pessoa.getTabelaPreco();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ApiInfo", "Erro ao recuperar a tabela de preço");
        }
        return tabelaPreco;
    }

    /*
        Recupera a lista de pessoas que precisam ser sincronizadas
     */

    public List<Pessoa> getPessoasToSend(String idEmp) {
        List<Pessoa> list = new ArrayList<>();
        try {
            QueryBuilder<Pessoa, Integer> qb = dao.queryBuilder();
            // CODIGO is compared with the text "0". This selects rows that have no code yet; once
            // updateCodigo stores a real code, a row drops out of this list.
            qb.where().eq("CODIGO", "0").
                    and().
                    eq("idEMP", idEmp);

            list = dao.query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void updateCodigo(int idPessoa, int codigo) {
        try {
            UpdateBuilder<Pessoa, Integer> updateBuilder = dao.updateBuilder();
            // The row is matched on idPESSOA alone, with no idEMP condition, unlike PessoaUpdate.
            updateBuilder.where().eq("idPESSOA", idPessoa);

            updateBuilder.updateColumnValue("CODIGO", codigo);

            // The SQL is logged at VERBOSE before it runs, so it appears even if update() then
            // fails.
            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL updateCodigo > " + updateBuilder.prepareStatementString());

            updateBuilder.update();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only the FILTRAR_PRODUTOS_TAB_PRECO column of the row with this idPESSOA, in the same
     * way updateCodigo sets CODIGO.
     */
    public void updateFiltrarProdutosTabPreco(int idPessoa, String filtrarProdutosTabPreco) {
        try {
            UpdateBuilder<Pessoa, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idPESSOA", idPessoa);

            updateBuilder.updateColumnValue("FILTRAR_PRODUTOS_TAB_PRECO", filtrarProdutosTabPreco);

            Timber.log(Log.VERBOSE, this.getClass().getSimpleName() + ":SQL updateCodigo > " + updateBuilder.prepareStatementString());

            updateBuilder.update();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Pessoa> getPessoasByCGC(String cgc, String idEmp) {
        List<Pessoa> list = new ArrayList<>();
        try {
            QueryBuilder<Pessoa, Integer> qb = dao.queryBuilder();
            // This is an exact CGC match, unlike the LIKE search in getPessoasFiltroCNPJ, and it
            // filters on idEMP instead of prefIdEmp.
            qb.where().eq("CGC", cgc).
                    and().
                    eq("idEMP", idEmp);

            list = dao.query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /*
        Retorna uma lista com todas as pessoas na base de dados
        para cada idEmpresa definido

      */
    public ArrayList<Pessoa> getPessoasByIdEmp(String idEmp) {
        ArrayList<Pessoa> list = new ArrayList<>();
        List<String> columnsToSelect;
        columnsToSelect = new ArrayList<>();
        columnsToSelect.add("idPESSOA");
        columnsToSelect.add("CODIGO");
        columnsToSelect.add("RAZAO_SOCIAL");
        columnsToSelect.add("NOME_FANTASIA");
        columnsToSelect.add("CGC");
        columnsToSelect.add("ENDERECO_INTERNET");
        columnsToSelect.add("CIDADE");
        columnsToSelect.add("BLOQUEADO");
        try {
            QueryBuilder<Pessoa, Integer> qb = dao.queryBuilder();
            // Only these eight columns are loaded, so the returned Pessoa objects are not complete
            // records: every other field keeps its default.
            qb.selectColumns(columnsToSelect);
            qb.where().eq("idEMP", idEmp);
            qb.orderBy("RAZAO_SOCIAL", true);
            // The cast depends on dao.query returning an ArrayList; otherwise the
            // ClassCastException is caught and the empty list is returned.
            list = (ArrayList<Pessoa>) dao.query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public Boolean PessoaDeleteByCGC(String cgc, String idEmp) {
        try {
            DeleteBuilder<Pessoa, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("CGC", cgc).
                    and().
                    eq("idEMP", idEmp);
            // A true result means the statement ran, not that any row was removed; false comes
            // only from an exception.
            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites the listed columns with pessoa's values, nulls included, and leaves CODIGO and
     * FILTRAR_PRODUTOS_TAB_PRECO to their own updaters. If idPessoa is not a row of idEmp, nothing
     * changes and no error is reported.
     */
    public void PessoaUpdate(int idPessoa, Pessoa pessoa, String idEmp) {
        try {
            UpdateBuilder<Pessoa, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idPESSOA", idPessoa)
                    .and().eq("idEMP", idEmp);

            updateBuilder.updateColumnValue("RAZAO_SOCIAL", pessoa.getRazaoSocial());
            updateBuilder.updateColumnValue("NOME_FANTASIA", pessoa.getNomeFantasia());

            updateBuilder.updateColumnValue("CGC", pessoa.getCgc());
            updateBuilder.updateColumnValue("INSC_ESTADUAL", pessoa.getInscEstadual());
            updateBuilder.updateColumnValue("SUFRAMA", pessoa.getSuframa());

            updateBuilder.updateColumnValue("ENDERECO_INTERNET", pessoa.getEnderecoInternet());
            updateBuilder.updateColumnValue("FONE1", pessoa.getFone1());
            updateBuilder.updateColumnValue("FONE2", pessoa.getFone2());

            updateBuilder.updateColumnValue("ENDERECO", pessoa.getEndereco());
            updateBuilder.updateColumnValue("BAIRRO", pessoa.getBairro());
            updateBuilder.updateColumnValue("CEP", pessoa.getCep());
            updateBuilder.updateColumnValue("CIDADE", pessoa.getCidade());
            updateBuilder.updateColumnValue("OBSERVACOES", pessoa.getObservacoes());


            updateBuilder.updateColumnValue("SIGLA_UF", pessoa.getSiglaUf());
            updateBuilder.updateColumnValue("TABELA_PRECO", pessoa.getTabelaPreco());
            updateBuilder.updateColumnValue("VENDEDOR_CLIENTE", pessoa.getVendedorCliente());

            updateBuilder.updateColumnValue("CODIGO_PAGTO", pessoa.getCondicaoPagamento());
            updateBuilder.updateColumnValue("BLOQUEADO", pessoa.getBloqueado());
            updateBuilder.updateColumnValue("NOME_VENDEDOR", pessoa.getNomeVendedor());

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean PessoaDeleteAllIdEmp(String idEmp) {
        try {
            DeleteBuilder<Pessoa, Integer> deleteBuilder = dao.deleteBuilder();
            // Removes every Pessoa of this idEMP; the result follows the same true and false rule
            // as PessoaDeleteByCGC.
            deleteBuilder.where().eq("idEMP", idEmp);
            deleteBuilder.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Boolean PessoaDeleteNotInCodigo(String codigos, String idEmp) {
        try {
            DeleteBuilder<Pessoa, Integer> deleteBuilder = dao.deleteBuilder();
            // Deletes this idEMP's rows whose CODIGO is not among the values produced by
            // codigos(codigos), so only the listed codes remain for that idEMP.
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
