/*
 * Downloads the company's products from the server on a background thread and writes them into the
 * local database, then either starts the next sync task or shows an error dialog. The constructor
 * stores the server, user, company id and a shared progress dialog. doInBackground builds the list
 * of the company's price-table codes, calls ProdutoREST, turns its status and body into an outcome
 * code in resultado[1], and on status 200 inserts or updates each product. When the server's flag
 * is "1", local products missing from the response are deleted. onPostExecute reads that outcome
 * code on the UI thread: success chains SyncTabelaPrecoProduto with the same progress dialog, and
 * any other outcome dismisses it after an alert.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.CorDao;
import br.com.evvania.dao.MarcaDao;
import br.com.evvania.dao.MedidaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.Produto;
import br.com.evvania.models.database.TabelaPreco;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.json.ProdutoJson;
import br.com.evvania.rest.ProdutoREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.sql.SQLException;
import java.util.List;

public class SyncProduto extends AsyncTask<Context, Void, String[]> {

    private final MaterialDialog progressDialog;

    /**
     * Shows a light-themed MaterialDialog with an OK button, built from the title and message kept
     * in static fields shared by every caller; it needs mContext to be set first.
     */
    private static class builderMessage{

        private static String title;
        private static String message;

        public static void setTitle(String newTitle) {
            title = newTitle;
        }

        public static void setMessage(String newMessage) {
            message = newMessage;
        }

        public static void show()
        {
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .theme(Theme.LIGHT)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }

    /**
     * Static, so it is shared by all instances and the nested dialog class; each new SyncProduto
     * overwrites it with its own context.
     */
    private static Context mContext;
    private List<ProdutoJson> listJson;
    private int CodUsuario;
    /**
     * Comes from ProdutoREST.getResposta(): index 0 is the status code as a string ("200", "404")
     * and index 1 the body or an exception name, which doInBackground replaces with its outcome
     * code.
     */
    private String[] resultado;
    private String Servidor;
    private String codigosListJson;
    private String prefIdEmp;

    /**
     * The context goes into the static mContext, not an instance field, so the last constructed
     * task decides the context used by every instance.
     */
    public SyncProduto(Context context, String Servidor, int CodUsuario, String prefIdEmp, MaterialDialog progressDialog) {
        mContext = context;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        // Resets the shared dialog and labels this as step 13 of 17; setMaxProgress is set later,
        // once the product count is known.
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("13/17 - sincronizando tabela PRODUTO");
    }

    @Override
    protected String[] doInBackground(final Context... params) {
        Usuario usu = new Usuario();
        // códigos das tabelas de preço da empresa, separados por vírgula
        String codigosTabela = "";
        try {
            UsuarioDao usuDao = UsuarioDao.getInstance(mContext);
            PessoaDao prDao = PessoaDao.getInstance(mContext);
            usu = usuDao.getUsuarioByIdEmp(Integer.parseInt(prefIdEmp));
            TabelaPrecoDao tbDao = TabelaPrecoDao.getInstance(mContext);
            List<TabelaPreco> listTabelaPreco  = tbDao.getTabelaPrecoByIdEmp(prefIdEmp);

            // Joins the codes with commas and no trailing comma: codes 3 and 7 give "3,7", one
            // code 5 gives "5", and no tables leave the string empty.
            for(int i = 0; i < listTabelaPreco.size(); i++){
                if(i == listTabelaPreco.size() - 1 ){
                    codigosTabela += listTabelaPreco.get(i).getCodigo();
                }else{
                    codigosTabela += listTabelaPreco.get(i).getCodigo() +",";
                }
            }
        } catch (SQLException e) {
            // On a database error the REST call still runs, with whatever codes were joined before
            // the failure, possibly none.
            e.printStackTrace();
        }
        ProdutoREST produtoRest = new ProdutoREST();
        listJson = produtoRest.getProdutosJson(Servidor, CodUsuario, mContext, codigosTabela, prefIdEmp);
        resultado = produtoRest.getResposta();
        // res[1] equal to "1" is what allows the deletion of local products absent from the
        // response, further down.
        String[] res = produtoRest.getResultado();

        // An empty list counts as "ListaVazia" only when res[1] is not "1". With "[]" and res[1]
        // equal to "1", the 200 branch deletes every local product of the company.
        if ( resultado[0].equals("200") && resultado[1].equals("[]") && !res[1].equalsIgnoreCase("1") ) {
            resultado[1] = "ListaVazia";
            return resultado;
        } else if ( resultado[0].equals("404") && resultado[1].equalsIgnoreCase("SocketTimeoutException") ) {
            resultado[1] = "SocketTimeoutException";
            return resultado;
        } else if ( resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception") ) {
            resultado[1] = "TimeOut";
            return resultado;
        } else if ( resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException") ) {
            resultado[1] = "IllegalArgumentException";
            return resultado;
        } else if ( resultado[0].equals("200") ) {
            try {
                // Each inserted or updated product advances the dialog by exactly 1, so it reaches
                // the maximum when the loop ends.
                progressDialog.setMaxProgress(listJson.size());

                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                ControleSistema controleSistema = controleSistemaDao.getById(Integer.parseInt(prefIdEmp));

                ProdutoDao produtoDao = ProdutoDao.getInstance(mContext);
                CorDao corDao = CorDao.getInstance(mContext);
                MarcaDao marcaDao = MarcaDao.getInstance(mContext);
                MedidaDao medidaDao = MedidaDao.getInstance(mContext);
                Produto produto;

                // First load: with no local product at all, every item is inserted without a
                // per-code lookup, and the method returns before the deletion step, so that path
                // never deletes.
                if(produtoDao.getFirst() == null && listJson.size() > 0){
                    for (ProdutoJson produtoJson : listJson) {
                        produto = new Produto();
                        produto.setAcrescimo(produtoJson.getAcrescimo());
                        produto.setBloqueado(produtoJson.getBloqueado());
                        produto.setClfFiscal(produtoJson.getClfFiscal());
                        produto.setCodigo(produtoJson.getCodigo());
                        produto.setControlarEstoque(produtoJson.getControlarEstoque());
                        produto.setCor(corDao.getCorByCodigo(produtoJson.getCor(), prefIdEmp));
                        produto.setDescontoMax(produtoJson.getDescontoMax());
                        // Apostrophes in the description, and in obs below, become spaces, so
                        // "D'Agua" is stored as "D Agua".
                        produto.setDescricao(produtoJson.getDescricao().replace("'", " "));
                        produto.setIdControleSistema(controleSistema);
                        produto.setMarca(marcaDao.getMarcaByCodigo(produtoJson.getMarca(), prefIdEmp));
                        produto.setObs(produtoJson.getObs().replace("'", " "));
                        produto.setQteAtu(produtoJson.getQteAtu());
                        produto.setReferencia(produtoJson.getReferencia());
                        produto.setUnidadeMedida(medidaDao.getMedidaBySigla(produtoJson.getUnidadeMedida(), prefIdEmp));
                        produto.setValorMinimo(produtoJson.getValorMinimo());
                        produto.setVendaUnit(produtoJson.getVendaUnit());
                        produto.setVendaUnitVista(produtoJson.getVendaUnitVista());
                        produtoDao.insert(produto);
                        progressDialog.incrementProgress(1);
                    }
                    resultado[1] = "RESULT_OK";
                    return resultado;
                }else{
                    codigosListJson = "";
                    for (ProdutoJson produtoJson : listJson) {
                        produto = new Produto();
                        produto.setAcrescimo(produtoJson.getAcrescimo());
                        produto.setBloqueado(produtoJson.getBloqueado());
                        produto.setClfFiscal(produtoJson.getClfFiscal());
                        produto.setCodigo(produtoJson.getCodigo());
                        produto.setControlarEstoque(produtoJson.getControlarEstoque());
                        produto.setCor(corDao.getCorByCodigo(produtoJson.getCor(), prefIdEmp));
                        produto.setDescontoMax(produtoJson.getDescontoMax());
                        produto.setDescricao(produtoJson.getDescricao().replace("'", " "));
                        produto.setIdControleSistema(controleSistema);
                        produto.setMarca(marcaDao.getMarcaByCodigo(produtoJson.getMarca(), prefIdEmp));
                        produto.setObs(produtoJson.getObs().replace("'", " "));
                        produto.setQteAtu(produtoJson.getQteAtu());
                        produto.setReferencia(produtoJson.getReferencia());
                        produto.setUnidadeMedida(medidaDao.getMedidaBySigla(produtoJson.getUnidadeMedida(), prefIdEmp));
                        produto.setValorMinimo(produtoJson.getValorMinimo());
                        produto.setVendaUnit(produtoJson.getVendaUnit());
                        produto.setVendaUnitVista(produtoJson.getVendaUnitVista());
                        // The lookup by code and company decides the write: no match or a local id
                        // of 0 means insert, otherwise the row with that local id is updated with
                        // the new values.
                        Produto pt = produtoDao.getProdutoByCodigo(produto.getCodigo(), prefIdEmp);
                        // Every code is followed by a comma, so codes 10 and 12 give "10,12,"
                        // until the trailing comma is cut below.
                        codigosListJson += Integer.toString(produtoJson.getCodigo()) + ",";
                        if (pt == null || pt.getIdProduto() == 0) {
                            produtoDao.insert(produto);
                            progressDialog.incrementProgress(1);
                        } else {
                            produtoDao.ProdutoUpdate(pt.getIdProduto(), produto, prefIdEmp);
                            progressDialog.incrementProgress(1);
                        }
                    }
                }

                // Cuts the last comma: "10,12," becomes "10,12" and "5," becomes "5"; an empty
                // string is left unchanged.
                if(codigosListJson.length() > 1){
                    codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                }

                if(res[1].equalsIgnoreCase("1")){
                    // Removes the company's local products whose codes are not in the joined list,
                    // so the local table mirrors the server's list.
                    produtoDao.ProdutoDeleteNotInCodigo(codigosListJson, prefIdEmp);
                }

                resultado[1] = "RESULT_OK";
                return resultado;
            } catch (SQLiteConstraintException e) {
                // This catch does not return; the result is returned by the statement after the
                // try.
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                resultado[1] = "RESULT_ERROR";
                return resultado;
            }
            return resultado;
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(String[] s) {

        // s and resultado are the same array, since doInBackground always returns resultado. On
        // success the progress dialog is passed on undismissed to SyncTabelaPrecoProduto, which
        // continues the sync.
        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")) {
            SyncTabelaPrecoProduto sync = null;

            try {
                sync = new SyncTabelaPrecoProduto(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog);
                sync.execute(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {
            // buildAlertDialog must run first: builderMessage here names the AlertDialog.Builder
            // field, because a variable takes precedence over a type of the same name, and the
            // calls need a fresh builder.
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
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Bless Sistemas.");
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
            builderMessage.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço informado acessando o menu " +
                    "de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
            progressDialog.dismiss();
        } else if (resultado[1].equalsIgnoreCase("TimeOut")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            // The message includes the server address the task was given, so the user can see what
            // was tried.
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
            // Covers every unmatched outcome, for example a 404 whose body is none of the mapped
            // exception names; the raw text is shown after "Erro inesperado: ".
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro inesperado: " + resultado[1]);
            builderMessage.show();
            progressDialog.dismiss();
        }


    }

    /**
     * This field has the same name as the nested class; in the builderMessage.setTitle, setMessage
     * and show calls the simple name resolves to this field.
     */
    private AlertDialog.Builder builderMessage;

    /**
     * Creates a new builder on each call, so no title or message carries over from an earlier
     * alert. The OK listener is empty; pressing the button just closes the dialog.
     */
    public void buildAlertDialog(){
        builderMessage = new AlertDialog.Builder(mContext);
        builderMessage.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
        );
    }
}
