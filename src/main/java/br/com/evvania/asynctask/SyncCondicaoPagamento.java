/*
 * Downloads the company's payment conditions through CondicaoPagamentoREST in the background,
 * merges them into the local table, and then launches SyncPessoa with the same progress dialog as
 * the next step of the sync chain. The REST reply in resultado has a status in slot 0 and a body
 * or exception name in slot 1. doInBackground replaces slot 1 with an outcome code, and
 * onPostExecute reads that code to either continue the chain or show a single alert and dismiss
 * the progress dialog. A second REST array carries the flag that decides whether local conditions
 * missing from the reply are deleted.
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
import br.com.evvania.models.database.CondicaoPagamento;
import br.com.evvania.models.json.CondicaoPagamentoJson;
import br.com.evvania.rest.CondicaoPagamentoREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

public class SyncCondicaoPagamento extends AsyncTask<Context, Void, String[]> {

    /**
     * Static and shared by all instances, so creating another SyncCondicaoPagamento swaps the
     * context used here for database access and dialogs.
     */
    private static Context mContext;
    private int CodUsuario;
    private List<CondicaoPagamentoJson> listJson;
    private String Servidor;
    private String prefIdEmp;
    /**
     * Reply from getResposta, with the status text in slot 0 and the body or exception name in
     * slot 1; slot 1 is rewritten with the outcome code onPostExecute switches on.
     */
    private String[] resultado;
    /**
     * Codes of all received conditions joined by commas for the delete step, e.g. codes 1, 3 and 7
     * give "1,3,7".
     */
    private String codigosListJson;
    private AlertDialog.Builder builderMessage;
    private final MaterialDialog progressDialog;

    public SyncCondicaoPagamento(Context context, String servidor, int CodUsuario, String prefIdEmp, MaterialDialog progressDialog) {
        mContext = context;
        this.Servidor = servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        // Resets the count because the dialog passed along the chain still shows the previous
        // task's progress.
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("10/17 - sincronizando tabela CONDICAO_PAGAMENTO");
    }

    @Override
    protected String[] doInBackground(Context... context) {
        CondicaoPagamentoREST condicaoPagamentoREST = new CondicaoPagamentoREST();
        listJson = condicaoPagamentoREST.getCondicaoPagamentoJson(Servidor, CodUsuario, mContext, prefIdEmp);
        resultado = condicaoPagamentoREST.getResposta();
        // Slot 1 here is the delete flag; "1" removes local conditions whose codes are absent from
        // the received list.
        String[] limitar_registro = condicaoPagamentoREST.getResultado();
        // "[]" becomes ListaVazia only with the delete flag off. With the flag set, it takes the
        // 200 branch, which deletes every local condition of the company.
        if (resultado[0].equals("200") && resultado[1].equals("[]") && !limitar_registro[1].equalsIgnoreCase("1")) {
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
        } else if (resultado[0].equals("200")) {
            try {
                CondicaoPagamento condicaoPagamento;
                // Each inserted or updated row advances the bar by one, so the maximum equals the
                // number of received rows.
                progressDialog.setMaxProgress(listJson.size());
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                final CondicaoPagamentoDao condicaoPagamentoDao = CondicaoPagamentoDao.getInstance(mContext);
                // With no local conditions yet and rows to load, every row is inserted directly;
                // otherwise each row is looked up by code and updated or inserted.
                if (condicaoPagamentoDao.getFirst() == null && listJson.size() > 0) {
                    for (CondicaoPagamentoJson json : listJson) {
                        condicaoPagamento = new CondicaoPagamento();
                        condicaoPagamento.setAVista(json.getAVista());
                        condicaoPagamento.setCodigo(json.getCodigo());
                        condicaoPagamento.setDescricao(json.getDescricao());
                        condicaoPagamento.setEnviarPrecoAVista(json.getEnviarPrecoAVista());
                        // The control record is fetched again for every row, from prefIdEmp parsed
                        // as an integer; a non-numeric value throws and ends as RESULT_ERROR.
                        condicaoPagamento.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        // The average-term field receives the local condition found by
                        // getCondicaoByCodigo for the JSON's prazo-medio code, so it points at
                        // another condition row of the same company.
                        condicaoPagamento.setPrazoMedio(condicaoPagamentoDao.getCondicaoByCodigo(json.getPrazoMedio(), prefIdEmp));
                        condicaoPagamentoDao.insert(condicaoPagamento);
                        progressDialog.incrementProgress(1);
                    }
                    resultado[1] = "RESULT_OK";
                    return resultado;
                } else {
                    codigosListJson = "";
                    if (listJson.size() > 0) {
                        for (CondicaoPagamentoJson json : listJson) {
                            CondicaoPagamento condicaoPagamentoverifica;
                            condicaoPagamento = new CondicaoPagamento();
                            condicaoPagamento.setAVista(json.getAVista());
                            condicaoPagamento.setCodigo(json.getCodigo());
                            condicaoPagamento.setDescricao(json.getDescricao());
                            condicaoPagamento.setEnviarPrecoAVista(json.getEnviarPrecoAVista());
                            condicaoPagamento.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                            condicaoPagamento.setPrazoMedio(condicaoPagamentoDao.getCondicaoByCodigo(json.getPrazoMedio(), prefIdEmp));
                            // Matches by code within the company; a result with local id 0 is
                            // treated as not found, and the row is inserted.
                            condicaoPagamentoverifica = condicaoPagamentoDao.getCondicaoByCodigo(condicaoPagamento.getCodigo(), prefIdEmp);
                            // Each code is appended before the update-or-insert choice, so both
                            // updated and newly inserted rows are kept by the delete step.
                            codigosListJson += Integer.toString(json.getCodigo()) + ",";
                            if (condicaoPagamentoverifica != null && condicaoPagamentoverifica.getIdCondicaoPagamento() != 0) {
                                condicaoPagamentoDao.CondicaoPagamentoUpdate(condicaoPagamentoverifica.getIdCondicaoPagamento(), condicaoPagamento, prefIdEmp);
                                progressDialog.incrementProgress(1);
                            } else {
                                condicaoPagamentoDao.insert(condicaoPagamento);
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }
                    // An empty list leaves the string empty.
                    if (!codigosListJson.isEmpty())
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                    // Deletion comes last, after every row of the reply has been written, and uses
                    // the complete code list.
                    if (limitar_registro[1].equalsIgnoreCase("1")) {
                        condicaoPagamentoDao.CondicaoPagamentoDeleteNotInCodigo(codigosListJson, prefIdEmp);
                    }

                    resultado[1] = "RESULT_OK";
                    return resultado;
                }

            } catch (SQLiteConstraintException e) {
                // A SQLite constraint violation gets its own code; any other exception, including
                // a null list from the REST call, is reported as RESULT_ERROR.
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
        }
        // Non-200 replies that matched none of the branches leave here with the REST text in slot
        // 1.
        return resultado;
    }

    @Override
    protected void onPostExecute(String[] result) {
        // Uses the field instead of the result parameter, which is the same array returned by
        // doInBackground. ListaVazia counts as success, so an empty reply still moves the chain
        // on.
        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")) {
            try {
                // Passes on the same server, user, company and progress dialog, keeping the dialog
                // open for the next table.
                new SyncPessoa(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog).execute(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {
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
            // The code is appended directly after the prefix with no space between them.
            builderMessage.setMessage("Erro inesperado." + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();
        }
    }

    /**
     * The builder field starts null, so every alert branch calls this before setting the title and
     * message; the OK button's empty listener leaves the dialog to close on its own when tapped.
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
     * Stores a title and message in static fields; show builds a light-themed MaterialDialog with
     * an OK button from them, using the shared static context.
     */
    private static class builderMessage {
        private static String message;
        private static String title;


        public static void setTitle(String newTitle) {
            title = newTitle;
        }

        public static void setMessage(String newMessage) {
            message = newMessage;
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
