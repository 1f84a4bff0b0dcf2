/*
 * Downloads the items of each locally stored sale from the server as an Android background task
 * and writes them into the local sale-item table. doInBackground first collects sale numbers
 * through RecuperarListVendas. It then calls GetJson once per sale, stopping at the first failure,
 * and GetJson turns each REST response into a short result code. onPostExecute maps the last code
 * to a completion or error dialog. The shared resultado array carries the status between these
 * steps, and onPreExecute must run first because it obtains the item DAO that GetJson writes
 * through.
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
import br.com.evvania.dao.MedidaDao;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.TipoVendaDao;
import br.com.evvania.dao.VendaDao;
import br.com.evvania.dao.VendaItemDao;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.database.Venda;
import br.com.evvania.models.database.VendaItem;
import br.com.evvania.models.json.VendaItemJson;
import br.com.evvania.rest.VendaItemREST;
import br.com.evvania.tasks.TaskAtualizaDataSinc;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.sql.SQLException;
import java.util.List;

/**
 * The String[] returned by doInBackground is the one onPostExecute receives; slot 0 holds the HTTP
 * status as text and slot 1 the result code that selects the dialog.
 */
public class SyncVendaItem extends AsyncTask<Context, Void, String[]> {

    /**
     * Static, so every instance and the nested builderMessage class share one context, and each
     * constructor call overwrites it.
     */
    private static Context mContext;
    private AlertDialog.Builder builderMessage;
    private final MaterialDialog progressDialog;

    private String Servidor;
    private String prefIdEmp;
    private int CodUsuario;
    /**
     * Holds the sale numbers to fetch; a single 0 means the user has no sales, and null means
     * reading them failed.
     */
    public int[] vCodVendas;
    private List<Venda> ListVendas;
    private List<VendaItemJson> ListVendaItemJson;
    private VendaItemDao daoVendaItem;
    /**
     * Only this initial array survives when RecuperarListVendas fails, because GetJson replaces
     * the field with the REST response array on every call.
     */
    private String[] resultado = new String[2];

    /**
     * prefIdEmp scopes every DAO lookup and is also parsed as an integer for the ControleSistema
     * id, so a non-numeric value makes each non-empty sale end as RESULT_ERROR.
     */
    public SyncVendaItem(Context mContext, String Servidor, int CodUsuario, String prefIdEmp, MaterialDialog progressDialog) {
        SyncVendaItem.mContext = mContext;
        this.Servidor = Servidor;
        this.CodUsuario = CodUsuario;
        this.prefIdEmp = prefIdEmp;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("17/17 - sincronizando tabela VENDA_ITEM");
        try {
            // Obtained here on the UI thread before doInBackground uses it; if getInstance throws,
            // the field stays null.
            daoVendaItem = VendaItemDao.getInstance(mContext);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String[] doInBackground(final Context... Context) {

        RecuperarListVendas();
        // RecuperarListVendas leaves index 0 at 0 both when the sale table is empty and when
        // getVendas returns no rows, because a new int array starts zeroed. Both cases end here as
        // USER_SEM_VENDA. A failed read leaves vCodVendas null and its error code in resultado.
        if (vCodVendas == null) {
            return resultado;
        }
        if (vCodVendas[0] == 0) {
            resultado[1] = "USER_SEM_VENDA";
            return resultado;
        }
        // One progress step per sale; sales {10, 11, 12} give a maximum of 3, and each GetJson
        // call adds one.
        progressDialog.setMaxProgress(vCodVendas.length);

        // Decided once, before the loop, from whether the item table held any row at the start, so
        // every sale in this run uses the same branch in GetJson: upsert when rows existed, plain
        // insert when the table was empty.
        Boolean isEmptyDB = false;
        if (daoVendaItem.getFirst() == null){ isEmptyDB = true; }


        // The first sale that fails stops the loop, so onPostExecute reports that failure.
        for (int i = 0; i < vCodVendas.length; i++) {
            // Each call replaces resultado, so after the loop it holds the outcome of the last
            // sale processed.
            resultado = GetJson(vCodVendas[i], isEmptyDB);
            progressDialog.incrementProgress(1);
            // An empty item list for one sale counts as success and the loop moves on.
            if (!resultado[1].equals("RESULT_OK") && !resultado[1].equalsIgnoreCase("ListaVazia")) {
                break;
            }
        }

        //atualiza a data da ultima sincronização
        // Only when every sale's items were synced.
        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")) {
            TaskAtualizaDataSinc taskAtualizaDataSinc = new TaskAtualizaDataSinc();
            taskAtualizaDataSinc.AtualizarDataSinc(mContext);
        }

        return resultado;
    }

    @Override
    protected void onPostExecute(final String[] result) {
        // conclui a sincronização somente se todo roteiro ocorreu com exito.
        if (resultado[1].equals("RESULT_OK") || resultado[1].equalsIgnoreCase("ListaVazia")) {
            progressDialog.dismiss();
            new MaterialDialog.Builder(mContext)
                    .title("Sincronização completa")
                    .content("Seu aplicativo esta pronto para uso")
                    .theme(Theme.LIGHT)
                    .positiveText(android.R.string.ok)
                    .show();

            //atualiza a data da ultima sincronização
            TaskAtualizaDataSinc taskAtualizaDataSinc = new TaskAtualizaDataSinc();
            taskAtualizaDataSinc.AtualizarDataSinc(mContext);
        } else {
            // Some codes are compared exactly and others ignoring case; GetJson writes them in the
            // spelling tested here. Unlisted codes, such as ListIndexOfCodigoVendedor from
            // RecuperarListVendas or the raw text of a response that was neither 200 nor a
            // recognised 404, fall through to the final branch.
            if (resultado[1].equals("RESULT_ERROR")) {
                progressDialog.dismiss();
                // buildAlertDialog must run first, since it creates the builder the next calls
                // use.
                buildAlertDialog();
                // Here builderMessage names the AlertDialog.Builder field, because in Java a
                // variable in scope takes precedence over the nested type of the same name.
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela VendaItem. Informações não conferem.");
                builderMessage.show();
            } else if (resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
                progressDialog.dismiss();
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Contoso Software.");
                builderMessage.show();
            } else if (resultado[1].equals("RESULT_SQLEXCEPTION")) {
                progressDialog.dismiss();
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
                builderMessage.show();
            } else if (resultado[1].equals("USER_SEM_VENDA")) {
                progressDialog.dismiss();
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("usuário não possui nenhum venda vinculada.");
                builderMessage.show();
            }
            else if (resultado[1].equals("EnderecoInvalido")) {
                progressDialog.dismiss();
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Endereço de ip informado é inválido. Confira acessando o menu de configurações do aplicativo.");
                builderMessage.show();
            }
            else if (resultado[1].equalsIgnoreCase("TimeOut")) {
                progressDialog.dismiss();
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                // Shows the configured server so the user can check the address that timed out.
                builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o Endereço.");
                builderMessage.show();
            }
            else if (resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
                progressDialog.dismiss();
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("impossível acessar o servidor informado, Endereço informado não \ufffd valido");
                builderMessage.show();
            }
            else {
                progressDialog.dismiss();
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                // Shows the code or response text itself, which is the only detail available for
                // unlisted results.
                builderMessage.setMessage("Erro inesperado: " + resultado[1]);
                builderMessage.show();
            }

        }

    }

    /**
     * Creates a fresh builder on every call so no title or message from an earlier error carries
     * over. The OK listener does nothing, so the button only closes the dialog.
     */
    public void buildAlertDialog() {
        builderMessage = new AlertDialog.Builder(mContext);

        builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Reads the company's sales through VendaDao and copies their numbers into vCodVendas, which
     * doInBackground then checks for null or a leading 0.
     */
    public int[] RecuperarListVendas() {
        try {
            VendaDao dao = VendaDao.getInstance(mContext);
            Usuario usuario = new Usuario();
            ListVendas = dao.getVendas(prefIdEmp);
            // ao menos uma posição, para marcar "sem venda" com 0
            vCodVendas = new int[Math.max(ListVendas.size(), 1)];

            // getFirst checks the whole sale table; when it has rows but none belong to prefIdEmp,
            // the list is empty and the array is still {0}.
            if (dao.getFirst() == null) {
                vCodVendas[0] = 0;
                return vCodVendas;
            }

            // Sales numbered 10, 11 and 12 give {10, 11, 12}, one slot each.
            for (int i = 0; i < ListVendas.size(); i++) {
                vCodVendas[i] = ListVendas.get(i).getNumero();
            }
            return vCodVendas;
        } catch (Exception e) {
            e.printStackTrace();
            // Slot 0 is left untouched, so onPostExecute finds no known code and shows this one as
            // an unexpected error.
            resultado[1] = "ListIndexOfCodigoVendedor";
            vCodVendas = null;
            return vCodVendas;
        }
    }

    /**
     * Fetches one sale's items and returns resultado with slot 1 rewritten to a code; isEmptyDB
     * chooses between insert-only and upsert.
     */
    public String[] GetJson(final int CodVenda, final Boolean isEmptyDB) {

        VendaItemREST vendaItemREST = new VendaItemREST();
        ListVendaItemJson = vendaItemREST.getVendaItemsJson(Servidor, CodUsuario, mContext, CodVenda, prefIdEmp);
        // The REST object's response array becomes the shared field, which doInBackground and
        // onPostExecute then read.
        resultado = vendaItemREST.getResposta();

        // A 200 whose body is "[]" means the sale has no items; it is handled before the 200
        // branch below, which would otherwise try to store an empty list.
        if (resultado[0].equals("200") && resultado[1].equals("[]")) {
            //A lista retornou vazia!
            resultado[1] = "ListaVazia";
            return resultado;
        }

        /*caso endereço de ip informado seja invalido.*/
        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("EnderecoInvalido")) {
            resultado[1] = "EnderecoInvalido";
            return resultado;
        }

        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception")) {
            resultado[1] = "TimeOut";
            return resultado;
        }

        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            resultado[1] = "IllegalArgumentException";
            return resultado;
        }

        if (resultado[0].equals("200") && !resultado[1].equals("[]")) {
            try {
                /*que nesse instante a requisição teve exito em retornar véricos dados*/
                VendaDao vendaDao = VendaDao.getInstance(mContext);
                ProdutoDao produtoDao = ProdutoDao.getInstance(mContext);
                CorDao corDao = CorDao.getInstance(mContext);
                MedidaDao medidaDao = MedidaDao.getInstance(mContext);
                SituacaoProducaoDao situacaoProducaoDao = SituacaoProducaoDao.getInstance(mContext);
                TipoVendaDao tipoVendaDao = TipoVendaDao.getInstance(mContext);
                TabelaPrecoDao tabelaPrecoDao = TabelaPrecoDao.getInstance(mContext);
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);

                // false means the table already had rows, so each item is looked up and updated in
                // place instead of duplicated.
                if (isEmptyDB != null && !isEmptyDB) {

                    for (VendaItemJson json : ListVendaItemJson) {

                        VendaItem vendaItem = new VendaItem();
                        // The sale is fetched by its number for every item, and its id later keys
                        // the lookup for an existing row.
                        vendaItem.setVenda(vendaDao.getVendaByCodigo(CodVenda, prefIdEmp));
                        vendaItem.setSequencia(json.getSequencia());
                        vendaItem.setProduto(produtoDao.getProdutoByCodigo(json.getProduto(), prefIdEmp));
                        vendaItem.setCor(corDao.getCorByCodigo(json.getCor(), prefIdEmp));
                        vendaItem.setMedida(medidaDao.getMedidaBySigla(json.getMedida(), prefIdEmp));
                        vendaItem.setQuant(json.getQuant());
                        vendaItem.setPrecoUnit(json.getPrecoUnit());
                        vendaItem.setObs(json.getObs());
                        vendaItem.setSituacao(situacaoProducaoDao.getSituacaoProducaoByCodigo(json.getSituacao(), prefIdEmp));
                        vendaItem.setPrecoTotal(json.getPrecoTotal());
                        vendaItem.setTotalAcrescimos(json.getTotalAcrescimos());
                        vendaItem.setTipo(tipoVendaDao.getTipoVendaBySiglaTipo(json.getTipo(), prefIdEmp));
                        vendaItem.setTotalDescontos(json.getTotalDescontos());
                        vendaItem.setPrecoUnitDesconto(json.getPrecoUnit());
                        vendaItem.setValorTotalDesconto(json.getValorTotalDesconto());
                        vendaItem.setAcrescimos(json.getAcrescimos());
                        vendaItem.setDescontos(json.getDescontos());
                        vendaItem.setNotaFiscal(json.getNotaFiscal());
                        vendaItem.setEstoque(json.getEstoque());
                        vendaItem.setTabelaPrecoItem(tabelaPrecoDao.getTabelaPrecoByCodigo(json.getTabelaPrecoItem(), prefIdEmp));
                        // Integer.parseInt throws NumberFormatException for a non-numeric
                        // prefIdEmp, which the generic handler reports as RESULT_ERROR.
                        vendaItem.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                        /*verifica se o valor ja existe na tabela, caso exista recebe seu id para
                        completar a operação de UPDATE*/
                        VendaItem item = daoVendaItem.getVendaItemByVendaAndSequencia(vendaItem.getVenda().getIdVenda(), vendaItem.getSequencia(), prefIdEmp);
                        // An item with id 0 is treated the same as a missing row and inserted.
                        if (item == null || item.getIdVendaItem() == 0) {
                            daoVendaItem.insert(vendaItem);
                        } else {
                            // The existing row id is passed with the new values so the update
                            // targets that row.
                            daoVendaItem.VendaItemUpdate(item.getIdVendaItem(), vendaItem, prefIdEmp);
                        }
                    }

                    resultado[1] = "RESULT_OK";
                    return resultado;

                } else {

                    // The table was empty when the task started, so items are inserted without the
                    // per-item lookup.
                    for (VendaItemJson json : ListVendaItemJson) {

                        VendaItem vendaItem = new VendaItem();
                        vendaItem.setVenda(vendaDao.getVendaByCodigo(CodVenda, prefIdEmp));
                        vendaItem.setSequencia(json.getSequencia());
                        vendaItem.setProduto(produtoDao.getProdutoByCodigo(json.getProduto(), prefIdEmp));
                        vendaItem.setCor(corDao.getCorByCodigo(json.getCor(), prefIdEmp));
                        vendaItem.setMedida(medidaDao.getMedidaBySigla(json.getMedida(), prefIdEmp));
                        vendaItem.setQuant(json.getQuant());
                        vendaItem.setPrecoUnit(json.getPrecoUnit());
                        vendaItem.setObs(json.getObs());
                        vendaItem.setSituacao(situacaoProducaoDao.getSituacaoProducaoByCodigo(json.getSituacao(), prefIdEmp));
                        vendaItem.setPrecoTotal(json.getPrecoTotal());
                        vendaItem.setTotalAcrescimos(json.getTotalAcrescimos());
                        vendaItem.setTipo(tipoVendaDao.getTipoVendaBySiglaTipo(json.getTipo(), prefIdEmp));
                        vendaItem.setTotalDescontos(json.getTotalDescontos());
                        vendaItem.setPrecoUnitDesconto(json.getPrecoUnit());
                        vendaItem.setValorTotalDesconto(json.getValorTotalDesconto());
                        vendaItem.setAcrescimos(json.getAcrescimos());
                        vendaItem.setDescontos(json.getDescontos());
                        vendaItem.setNotaFiscal(json.getNotaFiscal());
                        vendaItem.setEstoque(json.getEstoque());
                        vendaItem.setTabelaPrecoItem(tabelaPrecoDao.getTabelaPrecoByCodigo(json.getTabelaPrecoItem(), prefIdEmp));
                        vendaItem.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));

                        daoVendaItem.insert(vendaItem);
                    }

                    // Reached only after every item of this sale was written.
                    resultado[1] = "RESULT_OK";
                    return resultado;
                }

            } catch (SQLiteConstraintException e) {
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return resultado;
            } catch (SQLException e) {
                resultado[1] = "RESULT_SQLEXCEPTION";
                Log.i("Exception", "RESULT_SQLEXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return resultado;
            }  catch (Exception e){
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                resultado[1] = "RESULT_ERROR";
                return resultado;
            }
        } else {
            // Any other status comes back unchanged; doInBackground then stops its loop, and
            // onPostExecute shows the text as an unexpected error.
            return resultado;
        }
    }

    /**
     * Keeps a title and message in static fields and shows them in a light-themed MaterialDialog
     * built on the shared static context; calls written as builderMessage.setTitle in
     * onPostExecute reach the field, not this class.
     */
    private static class builderMessage {
        private static String title;
        private static String message;

        public static void setTitle(String pTitle) {
            title = pTitle;
        }

        public static void setMessage(String pMessage) {
            message = pMessage;
        }


        /**
         * Uses whatever title and message were last set, since both fields are static and shared.
         */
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
