/*
 * Pulls the production situation of the seller's sales from the server and writes it onto the
 * matching local sales, with a horizontal progress dialog shown meanwhile. onPreExecute gets the
 * DAOs and opens the dialog on the UI thread. doInBackground reads the company and seller, calls
 * VendaREST, and turns the status and body it reports into a label kept in the shared resultado
 * array. onPostExecute maps that label to a message and closes the dialog. The seller code must be
 * resolved before the REST call, because the request needs it as an int.
 */
package br.com.evvania.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.dao.VendaDao;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.database.Venda;
import br.com.evvania.models.json.VendaJson;
import br.com.evvania.rest.VendaREST;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskSincStatusVenda extends AsyncTask<Context, Void, String[]> {

    private Context Context;
    private SharedPreferences pref;
    /**
     * Two-slot result shared by the background and UI steps: slot 0 holds the status code as text
     * and slot 1 the body or an error name, which is later replaced by a label such as RESULT_OK.
     */
    private String[] resultado;
    /**
     * Servidor is the server address passed to VendaREST and shown in the timeout message;
     * CodVendedor is filled by getCodVendedor.
     */
    private String CodVendedor, prefIdEmp, CgcRepresentante, Servidor;
    private AlertDialog.Builder builderMessage;
    private ProgressDialog dialog;
    private VendaDao daoVenda;
    private Venda venda;
    private ControleSistemaDao daoControleSistema ;
    private List<Venda> listVenda;
    private List<VendaJson> ListJson;
    private VendaJson vendaJson;
    private SituacaoProducaoDao daoSituacaoProd;


    public TaskSincStatusVenda(Context context , String Servidor) {
        this.Context = context;
        this.Servidor=Servidor;
    }

    @Override
    protected void onPreExecute() {
            // If a DAO can't be obtained the exception is only printed, and that DAO stays null
            // for doInBackground.
            try {
                daoVenda = VendaDao.getInstance(Context);
                daoControleSistema = ControleSistemaDao.getInstance(Context);
                daoSituacaoProd = SituacaoProducaoDao.getInstance(Context);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The dialog can't be cancelled, so it stays up until onPostExecute dismisses it; its
            // maximum is set later from the number of entries the server returns.
            dialog = new ProgressDialog(Context);
            dialog.setTitle("Aguarde!");
            dialog.setMessage("Sincronizando situação das vendas.\n");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

    }//onPreExecute


    @Override
    protected String[] doInBackground(Context... param)  {

        pref = PreferenceManager.getDefaultSharedPreferences(Context);
        VendaREST vendaREST = new VendaREST();

        // Both keys default to the empty string when unset; an empty company id makes the int
        // parse in getCodVendedor throw NumberFormatException, which nothing here catches.
        prefIdEmp = pref.getString("pref_key_EMPRESA_ATUAL_id", "");
        CgcRepresentante = pref.getString("pref_key_CGC_REPRESENTANTE", "");
        listVenda = new ArrayList<>();
        // Must run after prefIdEmp is read, because it parses that id. The CodVendedor it sets is
        // then parsed as an int for the request; it stays null when the lookup failed.
        getCodVendedor();
        if (CodVendedor == null) {
            // Reported as RESULT_SQLEXCEPTION, which onPostExecute shows as a database error; the
            // server is never contacted on this path.
            resultado = new String[]{"0", "RESULT_SQLEXCEPTION"};
            return resultado;
        }
        // getSituacaoVendaJson returns the parsed entries, while getResposta gives the status and
        // body that decide the branch below.
        ListJson = vendaREST.getSituacaoVendaJson(Servidor,Context, Integer.parseInt(CodVendedor), prefIdEmp);
        resultado = vendaREST.getResposta();

        // A 200 with an empty JSON array becomes ListaVazia, which onPostExecute treats like
        // success.
        if (resultado[0].equals("200") && resultado[1].equals("[]")) {
            resultado[1] = "ListaVazia";
            return resultado;
        }else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase( "SocketTimeoutException")) {
            resultado[1] = "SocketTimeoutException";
            return resultado;
        }else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception") || resultado[1].equalsIgnoreCase( "Falha de rede!")) {
            resultado[1] = "TimeOut";
            return resultado;
        }else if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            resultado[1] = "IllegalArgumentException";
            return resultado;

        }else if (resultado[0].equals("200") && !resultado[1].equals("[]")){
                try {
                    dialog.setMax(ListJson.size());
                    // With no local sale at all there is nothing to update, so the loop is skipped
                    // and the result is still RESULT_OK.
                    Venda vendaAtual = daoVenda.getFirst();

                    if (vendaAtual == null){
                        resultado[1] = "RESULT_OK";
                        return resultado;
                    }

                    for (int i= 0 ; i < ListJson.size() ; i++){

                        // A throwaway Venda carries only the new situation into
                        // VendaUpdateSituacao; the situation is looked up by the entry's code in
                        // the current company.
                        Venda nova = new Venda();

                        nova.setSituacao(daoSituacaoProd.getSituacaoProducaoByCodigo(ListJson.get(i).getSituacao(),prefIdEmp));

                        // Entries are matched to local sales by sale number and company; an entry
                        // with no local match, or whose match has id 0, is skipped.
                        vendaAtual = daoVenda.getVendaByCodigo(ListJson.get(i).getNumero(),prefIdEmp);

                        if (vendaAtual != null){
                            if (vendaAtual.getIdVenda()!= 0){
                                daoVenda.VendaUpdateSituacao(vendaAtual.getIdVenda(), nova,prefIdEmp);
                            }
                        }
                        // Progress advances once per server entry, matched or not, so it ends at
                        // the maximum set above.
                        dialog.incrementProgressBy(1);

                    }

                    resultado[1] = "RESULT_OK";
                    return resultado;

                } catch (SQLiteConstraintException e) {
                    // This catch sits before the general Exception because
                    // SQLiteConstraintException is a subclass of it; a failure stops the loop, and
                    // sales updated before it stay updated.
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
        return resultado;
    }//doInBackGround

    @Override
    protected void onPostExecute(String[] Result) {



        // Reads the field rather than the parameter; both are the same array because every return
        // in doInBackground returns the field.
        if (resultado[1].equals("RESULT_OK") ||resultado[1].equals("ListaVazia") ) {
            dialog.setMessage("Atualizado!");
            dialog.dismiss();
        } else if (resultado[1].equals("RESULT_ERROR")) {
            // Each failure branch builds a fresh alert, sets its text, shows it, and then closes
            // the progress dialog.
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
            builderMessage.show();
            dialog.dismiss();
        }else if (resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Empresa Exemplo.");
            builderMessage.show();
            dialog.dismiss();
        }else if (resultado[1].equals("RESULT_SQLEXCEPTION")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
            dialog.dismiss();
        }else if (resultado[1].equals("USER_INVALID ")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
            dialog.dismiss();
        }else if (resultado[1].equals("SocketTimeoutException")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
            dialog.dismiss();
        }else if (resultado[1].equalsIgnoreCase("TimeOut") || resultado[1].equalsIgnoreCase( "Falha de rede!")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            // Includes the configured server address so the user can check it.
            builderMessage.setMessage("impossível acessar o servidor informado "+Servidor+". verifique se o mesmo esta ativo.");
            builderMessage.show();
            dialog.dismiss();
        }else if (resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado.");
            builderMessage.show();
            dialog.dismiss();
        } else {
            // Any label not matched above, including unmapped server text, is shown as it is.
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            dialog.dismiss();
        }

    }//post


    /**
     * Resolves the seller code in two steps: first the user of the current company, then that
     * user's seller as a Pessoa of the same company. prefIdEmp must hold a numeric id. On
     * SQLException, CodVendedor keeps whatever value it had before, null for a new task.
     */
    public void getCodVendedor(){
        PessoaDao daoPessoa;
        Pessoa pessoa = new Pessoa();
        UsuarioDao daoUsuario;
        Usuario usuario = new Usuario();
        try {
            daoUsuario = UsuarioDao.getInstance(Context);
            usuario = daoUsuario.getUsuarioByIdEmp(Integer.parseInt(prefIdEmp));
            daoPessoa = PessoaDao.getInstance(Context);
            pessoa  = daoPessoa.getPessoaByCodigo(usuario.getVendedor().getCodigo(),prefIdEmp);
            // The code is turned into text here and parsed back to an int by doInBackground.
            CodVendedor = pessoa.getCodigo() + "";

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new builder that can't be cancelled, with an OK button that only closes the alert;
     * callers set the title and message afterwards and then call show.
     */
    public void  buildAlertDialog () {
        builderMessage = new AlertDialog.Builder(Context);
        builderMessage
                .setCancelable(false)
                .setTitle("")
                .setMessage("")
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });
    }

}
