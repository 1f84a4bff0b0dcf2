/*
 * Downloads production-situation records from the server and mirrors them into the local database
 * as one step of a chained background sync, then starts the price-table step. onPreExecute resets
 * the shared progress dialog, doInBackground calls the REST client and turns its status pair into
 * a result code or applies inserts, updates and optional deletions, and onPostExecute either
 * chains SyncTabelaPreco with the same server, user, company and dialog or shows an alert and
 * closes the dialog. The context is held in a static field, so every instance shares the one most
 * recently constructed.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.models.database.SituacaoProducao;
import br.com.evvania.models.json.SituacaoProducaoJson;
import br.com.evvania.rest.SituacaoProducaoREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

public class SyncSituacaoProducao extends AsyncTask<Context, Void, String[]> {
    /**
     * Static, so constructing another instance replaces the context used by this one's DAOs,
     * dialogs and the next chained task.
     */
    private static Context mContext;
    private AlertDialog.Builder builderMessage;
    private List<SituacaoProducaoJson> listJson;
    /**
     * Response pair from the REST client: element 0 is the status text ("200", "404"), element 1
     * is the body or an exception name, later overwritten with a result code that onPostExecute
     * branches on.
     */
    private String[] resultado;
    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;
    /**
     * Quoted codes received in this run, trimmed before being handed to the delete-not-in query.
     */
    private String codigosListJson;

    private final MaterialDialog progressDialog;

    /**
     * The same MaterialDialog is passed down the whole chain of sync tasks, so it must stay open
     * until a final step or an error dismisses it.
     */
    public SyncSituacaoProducao (Context context, String Servidor, int Usuario, String idEmpresa, MaterialDialog dialog){
        mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = Usuario;
        this.prefIdEmp = idEmpresa;
        this.progressDialog = dialog;
    }

    /**
     * Runs on the UI thread before doInBackground; the progress is reset to 0 because the dialog
     * carries over the count from the previous step.
     */
    @Override
    protected void onPreExecute() {
        //inicialização do Dialog
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("08/17 - sincronizando tabela SITUACAO_PRODUCAO");
    }

    /**
     * Branch order matters: the empty-list and timeout checks return before any database work, and
     * a status not matched below returns the raw response unchanged, so onPostExecute shows it
     * under "Erro inesperado".
     */
    @Override
    protected String[] doInBackground(Context... params) {

        SituacaoProducaoREST objREST = new SituacaoProducaoREST();
        this.listJson = objREST.getSituacaoProducao(Servidor,CodUsuario,mContext,prefIdEmp);
        this.resultado = objREST.getResposta();
        String [] nResultado = objREST.getResultado();


        // A body of exactly "[]" means nothing to sync; it is reported as ListaVazia, which
        // onPostExecute treats as success and continues the chain.
        if (resultado[0].equals("200") && resultado[1].equals("[]")){
            resultado [1] = "ListaVazia";
            return resultado;

        }//SocketTimeoutException
        else if (resultado[0].equals("404") && (resultado[1].equalsIgnoreCase("SocketTimeoutException")) ){
            resultado [1] = "SocketTimeoutException";
            return resultado;

        }
        else if (resultado[0].equals("404") && (resultado[1].equalsIgnoreCase("connectTimeoutexception")) ) {
            resultado [1] = "TimeOut";
            return resultado;

        }
        else if (resultado[0].equals("404") && (resultado[1].equalsIgnoreCase("IllegalArgumentException")) ) {
            resultado [1] = "IllegalArgumentException";
            return resultado;

        }
        else if (resultado[0].equals("200") && !resultado[1].equals("[]")) {
            try {
                // The maximum equals the list size and each record adds 1, so the bar fills when
                // every record has been inserted or updated.
                progressDialog.setMaxProgress(listJson.size());

                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                SituacaoProducaoDao situacaoProducaoDao = SituacaoProducaoDao.getInstance(mContext);

                //VERIFICA SE O BANCO ESTA VAZIO, PARA APENAS FAZER UMA INSERÇÃO (NAO VAI VERIFICAR MATRICULA)
                // O DADO VAI SER IMPORTADO INTEGRALMENTE SOMENTE NA PRIMEIRA VEZ NO APP
                if (situacaoProducaoDao.getFirst() == null && listJson.size() > 0) {

                    // First-sync fast path: with an empty local table every record is inserted
                    // without looking up existing codes.
                    for (SituacaoProducaoJson item : listJson) {

                        SituacaoProducao situacaoProducao = new SituacaoProducao();

                        situacaoProducao.setCodigo(item.getCodigo());
                        situacaoProducao.setDescricao(item.getDescricao());
                        // Integer.parseInt throws on a non-numeric company id, which the generic
                        // catch reports as RESULT_ERROR.
                        situacaoProducao.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        situacaoProducaoDao.insert(situacaoProducao);
                        progressDialog.incrementProgress(1);
                    }
                    resultado[1] = "RESULT_OK";
                    return resultado;
                }
                else{

                    //VERIFICAR SE O VINDO DO JSON EXISTE NO SQLITE
                    codigosListJson = "";
                    // If the list is empty here, codigosListJson stays "" and the trim below is
                    // skipped.
                    if(listJson.size() > 0){
                        for(SituacaoProducaoJson item : listJson){


                            SituacaoProducao situacaoProducao = new SituacaoProducao();

                            situacaoProducao.setCodigo(item.getCodigo());
                            situacaoProducao.setDescricao(item.getDescricao());
                            situacaoProducao.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                            // Looks up by code within the company; a hit with a nonzero id is
                            // updated in place, otherwise a new row is inserted.
                            SituacaoProducao sitExistente = situacaoProducaoDao.getSituacaoProducaoByCodigo(situacaoProducao.getCodigo(), prefIdEmp);
                            // Each code is wrapped in single quotes and followed by a comma, e.g.
                            // codes A and B give "'A','B',".
                            codigosListJson += "'"+item.getCodigo()+"',";
                            if(sitExistente != null && sitExistente.getIdSituacaoProducao() != 0){
                                situacaoProducaoDao.SituacaoProducaoUpdate(sitExistente.getIdSituacaoProducao(), situacaoProducao, prefIdEmp);
                                progressDialog.incrementProgress(1);
                            }else {
                                situacaoProducaoDao.insert(situacaoProducao);
                                progressDialog.incrementProgress(1);
                            }

                        }
                    }
                    // The three substring calls drop the last character, the last character again,
                    // and the first character; for "'A','B'," this yields "'A','B'" then "'A','B"
                    // then "A','B".
                    if(codigosListJson.length() > 1){
                        codigosListJson = codigosListJson.substring(0,codigosListJson.length()-1);
                        codigosListJson = codigosListJson.substring(0,codigosListJson.length()-1);
                        codigosListJson = codigosListJson.substring(1,codigosListJson.length());
                    }
                    // Deletion of local rows whose code is absent from the list happens only when
                    // the second element of getResultado() is "1".
                    if (nResultado [1].equalsIgnoreCase("1")){
                        situacaoProducaoDao.SituacaoProducaoDeleteNotInCodigo(codigosListJson,prefIdEmp);
                    }
                    resultado[1] = "RESULT_OK";
                    return resultado;
            }
            }
            catch (SQLiteConstraintException e){
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception","RESULT_CONTRAINT_EXCEPTION:\n "+e.getMessage());
                e.printStackTrace();
                return resultado;
            }
            catch (Exception e){
                e.printStackTrace();
                Log.i("Exception","Exception:\n "+e.getMessage());
                resultado[1] = "RESULT_ERROR";
                return resultado;
            }
        }
        // Reached for any status or exception name not matched above, with the response pair
        // untouched.
        return resultado;
    }

    /**
     * Runs on the UI thread; it reads the field resultado, which is the same array doInBackground
     * returned.
     */
    @Override
    protected void onPostExecute(String[] result) {
        // Success and an empty list both continue to the price-table step, which reuses the dialog
        // instead of dismissing it.
        if(resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")){

            try {
                SyncTabelaPreco syncTabelaPreco = new SyncTabelaPreco(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog);
                syncTabelaPreco.execute(mContext);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {

            // Codes such as this one, RESULT_SQLEXCEPTION and USER_INVALID are never set by
            // doInBackground; they arrive only as the raw second response element when the status
            // matched none of its branches.
            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("CPF ou CNPJ devem ser informados obrigatoriamente no cadastro do usuário no SIDI.");
            builderMessage.show();
            progressDialog.dismiss();

        }

        else if (resultado[1].equals("RESULT_ERROR")){

            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")){

            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equals("RESULT_SQLEXCEPTION")){

            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equals("USER_INVALID")){

            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("código de usuário não \ufffd respondente a um vendedor. " +
                    "Entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equals("SocketTimeoutException"))
        {



            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel encontrar o servidor informado. " +
                    "Confira o Endereço informado acessando o menu de configurações do aplicativo " +
                    "ou entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        }

        else if (resultado[1].equalsIgnoreCase("TimeOut"))
        {
            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            // The configured server address is included so the user can see which address failed.
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". " +
                    "verifique o Endereço." );
            builderMessage.show();
            progressDialog.dismiss();
        }

        else if (resultado[1].equalsIgnoreCase("IllegalArgumentException")){
            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        else
        {
            // Fallback for any unmatched code; the raw second element is appended so the server's
            // text or exception name reaches the user.
            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();
        }
    }

    /**
     * A new builder is created for each alert; the OK listener does nothing, so pressing it only
     * closes the alert.
     */
    public void buildAlertDialog(){
        //AlertDialog para passar mensagens para o usuário, precisa do build e do show

        builderMessage = new AlertDialog.Builder(mContext);
        builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
    }
    /**
     * Stores a title and message in static fields and shows them in a light-themed MaterialDialog
     * with an OK button, using the shared static context.
     */
    private static class builderMessage {

        private static String message;
        private static String title;

        public static void setTitle(String titulo) {
            title = titulo;
        }

        public static void setMessage(String mensagem) {
            message = mensagem;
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
