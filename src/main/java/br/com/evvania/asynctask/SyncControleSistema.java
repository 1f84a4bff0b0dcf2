/*
 * Downloads the system-control settings for a user from the server on a background thread. It
 * stores them in the default shared preferences and in the local ControleSistema row whose id is
 * prefIdEmp, then starts the next step of a sync chain. doInBackground turns the web service's
 * status array into a result code kept in resultado[1], and onPostExecute reads that code on the
 * UI thread. RESULT_OK starts SyncUf with the same server, user, company id and progress dialog;
 * any other code shows an alert and dismisses the dialog.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.json.ControleSistemaJson;
import br.com.evvania.rest.ControleSistemaREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

/**
 * The execute parameter is ignored and the body reads mContext instead. doInBackground returns the
 * same array object it keeps in resultado, so onPostExecute can read either the field or its
 * parameter.
 */
public class SyncControleSistema extends AsyncTask<Context, Void, String[]> {

    /**
     * Static, so it is shared by every instance: building another task replaces the context that
     * earlier ones use for the DAO, the preferences and the dialogs.
     */
    private static Context mContext;
    private int CodUsuario;
    private String prefIdEmp, Servidor;
    private List<ControleSistemaJson> listJson;
    /**
     * Passed on unchanged to SyncUf on success; this class dismisses it only when the sync stops
     * with an error code.
     */
    private final MaterialDialog progressDialog;
    private AlertDialog.Builder builderMessage;
    /**
     * Index 0 holds the status text from the web service and index 1 the body or exception name,
     * which doInBackground overwrites with a result code.
     */
    private String[] resultado;

    public SyncControleSistema( Context context, String ipServidor, int CodUsuario, String prefIdEmp, MaterialDialog progressDialog ){
        mContext = context;
        this.Servidor = ipServidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute(){
        // Progress is reset to 0 so the shared bar starts empty for this step, labelled as step 1
        // of 17.
        progressDialog.setProgress( 0 );
        progressDialog.setTitle( "Sincronizando dados, aguarde!" );
        progressDialog.setContent( "01/17 - Preferências do sistema" );
    }

    @Override
    protected String[] doInBackground(Context... params) {

        ControleSistemaREST webService = new ControleSistemaREST();

        // getResposta and getCgc_representante are read only after this call, which gives them
        // their values for this run.
        listJson = webService.getREST(Servidor, CodUsuario, mContext);
        resultado = webService.getResposta();

        // If CNPJ ou CPF do representante esteja invalido
        if (webService.getCgc_representante()[1].equalsIgnoreCase("")) {
            // This check comes before every status check, so an empty representative CNPJ/CPF ends
            // the task even when the server answered 200 with data.
            resultado[1] = "CNPJOUCPFINVALIDOS";
            return resultado;
        }

        // If recebeu 200 e codigo do usuario não existe, ou seja, lista vazia
        if (resultado[0].equals("200") && resultado[1].equals("[]")) {
            resultado[1] = "ListaVazia";
            return resultado;
        }

        // If codigo 404, não foi possivel acessar o Servidor informado
        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("SocketTimeoutException")) {
            // The 404 branches only rename the exception text already in resultado[1]. A 404 with
            // any other text falls through to the final return with that text unchanged, and
            // onPostExecute then shows it as an unexpected error.
            resultado[1] = "SocketTimeoutException";
            return resultado;
        }

        // If posivel acessar servidor, mas timeout
        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception")) {
            resultado[1] = "TimeOut";
            return resultado;
        }

        // If não foi possivel acessar o Servidor informado
        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            resultado[1] = "IllegalArgumentException";
            return resultado;
        }

        // If recebeu 200 e lista Json diferente de vazia
        if (resultado[0].equals("200") && !resultado[1].equals("[]")) {

            try {
                // When the body is not "[]" but the parsed list is empty, nothing is written, and
                // the raw body is returned as the result code.
                if ( listJson.size() > 0 ){

                    // Only the first element of the list is used. The preferences are committed
                    // before the database update, so they stay written even if the update below
                    // throws.
                    SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    pref.putString("pref_key_CGC_REPRESENTANTE", webService.getCgc_representante()[1]);
                    pref.putString("pref_key_USAR_PRAZO_MEDIO", listJson.get(0).getUsarPrazoMedio());
                    pref.putString("pref_key_PRODUTOS_POR_TABELA", listJson.get(0).getProdutosPorTabela());
                    pref.putString("pref_key_BUSCAR_PRECO_CLIENTE", listJson.get(0).getBuscarPrecoCliente());
                    pref.commit();

                    ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance( mContext );
                    // prefIdEmp must be a numeric string, or parseInt throws
                    // NumberFormatException. A null row from getById makes the setters throw
                    // NullPointerException. Both are caught below and reported as RESULT_ERROR.
                    ControleSistema controleSistema = controleSistemaDao.getById( Integer.parseInt(prefIdEmp) );

                    controleSistema.setBuscarPrecoCliente( listJson.get(0).getBuscarPrecoCliente() );
                    controleSistema.setCgcRepresentante( webService.getCgc_representante()[1] );
                    controleSistema.setCnpj( listJson.get(0).getCnpj() );
                    controleSistema.setRazaoSocial( listJson.get(0).getRazaoSocial() );
                    controleSistema.setNomeFantasia( listJson.get(0).getNomeFantasia() );
                    controleSistema.setDataUltimaSincronizacao( listJson.get(0).getDataUltimaSincronizacao() );
                    controleSistema.setProdutosPorTabela( listJson.get(0).getProdutosPorTabela() );
                    controleSistema.setUsarPrazoMedio( listJson.get(0).getUsarPrazoMedio() );

                    // Writes the row back under the same id it was read from, carrying every field
                    // set above.
                    controleSistemaDao.ControleSistemaUpdate( Integer.parseInt(prefIdEmp), controleSistema );

                    resultado[1] = "RESULT_OK";

                    return resultado;
                }
            }
            catch (SQLiteConstraintException e) {
                // This handler must stay before the general Exception handler, because
                // SQLiteConstraintException is a subclass of Exception and the reverse order does
                // not compile.
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return resultado;
            }
            catch ( Exception e ) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                resultado[1] = "RESULT_ERROR";
                return resultado;
            }
        }
        // Reached when the status is neither 200 nor a recognised 404 text, or when a 200 body is
        // not "[]" but gives an empty list. resultado[1] then still carries the raw service value.
        return resultado;
    }

    @Override
    protected void onPostExecute( String[] result ) {
        // Reads the field resultado rather than the parameter; both refer to the same array
        // returned by doInBackground.
        if ( resultado[1].equals( "RESULT_OK" )) {
            try {
                // Continues the chain with the next step and hands over the same progress dialog.
                // The dialog is not dismissed on this path, so it stays open for the next task.
                SyncUf ufSync = new SyncUf(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog);
                ufSync.execute(mContext);
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        else if ( resultado[1].equalsIgnoreCase( "CNPJOUCPFINVALIDOS" ) ) {
            // Every failure branch follows the same order: build a fresh builder, set title and
            // message, show it, then dismiss the progress dialog. No next task is started, so the
            // chain stops here.
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "CPF ou CNPJ devem ser informados obrigatoriamente no cadastro do usuário no SIDI." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if ( resultado[1].equals( "RESULT_ERROR" )) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "Erro ao preencher a tabela usuário. Informações não conferem." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if ( resultado[1].equals( "RESULT_CONTRAINT_EXCEPTION" )) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "Tabela Pessoas ja contem valores inseridos, entre em contato com Acme Software." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if ( resultado[1].equals( "RESULT_SQLEXCEPTION" )) {
            // doInBackground never assigns this code itself, so this branch matches only when the
            // service's own value in resultado[1] is this exact text.
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        // If codigo Usuario não corresponde a um vendedor.
        else if ( resultado[1].equals( "USER_INVALID" )) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "código de usuário não " +
                    "\ufffd correspondente a um vendedor. Entre em contato com sua empresa." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        // If codigo Usuario não existe, ou seja, lista vazia.
        else if ( resultado[1].equals( "ListaVazia" ) ) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "código de usuário invalido, confira acessando o menu de configurações do aplicativo." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if ( resultado[1].equals( "SocketTimeoutException" ) ) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "não foi possivel encontrar o servidor informado. Confira o Endereço informado" +
                    " acessando o menu de configurações do aplicativo ou entre em contato com sua empresa." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if ( resultado[1].equalsIgnoreCase( "TimeOut" ) ) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            // Includes the configured server address in the message so the user can see which
            // value to correct.
            builderMessage.setMessage( "impossível acessar o servidor informado " + Servidor + ". verifique o Endereço." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if ( resultado[1].equalsIgnoreCase( "IllegalArgumentException" ) ) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "não foi possivel acessar o servidor com o Endereço informado." );
            builderMessage.show();
            progressDialog.dismiss();
        }
        else {
            // Fallback for any other code, including a raw body or status text left by the
            // fall-through return, which is shown verbatim.
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "Erro inesperado: " + resultado[1] );
            builderMessage.show();
            progressDialog.dismiss();
        }
    }

    /**
     * Creates a new builder on each call, so title and message from an earlier alert never carry
     * over. The empty OK listener adds nothing to the dialog's normal dismissal on button press.
     */
    public void buildAlertDialog(){
        builderMessage = new AlertDialog.Builder( mContext );
        builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {

            }
        });
    }

    private static class builderMessage {
        private static String message;
        private static String title;

        public static void setTitle (String titleParam){
            title = titleParam;
        }

        public static void setMessage (String msgParam){
            message = msgParam;
        }


        public static void show (){
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .theme(Theme.LIGHT)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
