/*
 * Downloads the company's sale types from the server and mirrors them into the local database as
 * step 7 of 17 in the chained sync, sharing one progress dialog with the other tasks.
 * doInBackground maps the REST status into resultado[1]. On a 200 it inserts every row at once
 * when the local table is empty. Otherwise it inserts or updates each type by its sigla and, when
 * the company flag resultadoEmp[1] is "1", deletes local types whose sigla was not in the
 * response. onPostExecute then starts SyncSituacaoProducao, or shows an alert and dismisses the
 * dialog.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.TipoVendaDao;
import br.com.evvania.models.database.TipoVenda;
import br.com.evvania.models.json.TipoVendaJson;
import br.com.evvania.rest.TipoVendaREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

/**
 * The Context passed to execute is not read; the static mContext is used. The result holds the
 * HTTP code at index 0 and a status token at index 1.
 */
public class SyncTipoVenda extends AsyncTask<Context, Void, String[]> {

    private final MaterialDialog progressDialog;

    //Variaveis transportadas de outras Classes
    private String Servidor;
    private int CodUsuario;
    /**
     * Static, shared by every instance and replaced by each constructor call; the nested
     * builderMessage class also reads it.
     */
    private static Context mContext;
    private String prefIdEmp;
    private List<TipoVendaJson> listJson;
    private String[] resultado;
    private AlertDialog.Builder builderMessage;
    /**
     * Built only in the update branch: a quoted, comma-separated list of the siglas received,
     * which is passed to the delete.
     */
    private String codigosListJson;

    public SyncTipoVenda(Context context, String Servidor, int CodUsuario, String prefIdEmp, MaterialDialog dialog) {
        SyncTipoVenda.mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
        this.progressDialog = dialog;
    }

    /**
     * Runs on the UI thread before doInBackground: resets progress and labels this run as step 7
     * of 17.
     */
    protected void onPreExecute() {
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("07/17 - sincronizando tabela TIPO_VENDA");
    }

    /**
     * Returns resultado with index 1 set to a renamed error token, ListaVazia, a database outcome,
     * or the server's own text when no branch matches.
     */
    @Override
    protected String[] doInBackground(Context... params) {

        //Instacia da classe TipoVendaREST
        TipoVendaREST tipoVendaREST = new TipoVendaREST();
        // Unlike the price sync, no local lookup comes first; the request carries only the server,
        // user, context and company id.
        listJson = tipoVendaREST.getTipoVenda(Servidor, CodUsuario, mContext, this.prefIdEmp);
        //pegando a resposta do servidor
        resultado = tipoVendaREST.getResposta();
        //Pegando o resultado da empresa para comparacao
        String[] resultadoEmp = tipoVendaREST.getResultado();
        //Pegando o codigo 200 com retorno de uma lsita vazia
        if (resultado[0].equals("200") && resultado[1].equals("[]") && !resultadoEmp[1].equalsIgnoreCase("1")) {
            // A 200 with body "[]" counts as an empty list only without the company flag "1". With
            // the flag set, it goes to the update branch, so local types can still be deleted.
            resultado[1] = "ListaVazia";
        } else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("SocketTimeoutException")) {
            // Timeout and bad-address texts are matched case-insensitively and renamed to the
            // tokens onPostExecute checks; any other non-200 keeps the server's text.
            resultado[1] = "SocketTimeoutException";
        } else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception")) {
            resultado[1] = "TimeOut";
        } else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            resultado[1] = "IllegalArgumentException";
        } else if (resultado[0].equals("200")) {
            try {
                //progessbar
                progressDialog.setMaxProgress(listJson.size());

                //acesso ao controle do sistema da empresa
                final ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                TipoVendaDao tipoVendaDao = TipoVendaDao.getInstance(mContext);

                // Empty local table: every row is inserted without an existence check and without
                // building the sigla list, so the delete never runs on this path.
                if (tipoVendaDao.getFirst() == null && listJson.size() > 0) {
                    for (TipoVendaJson tvj : listJson) {
                        TipoVenda tipoVenda = new TipoVenda();

                        tipoVenda.setAdministrador(tvj.getAdministrador());
                        tipoVenda.setDescricaoTipo(tvj.getDescricaoTipo());
                        // getById runs again for each row; a non-numeric prefIdEmp makes parseInt
                        // throw, which the generic catch turns into RESULT_ERROR.
                        tipoVenda.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(this.prefIdEmp)));
                        tipoVenda.setSiglaTipo(tvj.getSiglaTipo());

                        tipoVendaDao.insert(tipoVenda);
                        //incrementado a progressbar
                        progressDialog.incrementProgress(1);
                    }
                    resultado[1] = "RESULT_OK"; //sucesso na inserção
                    return resultado;
                } else {
                    codigosListJson = "";
                    if (listJson.size() > 0) {
                        for (TipoVendaJson tvj : listJson) {
                            TipoVenda tipoVenda = new TipoVenda();

                            tipoVenda.setAdministrador(tvj.getAdministrador());
                            tipoVenda.setDescricaoTipo(tvj.getDescricaoTipo());
                            tipoVenda.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(this.prefIdEmp)));
                            tipoVenda.setSiglaTipo(tvj.getSiglaTipo());

                            // The lookup by sigla within the company decides between insert and
                            // update.
                            TipoVenda tipoVendaBySiglaTipo = tipoVendaDao.getTipoVendaBySiglaTipo(tipoVenda.getSiglaTipo(), prefIdEmp);
                            //criando uma string com os codigos que irão ser inseridos/atualizados
                            codigosListJson += "'" + String.valueOf(tvj.getSiglaTipo()).replace("'", "''") + "',";
                            // Not found, or found with id 0, means insert; otherwise the existing
                            // row is updated by its id. Both paths advance the bar by one per
                            // server row.
                            if (tipoVendaBySiglaTipo == null || tipoVendaBySiglaTipo.getIdTipoVenda() == 0) {
                                tipoVendaDao.insert(tipoVenda);
                                //incrementado a progressbar
                                progressDialog.incrementProgress(1);
                            } else {
                                tipoVendaDao.TipoVendaUpdate(tipoVendaBySiglaTipo.getIdTipoVenda(), tipoVenda, prefIdEmp);
                                //incrementado a progressbar
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }

                    //removendo a virgula final e as aspas das pontas
                    if (codigosListJson.length() > 1) {
                        // Removes the trailing comma, then the last quote, then the first quote.
                        // Siglas A and B'C build "'A','B''C',", which becomes "A','B''C". A single
                        // sigla A becomes "A", and an empty list leaves "" untouched.
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                        codigosListJson = codigosListJson.substring(1, codigosListJson.length());
                    }

                    // With the flag set, types missing from the response are deleted. If the
                    // response list was empty, the sigla list passed is "".
                    if (resultadoEmp[1].equalsIgnoreCase("1")) {
                        //excluindo todos os codigos que NÃO foram inseridos ou atualizados

                        tipoVendaDao.TipoVendaDeleteNotInCodigo(codigosListJson, prefIdEmp);
                    }

                    resultado[1] = "RESULT_OK"; //sucesso na inserção
                    return resultado;
                }
            } catch (SQLiteConstraintException e) {
                // A constraint violation sets its token and falls through to the final return with
                // the same array.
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
     * Reads the field resultado, the same array as result. RESULT_OK or ListaVazia starts the next
     * step with the dialog still open; every other token shows an alert and dismisses the dialog.
     */
    @Override
    protected void onPostExecute(String[] result) {
        //em caso de sucesso segue para a sincronizacao da situacao de producao

        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")) {

            try {
                // Hands the same context, server, user, company and dialog on to the
                // production-status step.
                final SyncSituacaoProducao sync = new SyncSituacaoProducao(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog);
                sync.execute(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {
            // buildAlertDialog must run first because it creates the builder these calls use.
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
            // Fallback for any unlisted token, such as server text passed through unchanged.
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();
        }
    }

    //construção da mensagem
    public void buildAlertDialog() {
        // A new builder for each alert replaces the field; the OK button only closes the dialog.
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
