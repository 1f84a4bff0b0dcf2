/*
 * Downloads the measure units for one company through MedidaREST, merges them into the local
 * Medida table and then passes control to SyncMarca, the next step in a chain that shares one
 * progress dialog. doInBackground turns the status and body held in resultado into a result key.
 * onPostExecute reads that key and either starts SyncMarca on RESULT_OK or ListaVazia, or shows an
 * alert and dismisses the progress dialog, which ends the chain. When the server's sync flag is
 * "1", the downloaded siglas also go to a delete step for local units.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.MedidaDao;
import br.com.evvania.models.database.Medida;
import br.com.evvania.models.json.MedidaJson;
import br.com.evvania.rest.MedidaREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

public class SyncMedida extends AsyncTask<Context, Void, String[]> {

    /**
     * Static, so each new instance overwrites the context for every instance, and the nested
     * builderMessage class reads the same value.
     */
    private static Context mContext;

    /**
     * Array from MedidaREST.getResposta: index 0 holds the status code as text, index 1 the body
     * or an exception name, which is later replaced by the result key that onPostExecute checks.
     */
    private String[] resultado;
    private List<MedidaJson> listJson;
    private int CodUsuario;
    private String Servidor;
    /**
     * Quoted, comma-separated siglas of every downloaded unit, built during the merge loop and
     * passed to the delete step.
     */
    private String codigosListJson;
    private String prefIdEmp;
    private AlertDialog.Builder builderMessage;
    /**
     * Belongs to the whole sync chain: handed on to SyncMarca on success, dismissed here on any
     * failure.
     */
    private final MaterialDialog progressDialog;

    public SyncMedida(Context mContext, String servidor, int codUsuario, String prefIdEmp, MaterialDialog progressDialog) {
        this.mContext = mContext;
        this.Servidor = servidor;
        this.CodUsuario =codUsuario;
        this.prefIdEmp = prefIdEmp;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        // Resets the bar because the same dialog carries over from the previous table's sync; this
        // is step 5 of 17.
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("05/17 - sincronizando tabela MEDIDA");
    }

    @Override
    protected String[] doInBackground(Context... params) {
        MedidaREST medidaREST = new MedidaREST();
        listJson = medidaREST.getMedidas(Servidor, CodUsuario, mContext, prefIdEmp);
        // A resultadoSync[1] of "1" (any case) turns on the delete step and keeps an empty "[]"
        // response from being reported as ListaVazia.
        resultado = medidaREST.getResposta();
        String[] resultadoSync = medidaREST.getResultado();

        // Branch order matters. An empty list with the flag set falls through to the final 200
        // branch, where nothing is written but the delete step still runs with an empty sigla
        // string. Statuses other than 200 and 404 leave resultado unchanged, so onPostExecute
        // matches the server's body text directly, e.g. USER_INVALID.
        if (resultado[0].equals("200") && (resultado[1].equals("[]") && !(resultadoSync[1].equalsIgnoreCase("1")))) {
            resultado[1] = "ListaVazia";
        }
        else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("SocketTimeoutException")) {
            resultado[1] = "SocketTimeoutException";
        }
        else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception")) {
            resultado[1] = "TimeOut";
        }
        else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            resultado[1] = "IllegalArgumentException";
        }
        else if (resultado[0].equals("200")) {

            try {

                Medida medida;
                // The maximum is the number of units, and each insert or update below adds one.
                progressDialog.setMaxProgress(listJson.size());

                ControleSistemaDao controleSistemaDao;
                MedidaDao medidaDao;

                controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                medidaDao = MedidaDao.getInstance(mContext);

                // With an empty local table there is nothing to match or remove, so every unit is
                // inserted without a sigla lookup and the method returns before the delete step.
                if ((medidaDao.getFirst() == null) && (listJson.size() > 0)) {
                    //Se a tabela de medidas estiver vazia, insere diretamente,
                    //pois nao sera necessario varrer a tabela procurando correspondencia.
                    for (MedidaJson medidaJson : listJson) {
                        medida = new Medida();

                        medida.setDescricao(medidaJson.getDescricao());
                        medida.setFatorConversao(medidaJson.getFatorConversao());
                        medida.setFracionado(medidaJson.getFracionado());
                        // parseInt throws NumberFormatException for a non-numeric prefIdEmp, which
                        // the generic catch turns into RESULT_ERROR; the lookup runs once per
                        // unit.
                        medida.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        medida.setSiglaMedida(medidaJson.getSiglaMedida());

                        medidaDao.insert(medida);
                        progressDialog.incrementProgress(1);
                    }

                    resultado[1] = "RESULT_OK";
                    return resultado;
                }

                codigosListJson = "";
                //Caso a tabela ja tenha valores, procura a correspondencia pela sigla da medida:
                if (listJson.size() > 0) {

                    for (MedidaJson medidaJson : listJson) {


                        medida = new Medida();
                        medida.setDescricao(medidaJson.getDescricao());
                        medida.setFatorConversao(medidaJson.getFatorConversao());
                        medida.setFracionado(medidaJson.getFracionado());
                        medida.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        medida.setSiglaMedida(medidaJson.getSiglaMedida());

                        // Matches by sigla within the company; a found row with a nonzero id is
                        // updated in place, otherwise the unit is inserted as a new row.
                        Medida medidaBySigla = medidaDao.getMedidaBySigla(medida.getSiglaMedida(), prefIdEmp);

                        // escapeLiteral doubles quotes, so sigla O'K adds 'O''K', to the list; a
                        // null sigla adds 'null',.
                        codigosListJson = codigosListJson + "'" + escapeLiteral(medidaJson.getSiglaMedida()) + "',";

                        if (medidaBySigla != null && medidaBySigla.getIdMedida() != 0) {
                            medidaDao.MedidaUpdate(medidaBySigla.getIdMedida(), medida, prefIdEmp);
                            progressDialog.incrementProgress(1);


                        } else {
                            medidaDao.insert(medida);
                            progressDialog.incrementProgress(1);
                        }
                    }
                }

                //Remove a virgula final e as aspas externas da lista de siglas
                if(codigosListJson.length() > 1){
                    // Trace: "'KG','UN'," loses its last two characters and then its first, giving
                    // "KG','UN"; a single "'KG'," becomes "KG".
                    codigosListJson = codigosListJson.substring(0, codigosListJson.length() -1);
                    codigosListJson = codigosListJson.substring(0, codigosListJson.length() -1);
                    codigosListJson = codigosListJson.substring(1, codigosListJson.length());
                }

                if(resultadoSync[1].equalsIgnoreCase("1")){
                    medidaDao.MedidaDeleteNotInCodigo(codigosListJson, prefIdEmp);
                }


                resultado[1] = "RESULT_OK";
                return resultado;
            }

            catch (SQLiteConstraintException sqle) {

                // Raised by an insert or update that breaks a table constraint.
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + sqle.getMessage());
                sqle.printStackTrace();

                return resultado;
            } catch (Exception ex) {

                ex.printStackTrace();
                Log.i("Exception", "Exception:\n " + ex.getMessage());

                // Covers every other failure, such as a null listJson or a non-numeric prefIdEmp.
                resultado[1] = "RESULT_ERROR";
                return resultado;
            }
        }
        // Reached by the empty-list and timeout branches, and by any status other than 200 or 404,
        // with resultado untouched.
        return resultado;
    }

    @Override
    protected void onPostExecute(String[] s) {

        // Reads the field instead of s; both are the same array, since every return in
        // doInBackground returns resultado.
        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")) {
            try {

                //Inicia a sincronia da próxima tabela.
                SyncMarca sync = new SyncMarca(mContext,Servidor,CodUsuario, prefIdEmp, progressDialog);
                // The progress dialog stays open and moves on to SyncMarca; if starting it throws,
                // the error is only printed and the dialog is never dismissed.
                sync.execute(mContext);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {
            // Each failure branch calls buildAlertDialog first because builderMessage stays null
            // until it runs.
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("CPF ou CNPJ devem ser informados obrigatoriamente no cadastro do usuário no SIDI.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equals("RESULT_ERROR")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Acme Software.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equals("RESULT_SQLEXCEPTION")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equals("USER_INVALID")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("código de usuário não \ufffd respondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equals("SocketTimeoutException")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equalsIgnoreCase("TimeOut")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o Endereço.");
            builderMessage.show();
            progressDialog.dismiss();
        }
        else if (resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado.");
            builderMessage.show();
            progressDialog.dismiss();
        }

        else {
            // Any unmatched key, including a raw response body from an unhandled status, is shown
            // verbatim.
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();

        }
    }

    /**
     * Doubles each single quote so the value can sit inside a SQL string literal; null passes
     * through unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public void buildAlertDialog(){

        // A fresh builder on each call keeps no title or message from an earlier alert; the empty
        // OK listener relies on AlertDialog closing itself when the button is clicked.
        builderMessage = new AlertDialog.Builder(mContext);
        builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Holds title and message in static fields shared by every caller, and show builds a
     * light-themed MaterialDialog with an OK button on the static mContext.
     */
    private static class builderMessage{
        private static String title;
        private static String message;

        public static void setTitle(String newTitle){
            title = newTitle;
        }

        public static void setMessage(String newMessage){
            message = newMessage;
        }

        public static void show(){
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .theme(Theme.LIGHT)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
