/*
 * Downloads the user list of one company from the server, stores it in the local users table, and
 * then either starts the product sync or shows an alert. doInBackground gets the list and a
 * response array from UsuarioREST, then rewrites slot 1 of that array into a result key. On a 200
 * with data, an empty local table gets plain inserts; otherwise each user is inserted, updated or
 * deleted by code. falhaDoVendedor rejects users without a usable seller. onPostExecute reads the
 * same array and, on RESULT_OK, hands the shared progress dialog to SyncProduto; any other key
 * becomes a dialog message.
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
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.json.UsuarioJson;
import br.com.evvania.rest.UsuarioREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

/**
 * Reads its context from the constructor, not from the argument passed to execute; slots 0 and 1
 * of the result array hold the status and then the body or result key.
 */
public class SyncUsuario extends AsyncTask<Context, Void, String[]> {

    /**
     * Static, so every SyncUsuario shares the context given to the most recent constructor; the
     * nested builderMessage class also reads it to build its dialog.
     */
    private static Context mContext;
    /**
     * Response array from UsuarioREST; doInBackground overwrites slot 1 with a result key and
     * returns this same array, so the field and onPostExecute's parameter refer to one object.
     */
    private String[] resultado;
    private String Servidor;
    private int CodUsuario;
    private String prefIdEmp;
    private SharedPreferences pref;
    /**
     * Filled by buildAlertDialog, which each failure branch in onPostExecute calls before
     * setTitle, setMessage and show, since the field is null until then.
     */
    private AlertDialog.Builder builderMessage;
    private String prefNumeroSerial;
    private List<UsuarioJson> listJson;
    /**
     * Shared with the next sync task in the chain: progress is reset here, its maximum set to the
     * user count, and it is dismissed on any failure.
     */
    private final MaterialDialog progressDialog;

    public SyncUsuario(Context context, String servidor, int codUsuario, String idEmp, MaterialDialog progressDialog) {
        mContext = context;
        Servidor = servidor;
        CodUsuario = codUsuario;
        prefIdEmp = idEmp;
        this.progressDialog = progressDialog;
    }

    /**
     * Runs on the UI thread before doInBackground and resets the progress so the bar restarts for
     * this table; the content label marks this step of the sync chain.
     */
    protected void onPreExecute() {
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("12/17 - sincronizando tabela USUARIO");
    }

    @Override
    protected String[] doInBackground(Context... contexts) {


        UsuarioREST usuarioREST = new UsuarioREST(SyncUsuario.mContext);
        listJson = usuarioREST.getUsuarioJson(Servidor, CodUsuario, SyncUsuario.mContext, prefIdEmp);
        resultado = usuarioREST.getResposta();
        pref = PreferenceManager.getDefaultSharedPreferences(SyncUsuario.mContext);

        // Status 200 with body [] becomes ListaVazia, and 404 with one of three exception names
        // becomes a fixed key. Any other status is returned untouched and is shown as an
        // unexpected error unless its slot 1 matches a known key.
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
                // The maximum equals the row count, and every row below increments once whichever
                // path it takes, so the bar ends full when all rows are processed.
                progressDialog.setMaxProgress(listJson.size());
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                UsuarioDao usuarioDao = UsuarioDao.getInstance(mContext);
                PessoaDao pessoaDao = PessoaDao.getInstance(mContext);

                // One Usuario instance is refilled for every row; each setter below runs on every
                // pass, so no copied field keeps a value from the previous row.
                Usuario usuario = new Usuario();
                String falhaUsuarios = null;

                pref = PreferenceManager.getDefaultSharedPreferences(SyncUsuario.mContext);
                // A missing preference yields an empty serial, which is stored as-is in each user.
                prefNumeroSerial = pref.getString("pref_key_NUMERO_SERIAL", "");

                // An empty local table means a first sync: valid rows are inserted directly,
                // without looking for an existing record.
                if (usuarioDao.getFirst() == null) {
                    for (int i = 0; i < listJson.size(); i++) {
                        {
                            usuario.setAlterarDescontosVenda(listJson.get(i).getAlterarDescontosVenda());
                            usuario.setAlterarValorVenda(listJson.get(i).getAlterarValorVenda());
                            usuario.setBloqueado(listJson.get(i).getBloqueado());
                            usuario.setBloquearCadAltCli(listJson.get(i).getBloquearCadAltCli());
                            usuario.setBloqueiaAlterarDataVenda(listJson.get(i).getBloqueiaAlterarDataVenda());
                            usuario.setBloqueiaCadastroVenda(listJson.get(i).getBloqueiaCadastroVenda());
                            usuario.setCodUsuario(listJson.get(i).getCodUsuario());
                            usuario.setEditaVenda(listJson.get(i).getEditaVenda());
                            usuario.setExcluiVenda(listJson.get(i).getExcluiVenda());
                            // Integer.parseInt throws NumberFormatException for a non-numeric
                            // company id, and the generic catch turns that into RESULT_ERROR.
                            usuario.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                            usuario.setLimiteDesconto(listJson.get(i).getLimiteDesconto());
                            usuario.setNome(listJson.get(i).getNome());
                            usuario.setNumeroSerial(prefNumeroSerial);
                            usuario.setSenha(listJson.get(i).getSenha());
                            usuario.setVendaClienteLimite(listJson.get(i).getVendaClienteLimite());
                            // The seller is looked up locally by the JSON seller's code; a JSON
                            // row with no seller object throws NullPointerException here and also
                            // ends as RESULT_ERROR.
                            usuario.setVendedor(pessoaDao.getPessoaByCodigo(listJson.get(i).getVendedor().getCodigo(), prefIdEmp));
                            // Each row is judged on its own: a user without a seller or without a
                            // price table is not stored, and the first such failure is reported.
                            String falha = falhaDoVendedor(usuario);
                            if (falha == null) {
                                usuarioDao.insert(usuario);
                            } else if (falhaUsuarios == null) {
                                falhaUsuarios = falha;
                            }
                            progressDialog.incrementProgress(1);
                        }
                    }
                    // Example: row A valid, row B without a seller, row C without a price table. A
                    // is inserted, the result is RESULT_USER_NO_PERSON, and onPostExecute shows
                    // that alert instead of chaining the product sync.
                    resultado[1] = falhaUsuarios == null ? "RESULT_OK" : falhaUsuarios;

                    return resultado;
                } else {
                    // Later syncs match each JSON row to a stored user by user code within the
                    // company.
                    for (int i = 0; i < listJson.size(); i++) {

                        usuario.setAlterarDescontosVenda(listJson.get(i).getAlterarDescontosVenda());
                        usuario.setAlterarValorVenda(listJson.get(i).getAlterarValorVenda());
                        usuario.setBloqueado(listJson.get(i).getBloqueado());
                        usuario.setBloquearCadAltCli(listJson.get(i).getBloquearCadAltCli());
                        usuario.setBloqueiaAlterarDataVenda(listJson.get(i).getBloqueiaAlterarDataVenda());
                        usuario.setBloqueiaCadastroVenda(listJson.get(i).getBloqueiaCadastroVenda());
                        usuario.setCodUsuario(listJson.get(i).getCodUsuario());
                        usuario.setEditaVenda(listJson.get(i).getEditaVenda());
                        usuario.setExcluiVenda(listJson.get(i).getExcluiVenda());
                        usuario.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        usuario.setLimiteDesconto(listJson.get(i).getLimiteDesconto());
                        usuario.setNome(listJson.get(i).getNome());
                        usuario.setNumeroSerial(prefNumeroSerial);
                        usuario.setSenha(listJson.get(i).getSenha());
                        usuario.setVendaClienteLimite(listJson.get(i).getVendaClienteLimite());
                        usuario.setVendedor(pessoaDao.getPessoaByCodigo(listJson.get(i).getVendedor().getCodigo(), prefIdEmp));
                        // Uses the code just copied from the JSON row, so the lookup always
                        // targets the current row.
                        Usuario usuarioResult = usuarioDao.getUsuarioByCodigo(usuario.getCodUsuario(), prefIdEmp);

                        // A user without a seller or price table is removed, the others kept.
                        String falha = falhaDoVendedor(usuario);
                        if (falha != null) {
                            if (falhaUsuarios == null) falhaUsuarios = falha;
                            // Only a stored row with a non-zero local id is deleted; a rejected
                            // user that is not stored locally is just skipped.
                            if (usuarioResult != null && usuarioResult.getIdUsuario() != 0) usuarioDao.delete(usuarioResult);
                            progressDialog.incrementProgress(1);
                            continue;
                        }
                        // A null result or an id of 0 both count as not stored yet.
                        if (usuarioResult == null || usuarioResult.getIdUsuario() == 0) {
                            usuarioDao.insert(usuario);
                            progressDialog.incrementProgress(1);
                        } else {
                            usuarioDao.UsuarioUpdate(usuarioResult.getIdUsuario(), usuario, prefIdEmp);
                            progressDialog.incrementProgress(1);
                        }
                        // idPessoa > 0 means the vendedor exists locally.
                        if (usuario.getVendedor().getIdPessoa() > 0) {
                            pessoaDao.updateFiltrarProdutosTabPreco(usuario.getVendedor().getIdPessoa(), listJson.get(i).getVendedor().getFiltrarProdutosTabelaPreco());
                        }
                    }
                    resultado[1] = falhaUsuarios == null ? "RESULT_OK" : falhaUsuarios;
                    return resultado;
                }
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
            // Any status not matched above passes through with slot 1 unchanged.
            return resultado;
        }
    }

    /**
     * Only RESULT_OK continues the chain. Every other branch shows a message and dismisses the
     * shared progress dialog, which ends the whole sync.
     */
    protected void onPostExecute(final String[] resultado) {

        if (this.resultado[1].equals("RESULT_OK")) {
            try {
                SyncProduto syncProdutos = new SyncProduto(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog);
                // SyncProduto receives the same server, user, company and dialog, so it keeps
                // advancing the same progress dialog.
                syncProdutos.execute(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.resultado[1].equalsIgnoreCase("RESULT_NO_TAB_PRECO")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção!");
            builderMessage.setMessage("não existe tabela de preço vinculada ao seu usuário.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equalsIgnoreCase("RESULT_USER_NO_PERSON")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção!");
            builderMessage.setMessage("É obrigatório o vinculo de uma pessoa ao cadastro de usuário. \n" +
                    "Em caso de dúvidas ligue: 99 5555-0100");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("CPF ou CNPJ devem ser informados obrigatoriamente no cadastro do usuário no SIDI.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equals("RESULT_ERROR")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equals("RESULT_SQLEXCEPTION")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equals("USER_INVALID")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("código de usuário não \ufffd respondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equals("ListaVazia")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("código de usuário invalido, confira acessando o menu de configurações do aplicativo.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equals("SocketTimeoutException")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço informado " +
                    "acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equalsIgnoreCase("TimeOut")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            // Puts the configured server address into the message, so the user sees which address
            // could not be reached.
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o Endereço.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (this.resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado.");
            builderMessage.show();
            progressDialog.dismiss();
        } else {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + this.resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a fresh builder on every call. The OK listener is empty because a positive button
     * already closes an AlertDialog.
     */
    public void buildAlertDialog() {

        builderMessage = new AlertDialog.Builder(mContext);
        builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            //Listner Positivo
            public void onClick(DialogInterface dialog, int id) {
            }
        });
    }

    /**
     * Holds one static title and message; show builds a light-themed MaterialDialog from them with
     * the static context and an OK button. In onPostExecute the simple name builderMessage
     * resolves to the field, because Java prefers a variable over a type with the same name.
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


    /** RESULT_USER_NO_PERSON or RESULT_NO_TAB_PRECO when the user's seller can't be used, else null. */
    private static String falhaDoVendedor(Usuario usuario) {
        // A code of 0 counts as no seller, so an empty Pessoa returned by the lookup is rejected
        // like null. The seller is checked before the price table, so a user lacking both reports
        // RESULT_USER_NO_PERSON.
        if (usuario.getVendedor() == null || usuario.getVendedor().getCodigo() == 0) {
            return "RESULT_USER_NO_PERSON";
        } else if (usuario.getVendedor().getTabelaPreco() == null || usuario.getVendedor().getTabelaPreco().getCodigo() == 0) {
            return "RESULT_NO_TAB_PRECO";
        }
        return null;
    }
}
