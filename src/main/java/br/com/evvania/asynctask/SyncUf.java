/*
 * Pulls the UF list for one company from the server through UFREST and mirrors it into the local
 * UF table as step 02/17 of a synchronization chain. doInBackground maps the server status to an
 * outcome token in resultado[1] and then writes rows: a plain insert of every row when the table
 * is empty, otherwise an update or insert by sigla. When the server flag is "1", it also deletes
 * local UFs whose sigla was not in the response. onPostExecute starts SyncCidade with the same
 * progress dialog on success; on any other token it shows an alert and dismisses that dialog,
 * which ends the chain.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.models.database.UF;
import br.com.evvania.models.json.UFJson;
import br.com.evvania.rest.UFREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

/**
 * The String[] result is the array from the REST call: index 0 holds a status text such as "200"
 * or "404", and index 1 holds the body, an exception name or, once processed, the outcome token
 * that onPostExecute dispatches on.
 */
public class SyncUf extends AsyncTask<Context, Void, String[]> {

    /**
     * Static, so each new instance replaces the context for all instances; the static nested class
     * below also reads it.
     */
    private static Context mContext;
    private AlertDialog.Builder builderMessage;
    private String codigosListJson;
    private String Servidor;
    private int CodUsuario;
    private List<UFJson> listJson;
    private String prefIdEmp;
    private String[] resultado;
    /**
     * The same dialog object is passed along the chain, so progress, title and content set here
     * overwrite those of the previous step.
     */
    private final MaterialDialog progressDialog;

    /**
     * Synchronizes the UF table.
     *
     * @param context        the context
     * @param Servidor       the servidor
     * @param CodUsuario     the cod usuario
     * @param prefIdEmp      the pref id emp
     * @param progressDialog the progress dialog shared by the synchronization chain
     */
    public SyncUf(Context context, String Servidor, int CodUsuario, String prefIdEmp,
                  MaterialDialog progressDialog) {

        mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        // Progress is reset because the dialog still holds the count reached by the previous step.
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("02/17 - sincronizando tabela UF");
    }

    @Override
    protected String[] doInBackground(Context... contexts) {

        UFREST rest = new UFREST();
        // getJson performs the request; getResposta and getResultado then expose the status/body
        // pair and the server message, whose index 1 acts as the delete flag below.
        listJson = rest.getJson(Servidor, CodUsuario, mContext, prefIdEmp);
        resultado = rest.getResposta();

        String[] menssagemRest = rest.getResultado();

        // An empty list with a flag other than "1" counts as success, and the chain continues.
        // With flag "1", an empty list skips this branch and the 200 branch below deletes every
        // local UF of the company.
        if (resultado[0].equals("200") && resultado[1].equals("[]") && !menssagemRest[1].equalsIgnoreCase("1")) {
            resultado[1] = "ListaVazia";
            return resultado;
        }

        //tratamento de exceções ocorridas com o servidor
        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("SocketTimeoutException")){
          resultado[1] = "SocketTimeoutException";
            return resultado;
        }else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception")){
          resultado[1] = "TimeOut";
            return resultado;
        }else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")){
          resultado[1] = "IllegalArgumentException";
            return resultado;
        }


        // Any status other than 200 that none of the checks above caught goes to the final else
        // untouched.
        if (resultado[0].equals("200")) {
            try {

                // The maximum equals the row count because each processed row adds exactly one to
                // the progress.
                progressDialog.setMaxProgress(listJson.size());
                ControleSistemaDao controldao = ControleSistemaDao.getInstance(mContext);
                UFDao ufDao = UFDao.getInstance(mContext);

                // The first-load path only inserts: it does no lookups, builds no sigla list and
                // ignores the delete flag.
                if(ufDao.getFirst()==null){ //faz INSERT quando não há UFs cadastradas

                    if (listJson.size() > 0) {
                        for (UFJson uf : listJson) {
                            UF uftemp = new UF();
                            uftemp.setDescricao(uf.getDescricao());
                            // prefIdEmp must be numeric; otherwise parseInt throws
                            // NumberFormatException, which the generic catch turns into
                            // RESULT_ERROR.
                            uftemp.setIdControleSistema(controldao.getById(Integer.parseInt(prefIdEmp)));
                            uftemp.setSiglaUf(uf.getSiglaUf());

                            ufDao.insert(uftemp);
                            progressDialog.incrementProgress(1);

                        }

                    }

                    resultado[1] = "RESULT_OK";
                    return resultado;
                }else {
                    // The field is reset on each run so siglas from an earlier run are not carried
                    // into the delete list.
                    codigosListJson = "";
                    if (listJson.size() > 0) {
                        for (UFJson uf : listJson) {
                            UF uftemp = new UF();
                            uftemp.setDescricao(uf.getDescricao());
                            uftemp.setIdControleSistema(controldao.getById(Integer.parseInt(prefIdEmp)));
                            uftemp.setSiglaUf(uf.getSiglaUf());

                            // The lookup is scoped by sigla and company, so the same sigla under
                            // another company is treated as new here.
                            UF infoUFinBD = ufDao.getUFSigla(uftemp.getSiglaUf(),prefIdEmp);

                            // Constroi a lista de siglas das UFs que estão sendo atualizadas ou inseridas
                            codigosListJson += "'" + uf.getSiglaUf().replace("'", "''") + "',";

                            // An id of 0 is treated the same as a missing row, so that UF is
                            // inserted rather than updated.
                            if(infoUFinBD!=null && infoUFinBD.getIdUf()!=0){ // faz UPDATE quando a UF ja esta cadastrada

                                ufDao.UFUpdate(infoUFinBD.getIdUf(),uftemp,prefIdEmp);
                                progressDialog.incrementProgress(1);

                            }else { // faz INSERT quando a UF não existir no aparelho
                                ufDao.insert(uftemp);
                                progressDialog.incrementProgress(1);
                            }

                        }
                    }

                    /**
                     * Remove a virgula final e as aspas externas da lista de siglas,
                     * usada para apagar do aparelho as UFs que não vieram do WebService
                     */
                    if (codigosListJson.length() > 0 ) {

                        // The three trims turn, for example, "'SP','RJ'," into "'SP','RJ'", then
                        // "'SP','RJ", then "SP','RJ", so only the inner quotes and commas remain
                        // for UfDeleteNotInCodigo.
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                        codigosListJson = codigosListJson.substring(1, codigosListJson.length());
                    }

                    // So apaga as UFs excluidas quando o REST retorna "1".
                    if(menssagemRest[1].equalsIgnoreCase("1")){
                        ufDao.UfDeleteNotInCodigo(codigosListJson,prefIdEmp);
                    }

                    resultado[1] = "RESULT_OK";
                    return resultado;

                }


            }
            catch (SQLiteConstraintException e) {
                // This catch must come before the generic one because SQLiteConstraintException is
                // a subclass of Exception; rows written before the failure stay in the table.
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return resultado;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                // Any other failure ends here, including a non-numeric prefIdEmp or a DAO error.
                resultado[1] = "RESULT_ERROR";
                return resultado;
            }
        }else{
            // For a non-200 status, resultado[1] still holds the raw body. onPostExecute shows it
            // as "Erro inesperado" unless it equals a known token such as USER_INVALID.
            return resultado;
        }
    }


    @Override
    protected void onPostExecute(String[] result) {

        // resultado is the same array that doInBackground returned on every path, so it matches
        // result.
        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia") ) {

            // Inicia o próximo Async de sincronização
            try{
                // The next step gets the same server, user, company and dialog. If creating or
                // executing it throws, the exception is only printed and the progress dialog stays
                // open.
                SyncCidade async = new SyncCidade(mContext,Servidor,CodUsuario,prefIdEmp,progressDialog);
                async.execute(mContext);
            }catch (Exception e){
                e.printStackTrace();
            }



        } else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")){
            //processo DEve ser interrompido, mensagem de CNPJorCPF invalidos
            buildAlertDialog();
            // Each failure branch builds a fresh builder, shows the message and dismisses the
            // shared progress dialog, so no later step runs.
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("CPF ou CNPJ devem ser informados obrigatoriamente no cadastro do usuário no SIDI.");
            builderMessage.show();
            progressDialog.dismiss();


        }else if (resultado[1].equals("RESULT_ERROR")) {
            //processo DEve ser interrompido, mensagem de Error
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
            builderMessage.show();
            progressDialog.dismiss();

        } else if (resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
            //processo DEve ser interrompido, mensagem exception
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Nova Software.");
            builderMessage.show();
            progressDialog.dismiss();

        } else if (resultado[1].equals("RESULT_SQLEXCEPTION")) {
            //processo DEve ser interrompido, mensagem Exception
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
            progressDialog.dismiss();

        } else if (resultado[1].equals("USER_INVALID")) {
            //processo DEve ser interrompido, mensagem de difenrença de codigo usuario
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();

        } else if (resultado[1].equals("SocketTimeoutException")) {
            //processo DEve ser interrompido, mensagem de Exception
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            // Reached only through the 404 SocketTimeoutException mapping in doInBackground.
            builderMessage.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();

        } else if (resultado[1].equalsIgnoreCase("TimeOut")) {
            //processo DEve ser interrompido, mensagem de Exception
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            // The configured server address is inserted into the message so the user can check it.
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o Endereço.");
            builderMessage.show();
            progressDialog.dismiss();

        } else if (resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            //processo DEve ser interrompido, mensagem de Exception
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado.");
            builderMessage.show();
            progressDialog.dismiss();

        } else {
            //processo DEve ser interrompido, mensagem de Erro não encontrado
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            // The fallback shows whatever token or body reached here, for example the text of a
            // 500 response.
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();

        }


    }

    public void buildAlertDialog() {
        // A new builder on each call keeps a title or message from an earlier alert from leaking
        // into the next one.
        builderMessage = new AlertDialog.Builder(mContext);
        // The listener is empty; pressing OK just closes the dialog through the default
        // AlertDialog button behaviour.
        builderMessage.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
    }

    /**
     * Keeps the title and message in static fields, so all callers share the values set last.
     */
    private static class builderMessage {
        private static String title;
        private static String message;

        public static void setTitle(String titulo) {
            title = titulo;
        }

        public static void setMessage(String mensagem) {
            message = mensagem;
        }

        public static void show() {
            // Builds a light-themed MaterialDialog from the static context and the last stored
            // title and message, with the platform OK string as its only button.
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .theme(Theme.LIGHT)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }

}
