/*
 * Downloads price tables from the server, mirrors them into the local database, and then starts
 * the payment-condition sync as the next step of the same chain. onPreExecute resets the shared
 * progress dialog, doInBackground calls the REST client, classifies the status pair, and either
 * inserts every table on first sync or updates and inserts by code, then deletes local tables
 * missing from the download and, when the server flag is "1", clears related product and condition
 * rows. onPostExecute chains SyncCondicaoPagamento with the same arguments on success or shows an
 * alert and dismisses the dialog. The context is a static field shared by all instances.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.TabelaPrecoCondicoesDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.TabelaPrecoProdutoDao;
import br.com.evvania.models.database.TabelaPreco;
import br.com.evvania.models.json.TabelaPrecoJson;
import br.com.evvania.rest.TabelaPrecoREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

public class SyncTabelaPreco extends AsyncTask<Context, Void, String[]> {
    /**
     * Static, so the most recently constructed instance's context is the one every instance uses
     * for DAOs, alerts and the next task.
     */
    private static Context mContext;
    private AlertDialog.Builder builderMessage;
    private List<TabelaPrecoJson> listJson;
    /**
     * Status text in element 0 and body or exception name in element 1, replaced by the result
     * code that onPostExecute switches on.
     */
    private String[] resultado;
    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;
    /**
     * Received codes joined by commas without quotes, e.g. "A,B", passed to the delete-not-in
     * query.
     */
    private String codigosListJson;

    private final MaterialDialog progressDialog;

    /**
     * The dialog comes from the previous step and goes on unchanged to the next, so only the final
     * step or an error closes it.
     */
    public SyncTabelaPreco (Context context, String Servidor, int Usuario, String idEmpresa, MaterialDialog dialog){
        mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = Usuario;
        this.prefIdEmp = idEmpresa;
        this.progressDialog = dialog;
    }

    /**
     * The progress is set to 0 because the shared dialog still holds the previous step's count.
     */
    @Override
    protected void onPreExecute() {
        //inicialização do Dialog
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("09/17 - sincronizando tabela TABELA_PRECO");
    }

    @Override
    protected String[] doInBackground(Context... params) {

        // Comma-separated local ids of tables that already existed and were updated in this run;
        // newly inserted tables are not added.
        String  idTabelaPreco = "";

        TabelaPrecoREST objREST = new TabelaPrecoREST();
        this.listJson = objREST.getTabelaPrecos(Servidor,CodUsuario,mContext,prefIdEmp);
        this.resultado = objREST.getResposta();
        String [] nResultado = objREST.getResultado();


        // An empty "[]" body counts as ListaVazia only when the flag is not "1"; with the flag
        // set, an empty download still runs the sync so local tables are removed.
        if (resultado[0].equals("200") && resultado[1].equals("[]") && !nResultado[1].equalsIgnoreCase("1")){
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
        else if ((resultado[0].equals("200") && !resultado[1].equals("[]")) || nResultado[1].equalsIgnoreCase("1") ) {

                try {
                    // A null list would throw here and be reported by the generic catch as
                    // RESULT_ERROR.
                    progressDialog.setMaxProgress(listJson.size());

                    ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                    TabelaPrecoDao tabelaPrecoDao = TabelaPrecoDao.getInstance(mContext);
                    TabelaPrecoProdutoDao tabelaPrecoProdutoDao = TabelaPrecoProdutoDao.getInstance(mContext);
                    // The condition DAO is reached through Companion, the holder that Kotlin
                    // generates for a companion object.
                    TabelaPrecoCondicoesDao tabelaPrecoCondicoesDao = TabelaPrecoCondicoesDao.Companion.getInstance(mContext);


                    //VERIFICA SE O BANCO ESTA VAZIO, PARA APENAS FAZER UMA INSERÇÃO (NAO VAI VERIFICAR MATRICULA)
                    // O DADO VAI SER IMPORTADO INTEGRALMENTE SOMENTE NA PRIMEIRA VEZ NO APP
                    if (tabelaPrecoDao.getFirst() == null && listJson.size() > 0) {

                        // First-sync fast path: with no local table rows every downloaded table is
                        // inserted without lookup, and no deletions run.
                        for (TabelaPrecoJson item : listJson) {

                            TabelaPreco tabelaPreco = new TabelaPreco();

                            tabelaPreco.setCodigo(item.getCodigo());
                            // parseInt on a non-numeric company id throws and ends as
                            // RESULT_ERROR.
                            tabelaPreco.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                            tabelaPreco.setNomeTabela(item.getNomeTabela());
                            tabelaPrecoDao.insert(tabelaPreco);
                            progressDialog.incrementProgress(1);
                        }
                        resultado[1] = "RESULT_OK";
                        return resultado;
                    }
                    else{

                        //VERIFICAR SE O VINDO DO JSON EXISTE NO SQLITE
                        codigosListJson = "";
                        // With an empty list both codigosListJson and idTabelaPreco stay "" and go
                        // to the deletes below unchanged.
                        if(listJson.size() > 0){
                            for(int i = 0; i < listJson.size(); i++){


                                TabelaPreco tabelaPreco = new TabelaPreco();

                                tabelaPreco.setCodigo(listJson.get(i).getCodigo());
                                tabelaPreco.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                                tabelaPreco.setNomeTabela(listJson.get(i).getNomeTabela());
                                // Looked up by code within the company; a hit with a nonzero id is
                                // updated, otherwise the table is inserted as new.
                                TabelaPreco tabelaExistente = tabelaPrecoDao.getTabelaPrecoByCodigo(tabelaPreco.getCodigo(), prefIdEmp);


                                // The comma is written only between items, so three codes A, B, C
                                // build "A,B,C" with no trailing separator to strip.
                                if(i < listJson.size() - 1)
                                    codigosListJson += tabelaPreco.getCodigo() + ",";
                                else
                                    codigosListJson += tabelaPreco.getCodigo();

                                if(tabelaExistente != null && tabelaExistente.getIdTabelaPreco() != 0){
                                    tabelaPrecoDao.TabelaPrecoUpdate(tabelaExistente.getIdTabelaPreco(), tabelaPreco, prefIdEmp);

                                    // The separator is added only once the string is non-empty, so
                                    // ids 3 then 7 give "3,7".
                                    idTabelaPreco += (idTabelaPreco.isEmpty() ? "" : ",") + tabelaExistente.getIdTabelaPreco();

                                    progressDialog.incrementProgress(1);
                                }else {
                                    tabelaPrecoDao.insert(tabelaPreco);
                                    progressDialog.incrementProgress(1);
                                }
                            }
                        }
                        // Unlike the situation step, this delete runs on every non-first sync
                        // regardless of the flag.
                        tabelaPrecoDao.TabelaPrecoDeleteNotInCodigo(codigosListJson,prefIdEmp);
                        // With the flag set, the products and conditions of tables not in
                        // idTabelaPreco are also removed.
                        if (nResultado[1].equalsIgnoreCase("1")){
                            tabelaPrecoProdutoDao.TabelaPrecoProdDeleteByCodigo(idTabelaPreco,prefIdEmp);
                            tabelaPrecoCondicoesDao.deleteByCodigoTabelaPrecoCondicoes(idTabelaPreco,prefIdEmp);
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
        // Reached for any unmatched status, with the raw response pair passed through.
        return resultado;
    }

    /**
     * Runs on the UI thread; resultado is the same array that doInBackground returned as result.
     */
    @Override
    protected void onPostExecute(String[] result) {
        // Success and an empty list both advance the chain to the payment-condition step, leaving
        // the dialog open.
        if(resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")){

            try {
                SyncCondicaoPagamento syncCondicaoPagamento = new SyncCondicaoPagamento(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog);
                syncCondicaoPagamento.execute(mContext);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {

            // This code and RESULT_SQLEXCEPTION and USER_INVALID are not produced by
            // doInBackground; they show up only when the raw second element already holds that
            // text.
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
            // Shows the configured server address so the user can tell which one could not be
            // reached.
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
            // Any other code, including raw server text, is shown verbatim after "Erro inesperado:
            // ".
            buildAlertDialog();

            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();
        }
    }

    /**
     * Each call creates a fresh builder tied to the shared static context; the empty OK listener
     * only closes the alert.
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
     * Keeps title and message in static fields and shows them in a light-themed MaterialDialog
     * with a standard OK button.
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
