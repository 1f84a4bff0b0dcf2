/*
 * Downloads the price rows of each product in each price table for one company and writes them
 * into the local database, as one step in a chain of sync tasks that share a single progress
 * dialog. doInBackground first joins the codes of the company's local price tables into a comma
 * list for the REST request. It then maps the response into a status string in resultado[1]. On a
 * 200 it either inserts every row at once, when the local table is empty, or inserts or updates
 * row by row. onPostExecute reads the same resultado array and either starts
 * SyncTabelaPrecoCondicoes with the same dialog or shows an alert and dismisses the dialog.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.TabelaPrecoProdutoDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.database.Produto;
import br.com.evvania.models.database.TabelaPreco;
import br.com.evvania.models.database.TabelaPrecoProduto;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.json.TabelaPrecoProdutoJson;
import br.com.evvania.rest.TabelaPrecoProdREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.sql.SQLException;
import java.util.List;

/**
 * The Context passed to execute is not read; all work uses the static mContext set in the
 * constructor. The String[] result holds the HTTP code at index 0 and a status token at index 1.
 */
public class SyncTabelaPrecoProduto extends AsyncTask<Context, Void, String[]> {

    /**
     * Supplied by the caller and handed on down the chain; this task only sets its progress and
     * labels, and dismisses it only on failure.
     */
    private final MaterialDialog progressDialog;

    //Variaveis transportadas de outras Classes
    private String Servidor;
    private int CodUsuario;
    /**
     * Static, so every instance shares it and each constructor call replaces it; the nested
     * builderMessage class also reads it in show().
     */
    private static Context mContext;
    /**
     * Company id kept as a String and parsed with Integer.parseInt for the user and
     * ControleSistema lookups.
     */
    private String prefIdEmp;
    private List<TabelaPrecoProdutoJson> listJson;
    /**
     * The same array the REST client returns; index 1 is overwritten here with the status token
     * that onPostExecute matches on.
     */
    private String[] resultado;
    private AlertDialog.Builder builderMessage;

    public SyncTabelaPrecoProduto(Context context, String Servidor, int CodUsuario, String prefIdEmp, MaterialDialog dialog) {
        SyncTabelaPrecoProduto.mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
        this.progressDialog = dialog;
    }

    /**
     * Runs on the UI thread before doInBackground: resets the shared dialog's progress and labels
     * this run as step 14 of 17.
     */
    protected void onPreExecute() {
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("14/17 - sincronizando tabela TABELA_PRECO_PRODUTO");
    }

    /**
     * Returns resultado with index 1 set to one of three things: the server's own text when no
     * branch matches, a renamed token for timeouts or a bad address, or ListaVazia, RESULT_OK,
     * RESULT_ERROR or RESULT_CONTRAINT_EXCEPTION after the database work.
     */
    @Override
    protected String[] doInBackground(Context... params) {
        Pessoa pessoa = new Pessoa();
        Usuario usuario = new Usuario();
        // Stays empty if the company has no price tables or the lookups throw SQLException; the
        // request is then sent with an empty code list.
        String codTabPrecoInserir = "";
        //Recuperando usuario na empresa similiar.
        try {
            final UsuarioDao users = UsuarioDao.getInstance(mContext);
            // The seller's Pessoa found here matters later: in the update branch a row is written
            // only when that Pessoa has a price table.
            usuario = users.getUsuarioByIdEmp(Integer.parseInt(this.prefIdEmp));
            //buscar a pessoa do vendedor do usuario na empresa
            pessoa = PessoaDao.getInstance(mContext).getPessoaByCodigo(usuario.getVendedor().getCodigo(), this.prefIdEmp);
            List<TabelaPreco> listTabelaPreco = TabelaPrecoDao.getInstance(mContext).getTabelaPrecoByIdEmp(prefIdEmp);
            // Joins the codes with commas and no trailing comma: codes 3, 5 and 8 give "3,5,8",
            // and a single table gives just its code.
            for (int i = 0; i < listTabelaPreco.size(); i++) {
                if (i == listTabelaPreco.size() - 1) {
                    codTabPrecoInserir += listTabelaPreco.get(i).getCodigo();
                } else {
                    codTabPrecoInserir += listTabelaPreco.get(i).getCodigo() + ",";
                }
            }
        } catch (SQLException e) {
            // An SQLException is only printed; the REST call still runs with the codes joined
            // before the failure, and pessoa keeps its last assigned value.
            e.printStackTrace();
        }
        //Instacia da classe TabelaPrecoProdREST
        TabelaPrecoProdREST tabPrepProdutos = new TabelaPrecoProdREST();
        // getResposta and getResultado are read afterwards from this same REST instance, so they
        // reflect this call.
        listJson = tabPrepProdutos.getTabelaPrecoProdutosJson(Servidor, CodUsuario, mContext, codTabPrecoInserir, prefIdEmp);
        //pegando a resposta do servidor
        resultado = tabPrepProdutos.getResposta();
        //Pegando o resultado da empresa para comparacao
        String[] resultadoEmp = tabPrepProdutos.getResultado();
        //Pegando o codigo 200 com retorno de uma lsita vazia
        if (resultado[0].equals("200") && resultado[1].equals("[]") && !resultadoEmp[1].equalsIgnoreCase("1")) {
            // A 200 with body "[]" becomes ListaVazia only when the company flag resultadoEmp[1]
            // is not "1". With the flag set, it falls through to the 200 branch, where an empty
            // list writes nothing.
            resultado[1] = "ListaVazia";
        } else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("SocketTimeoutException")) {
            // Timeout and bad-address texts are matched case-insensitively and renamed to the
            // tokens onPostExecute checks; any other non-200 keeps the server's text in index 1.
            resultado[1] = "SocketTimeoutException";
        } else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception")) {
            resultado[1] = "TimeOut";
        } else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            resultado[1] = "IllegalArgumentException";
        } else if (resultado[0].equals("200")) {
            // A 200 reaches the database work; an empty body only with the delete flag set.
            try {
                //progessbar
                progressDialog.setMaxProgress(listJson.size());

                //Recuperando o controle do sistema da empresa
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                // Looked up once and attached to every row written in this run.
                ControleSistema controleSistema = controleSistemaDao.getById(Integer.parseInt(prefIdEmp));

                TabelaPrecoProdutoDao tabelaPrecoProdutoDao = TabelaPrecoProdutoDao.getInstance(mContext);
                ProdutoDao produtoDao = ProdutoDao.getInstance(mContext);
                TabelaPrecoDao tabelaPrecoDao = TabelaPrecoDao.getInstance(mContext);

                // An empty local table, where getFirst returns null, takes the fast path. Rows are
                // inserted with no search for existing ones, and the price table found by code is
                // set without checking the lookup result.
                if (tabelaPrecoProdutoDao.getFirst() == null && listJson.size() > 0) {
                    for (TabelaPrecoProdutoJson tpp : listJson) {
                        TabelaPrecoProduto tabelaPrecoProduto = new TabelaPrecoProduto();
                        //verifica por codigo do produto se o produto existe||
                        Produto produto = produtoDao.getProdutoByCodigo(tpp.getProduto(), prefIdEmp);

                        // Rows whose product code is unknown locally, or found with id 0, are
                        // skipped but still advance the bar, so each server row moves it by one up
                        // to listJson.size().
                        if (produto != null && produto.getIdProduto() != 0) {

                            tabelaPrecoProduto.setDescontoMax(tpp.getDescontoMax());
                            tabelaPrecoProduto.setIdControleSistema(controleSistema);
                            tabelaPrecoProduto.setProduto(produto);
                            tabelaPrecoProduto.setTabelaPreco(tabelaPrecoDao.getTabelaPrecoByCodigo(tpp.getTabelaPreco(), prefIdEmp));
                            tabelaPrecoProduto.setTipo(tpp.getTipo());
                            tabelaPrecoProduto.setUnitarioPrazo(tpp.getUnitarioPrazo());
                            tabelaPrecoProduto.setUnitarioVista(tpp.getUnitarioVista());

                            tabelaPrecoProdutoDao.insert(tabelaPrecoProduto);
                        }
                        //incrementado a progressbar
                        progressDialog.incrementProgress(1);
                    }
                    resultado[1] = "RESULT_OK"; //sucesso na inserção
                    return resultado;
                } else if (listJson.size() > 0) {
                    for (TabelaPrecoProdutoJson tpp : listJson) {
                        TabelaPrecoProduto tabelaPrecoProduto = new TabelaPrecoProduto();
                        //verifica por codigo do produto se o produto existe||
                        Produto produto = produtoDao.getProdutoByCodigo(tpp.getProduto(), prefIdEmp);

                        if (produto != null && produto.getIdProduto() != 0) {

                            //buscando pelo codigo da tabPreco para saber se ela esta cadastrada
                            TabelaPreco tabelaPreco = tabelaPrecoDao.getTabelaPrecoByCodigo(tpp.getTabelaPreco(), prefIdEmp);

                            // Rows that name a price table not stored locally for this company are
                            // skipped.
                            if (tabelaPreco != null) {

                                tabelaPrecoProduto.setDescontoMax(tpp.getDescontoMax());
                                tabelaPrecoProduto.setIdControleSistema(controleSistema);
                                tabelaPrecoProduto.setProduto(produto);
                                tabelaPrecoProduto.setTabelaPreco(tabelaPreco);
                                tabelaPrecoProduto.setTipo(tpp.getTipo());
                                tabelaPrecoProduto.setUnitarioPrazo(tpp.getUnitarioPrazo());
                                tabelaPrecoProduto.setUnitarioVista(tpp.getUnitarioVista());

                                //buscando pelo codigo do produto o produto cadastrado pra saber se tabela preco ja pertence a ele
                                if (tabelaPrecoProduto.getProduto() != null && pessoa.getTabelaPreco() != null) {
                                    // Reached only when the seller's Pessoa has a price table. The
                                    // existing row is looked up by local price-table id and
                                    // product id within the company.
                                    TabelaPrecoProduto tabelaPrecoProdutoExistente = tabelaPrecoProdutoDao.getTabelaPrecoProdutoByTabelaPrecoAndProduto(tabelaPreco.getIdTabelaPreco(), tabelaPrecoProduto.getProduto().getIdProduto(), prefIdEmp);
                                    //verifica se já existe esta Tabela pertencente ao produto, se existir update
                                    if (tabelaPrecoProdutoExistente != null && tabelaPrecoProdutoExistente.getIdTabelaPrecoProduto() != 0) {
                                        // A match with a non-zero id is updated by that id, so a
                                        // price-table and product pair is not inserted twice.
                                        tabelaPrecoProdutoDao.TabelaPrecoProdutoUpdate(tabelaPrecoProdutoExistente.getIdTabelaPrecoProduto(), tabelaPrecoProduto, prefIdEmp);
                                    } else {
                                        tabelaPrecoProdutoDao.insert(tabelaPrecoProduto);
                                    }
                                }


                            }
                        }
                        //incrementado a progressbar
                        progressDialog.incrementProgress(1);
                    }
                }

                resultado[1] = "RESULT_OK"; //sucesso na inserção
                return resultado;
            } catch (SQLiteConstraintException e) {
                // A constraint violation sets its token but does not return here; control reaches
                // the final return with the same array.
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());

                // Any other exception in the database work ends as RESULT_ERROR.
                resultado[1] = "RESULT_ERROR";
                return resultado;
            }
        }
        return resultado;
    }

    /**
     * Runs on the UI thread and reads the field resultado, which is the same array passed in as
     * result. RESULT_OK or ListaVazia starts the next step and leaves the dialog open; every other
     * token shows an alert and dismisses the dialog, ending the chain.
     */
    @Override
    protected void onPostExecute(String[] result) {
        //em caso de sucesso segue para a sincronizacao das condicoes da tabela de preco

        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")) {

            try {
                // The next task gets the same context, server, user, company and dialog, so the
                // sync goes on with the same progress dialog.
                final SyncTabelaPrecoCondicoes sync = new SyncTabelaPrecoCondicoes(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog);
                sync.execute(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {
            // buildAlertDialog must run first because it creates the builder that the following
            // calls use.
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("CPF ou CNPJ devem ser informados obrigatoriamente no cadastro do usuário no SIDI.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (resultado[1].equals("RESULT_ERROR")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (resultado[1].equals("RESULT_SQLEXCEPTION")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (resultado[1].equals("USER_INVALID")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("c\u00f3digo de usu\u00e1rio n\u00e3o \ufffd respondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (resultado[1].equals("SocketTimeoutException")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (resultado[1].equalsIgnoreCase("TimeOut")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            // Includes the server address so the user can check the configured value.
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o Endereço.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado.");
            builderMessage.show();
            progressDialog.dismiss();
        } else {
            // Fallback for any token not listed above, such as a server text passed through
            // unchanged.
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();
        }
    }

    //construção da mensagem
    public void buildAlertDialog() {
        // A fresh builder for each alert replaces the field; the OK button only closes the dialog.
        builderMessage = new AlertDialog.Builder(mContext);
        builderMessage.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
    }

    /**
     * Static holder for a title and a message; show() builds a light-themed MaterialDialog from
     * them, with an OK button, on the shared static mContext.
     */
    private static class builderMessage{
        private static String title;
        private static String message;

        public static void setTitle(String text){
            title = text;
        }

        public static void setMessage(String text) {
            message = text;
        }

        public static void show() {
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .theme(Theme.LIGHT)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
