/*
 * Runs one step of a chained data sync in the background. It gathers the local price table codes
 * for the selected company, downloads the price-table payment conditions for those codes from the
 * server, and writes each one into the local database, inserting or updating as needed.
 * onPreExecute labels the shared progress dialog, and doInBackground does the download and
 * storage, leaving a status pair in resultado. onPostExecute reads that pair and either starts
 * SyncVenda with the same dialog or shows an alert and dismisses the dialog. The context is kept
 * in a static field, so each new instance replaces the one that every instance and the nested
 * class see.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.TabelaPrecoCondicoesDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.database.TabelaPreco;
import br.com.evvania.models.database.TabelaPrecoCondicoes;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.json.TabelaPrecoCondicoesJson;
import br.com.evvania.rest.TabelaPrecoCondicoesREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.sql.SQLException;
import java.util.List;

public class SyncTabelaPrecoCondicoes extends AsyncTask<Context, Void, String[]> {
    /**
     * Static, so it is shared by all instances and by the nested builderMessage class; the
     * constructor overwrites it each time.
     */
    private static Context mContext = null;
    private AlertDialog.Builder builderMessage;
    /**
     * Status pair from the REST call: index 0 holds the status code as text and index 1 the body
     * or an error name, which doInBackground replaces with an outcome tag that onPostExecute
     * switches on.
     */
    private String[] resultado;
    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;
    /**
     * Rows parsed from the server response; its size becomes the progress maximum.
     */
    private List<TabelaPrecoCondicoesJson> listJson;
    /**
     * Passed in from the previous step and handed on to SyncVenda, so one dialog spans the whole
     * chain; only the error paths here dismiss it.
     */
    private final MaterialDialog progressDialog;


    public SyncTabelaPrecoCondicoes(Context context, String Servidor, int CodUsuario, String idEmp, MaterialDialog progressDialog) {
        mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = idEmp;
        this.progressDialog = progressDialog;
    }


    @Override
    protected void onPreExecute() {

        // Resets the bar, because the maximum is set again later to this step's row count.
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("15/17 - sincronizando tabela TABELA_PRECO_CONDICOES");
    }

    @Override
    protected String[] doInBackground(Context... params) {
        Pessoa pessoa = new Pessoa();
        Usuario usuario = new Usuario();
        String codTabelas = "";
        try {
            // prefIdEmp must hold a numeric company id, since it is parsed here and again for
            // every row.
            usuario = UsuarioDao.getInstance(mContext).getUsuarioByIdEmp(Integer.parseInt(prefIdEmp));
            pessoa = PessoaDao.getInstance(mContext)
                    .getPessoaByCodigo(usuario.getVendedor().getCodigo(), prefIdEmp);


            // comma-separated list of price table codes sent to the server
            List<TabelaPreco> tabelas = TabelaPrecoDao.getInstance(mContext).getTabelaPrecoByIdEmp(prefIdEmp);
            // Joins the codes with commas and no trailing comma, e.g. tables with codes 3, 5 and 9
            // give "3,5,9"; with no tables the string stays empty.
            for (int x = 0; x < tabelas.size(); x++) {
                if (x == tabelas.size() - 1) {
                    codTabelas += tabelas.get(x).getCodigo();
                } else {
                    codTabelas += tabelas.get(x).getCodigo() + ",";
                }
            }

        } catch (SQLException e) {
            // A database error is only logged; the request below still runs with whatever codes
            // were collected before the failure, possibly none.
            e.printStackTrace();

        }
        TabelaPrecoCondicoesREST tabelaPrecoCondicoesREST = new TabelaPrecoCondicoesREST();
        listJson = tabelaPrecoCondicoesREST.getTabelaPrecoCondicoesJson(Servidor, CodUsuario, mContext, codTabelas, prefIdEmp);
        resultado = tabelaPrecoCondicoesREST.getResposta();
        tabelaPrecoCondicoesREST.getResultado();
        // Status 200 with a literal empty JSON array means the server has nothing for these
        // tables; it is tagged ListaVazia so onPostExecute still moves on to the next step.
        if (resultado[0].equals("200") && resultado[1].equals("[]")) {
            resultado[1] = "ListaVazia";
            return resultado;
        } else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("SocketTimeoutException")) {
            resultado[1] = "SocketTimeoutException";
            return resultado;
        } else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception")) {
            resultado[1] = "TimeOut";
            return resultado;
        } else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            resultado[1] = "IllegalArgumentException";
            return resultado;
        } else if (resultado[0].equals("200") && !resultado[1].equals("[]")) {
            try {
                progressDialog.setMaxProgress(listJson.size());
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                TabelaPrecoCondicoesDao tabelaPrecoCondicoesDao = TabelaPrecoCondicoesDao.Companion.getInstance(mContext);
                CondicaoPagamentoDao condicaoPagamentoDao = CondicaoPagamentoDao.getInstance(mContext);
                TabelaPrecoDao tabelaPrecoDao = TabelaPrecoDao.getInstance(mContext);
                ProdutoDao produtoDao = ProdutoDao.getInstance(mContext);
                // An empty local table (getFirst returns null) takes the fast path, inserting
                // every row without looking for existing ones.
                if (tabelaPrecoCondicoesDao.getFirst() == null && listJson.size() > 0) {
                    for (TabelaPrecoCondicoesJson tpcJson : listJson) {
                        TabelaPrecoCondicoes tpc = new TabelaPrecoCondicoes();
                        tpc.setCondicaoPagamento(condicaoPagamentoDao.getCondicaoByCodigo(tpcJson.getCondicaoPagto(), prefIdEmp));
                        tpc.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        tpc.setProduto(produtoDao.getProdutoByCodigo(tpcJson.getProduto(), prefIdEmp));
                        tpc.setTabelaPreco(tabelaPrecoDao.getTabelaPrecoByCodigo(tpcJson.getTabelaPreco(), prefIdEmp));
                        tpc.setUnitario(tpcJson.getUnitario());
                        // Rows whose payment condition, price table or product has no local match
                        // are skipped, yet they still advance the bar so it reaches its maximum.
                        if (tpc.getCondicaoPagamento() != null && tpc.getTabelaPreco() != null && tpc.getProduto() != null) {
                            tabelaPrecoCondicoesDao.insert(tpc);
                        }
                        progressDialog.incrementProgress(1);
                    }
                    resultado[1] = "RESULT_OK";
                    return resultado;
                } else if (listJson.size() > 0) {
                    for (TabelaPrecoCondicoesJson tpcJson : listJson) {
                        TabelaPrecoCondicoes tpc = new TabelaPrecoCondicoes();
                        tpc.setCondicaoPagamento(condicaoPagamentoDao.getCondicaoByCodigo(tpcJson.getCondicaoPagto(), prefIdEmp));
                        tpc.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        tpc.setProduto(produtoDao.getProdutoByCodigo(tpcJson.getProduto(), prefIdEmp));
                        tpc.setTabelaPreco(tabelaPrecoDao.getTabelaPrecoByCodigo(tpcJson.getTabelaPreco(), prefIdEmp));
                        tpc.setUnitario(tpcJson.getUnitario());
                        if (tpc.getCondicaoPagamento() != null && tpc.getTabelaPreco() != null && tpc.getProduto() != null) {
                            TabelaPrecoCondicoes tabelaCond = tabelaPrecoCondicoesDao.getTabelaPrecoCondByCodPagtoAndCodTabelaAndProduto
                                    (tpc.getCondicaoPagamento().getIdCondicaoPagamento(), tpc.getTabelaPreco().getIdTabelaPreco(), tpc.getProduto().getIdProduto(), prefIdEmp);
                            if (tabelaCond != null && tabelaCond.getIdTabelaPrecoCondicoes() != 0) {
                                tabelaPrecoCondicoesDao.updateTabelaPrecoCondicoes(tabelaCond.getIdTabelaPrecoCondicoes(), tpc, prefIdEmp);
                            } else {
                                tabelaPrecoCondicoesDao.insert(tpc);
                            }
                        }
                        progressDialog.incrementProgress(1);
                    }
                }
                // Reached after the update loop, or when the list is empty despite a body other
                // than "[]", in which case nothing is written.
                resultado[1] = "RESULT_OK";
                return resultado;
            } catch (SQLiteConstraintException e) {
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return resultado;

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                resultado[1] = "RESULT_ERROR";
                return resultado;

            }
        } else {
            // Other status codes pass through unchanged, so onPostExecute falls to its last branch
            // and shows the raw body.
            return resultado;
        }
    }

    /**
     * Reads the resultado field rather than result; both are the same array, because every path of
     * doInBackground returns resultado.
     */
    @Override
    protected void onPostExecute(String[] result) {
        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")) {
            try {
                // Success or an empty list starts the next sync step, handing over the same
                // context, server, user, company and dialog; the dialog stays open for it.
                new SyncVenda(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog).execute(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {
            // Each error branch first builds a fresh builder, since buildAlertDialog replaces the
            // field. It then sets the title and message, shows the alert and closes the progress
            // dialog, which ends the chain.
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
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Acme Software.");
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
            builderMessage.setMessage("código de usuário não \ufffd respondente a um vendedor. Entre em contato com sua empresa.");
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
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();
        }
    }

    /**
     * Creates a new AlertDialog.Builder on the shared context with an OK button whose listener
     * does nothing; clicking the button closes the dialog by default.
     */
    public void buildAlertDialog() {
        builderMessage = new AlertDialog.Builder(mContext);
        builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Keeps a title and message in static fields and shows them as a light-themed MaterialDialog
     * with an OK button, built on the shared static context.
     */
    private static class builderMessage {
        private static String title;
        private static String message;

        public static void setTitle(String newTitle) {
            title = newTitle;
        }

        public static void setMessage(String newMessage) {
            message = newMessage;
        }

        /**
         * Uses whichever title and message were set last, since both fields are static and shared.
         */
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
