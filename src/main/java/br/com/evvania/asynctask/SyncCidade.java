/*
 * Fetches the company's city list from the server through CidadeREST on a background thread and
 * merges it into the local city table. On success it starts SyncCor with the same progress dialog,
 * so each step of the numbered sync chain hands off to the next. The REST call fills resultado
 * with a status in slot 0 and a body or exception name in slot 1. doInBackground rewrites slot 1
 * into an outcome code, and onPostExecute uses that code to start the next task or show an alert.
 * A failure shows one alert, dismisses the shared progress dialog and ends the chain.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.CidadeDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.models.database.Cidade;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.json.CidadeJson;
import br.com.evvania.rest.CidadeREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

public class SyncCidade extends AsyncTask<Context, Void, String[]> {

    /**
     * Static, so all instances share it: constructing another SyncCidade replaces the context that
     * this task's background work, its alerts and the nested dialog helper use.
     */
    private static Context mContext;
    private int CodUsuario;
    private List<CidadeJson> listJson;
    private String Servidor;
    private String prefIdEmp;
    /**
     * Two-slot reply from CidadeREST.getResposta: slot 0 holds the status text such as "200" or
     * "404", slot 1 the body or an exception name, later overwritten with the outcome code read by
     * onPostExecute.
     */
    private String[] resultado;
    /**
     * Comma-joined codes of every received city, built during the merge and handed to the delete
     * step, e.g. codes 5 and 12 give "5,12".
     */
    private String codigosListJson;
    private AlertDialog.Builder builderMessage;
    private final MaterialDialog progressDialog;

    public SyncCidade(Context context, String servidor, int CodUsuario, String prefIdEmp,
                      MaterialDialog progressDialog) {
        mContext = context;
        this.Servidor = servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        // Progress restarts at zero because the same dialog is carried through each task of the
        // chain and still holds the previous step's count.
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("03/17 - sincronizando tabela CIDADE");
    }

    @Override
    protected String[] doInBackground(Context... context) {
        CidadeREST cidadeREST = new CidadeREST();
        // The REST call runs first, and getResposta and getResultado are read only after it, so
        // both describe this request.
        listJson = cidadeREST.getCidades(Servidor, CodUsuario, mContext, prefIdEmp);
        resultado = cidadeREST.getResposta();
        // Slot 1 of this second array is the delete flag: "1" makes the merge remove local cities
        // whose codes are absent from the received list.
        String[] limitar_registro = cidadeREST.getResultado();
        // An empty list counts as ListaVazia only when the delete flag is not "1". With the flag
        // set, "[]" takes the 200 branch, which deletes every local city of the company.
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
                Cidade cidade;
                // The maximum is the number of received rows, since each insert or update below
                // adds exactly one step.
                progressDialog.setMaxProgress(listJson.size());
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                ControleSistema controleSistema = new ControleSistema();
                // Every city row is linked to the company's control record, looked up by prefIdEmp
                // parsed as an integer; a non-numeric prefIdEmp throws NumberFormatException and
                // ends as RESULT_ERROR.
                controleSistema = controleSistemaDao.getById(Integer.parseInt(prefIdEmp));
                final CidadeDao cidadeDao = CidadeDao.getInstance(mContext);
                UFDao ufDao = UFDao.getInstance(mContext);
                // An empty local table with rows to load takes the fast path, where each row is
                // inserted without a lookup by code; otherwise each row is matched by code and
                // then updated or inserted.
                if (cidadeDao.getFirst() == null && listJson.size() > 0) {
                    for (CidadeJson json : listJson) {
                        cidade = new Cidade();
                        cidade.setCodigo(json.getCodigo());
                        cidade.setIdControleSistema(controleSistema);
                        // Single quotes in the name are replaced by spaces before storage, e.g.
                        // "D'Oeste" becomes "D Oeste".
                        cidade.setNome(json.getNome().replace("'", " "));
                        // The state reference is resolved from the JSON state abbreviation, scoped
                        // to the company.
                        cidade.setUf(ufDao.getUFSigla(json.getUf(), prefIdEmp));
                        cidadeDao.insert(cidade);
                        progressDialog.incrementProgress(1);
                    }
                    resultado[1] = "RESULT_OK";
                    return resultado;
                } else {
                    codigosListJson = "";
                    if (listJson.size() > 0) {
                        for (CidadeJson json : listJson) {
                            Cidade cidadeverifica;
                            cidade = new Cidade();
                            cidade.setCodigo(json.getCodigo());
                            cidade.setIdControleSistema(controleSistema);
                            cidade.setNome(json.getNome().replace("'", " "));
                            cidade.setUf(ufDao.getUFSigla(json.getUf(), prefIdEmp));
                            // The match is by city code within the company; a found row whose
                            // local id is 0 counts as absent, and the city is inserted instead.
                            cidadeverifica = cidadeDao.getCidadeByCodigo(cidade.getCodigo(), prefIdEmp);
                            // Every received code is appended, whether its row is then updated or
                            // inserted, so the delete step keeps all of them.
                            codigosListJson += Integer.toString(json.getCodigo()) + ",";
                            if (cidadeverifica != null && cidadeverifica.getIdCidade() != 0) {
                                cidadeDao.CidadeUpdate(cidadeverifica.getIdCidade(), cidade, prefIdEmp);
                                progressDialog.incrementProgress(1);
                            } else {
                                cidadeDao.insert(cidade);
                                progressDialog.incrementProgress(1);
                            }
                        }
                    }
                    // Drops the trailing comma, e.g. "5,12," becomes "5,12"; with no rows the
                    // string stays empty.
                    if (codigosListJson.length() > 1) {
                        codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                    }
                    // Runs after all upserts, so the rows just written survive the delete, because
                    // all of their codes are in the list.
                    if (limitar_registro[1].equalsIgnoreCase("1")) {
                        cidadeDao.CidadeDeleteNotInCodigo(codigosListJson, prefIdEmp);
                    }

                    resultado[1] = "RESULT_OK";
                    return resultado;
                }

            } catch (SQLiteConstraintException e) {
                // A constraint violation from any insert or update gets its own code; any other
                // exception, such as a null list from the REST call, becomes RESULT_ERROR below.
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
        // Reached by each non-200 status that matched none of the branches above, and returns the
        // REST reply as it came.
        return resultado;
    }

    @Override
    protected void onPostExecute(String[] result) {
        // Reads the resultado field rather than result; both are the same array, since every path
        // of doInBackground returns resultado. An empty list still counts as success and moves the
        // chain on.
        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")) {
            try {
                // The next step reuses the server, user, company and progress dialog, so the
                // dialog stays open across tasks.
                new SyncCor(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog).execute(mContext);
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
            builderMessage.setMessage("código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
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
            // Any other code, including unmatched REST text, is shown verbatim after the prefix.
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();
        }
    }

    /**
     * Each alert branch calls this first, because the builder field is null until it runs and each
     * alert needs a fresh builder. The OK button has an empty listener, so tapping it only closes
     * the dialog.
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
     * Keeps one title and one message in static fields shared by all instances; show builds a
     * light-themed MaterialDialog from them with an OK button, using the shared context.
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
