/*
 * Rewrites an existing local sale from edited data. The header is refilled and saved through
 * VendaDao. Then every item of that sale is deleted and recreated from the given list inside one
 * transaction of the items' database. onPreExecute gets most DAOs and reads the user code,
 * doInBackground does the writing with them, and onPostExecute shows a result alert whose OK
 * closes the calling Activity. The constructor supplies the header data, the local sale id, the
 * new items and the company id.
 */
package br.com.evvania.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.MedidaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.TipoVendaDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.dao.VendaDao;
import br.com.evvania.dao.VendaItemDao;
import br.com.evvania.models.database.Produto;
import br.com.evvania.models.database.Venda;
import br.com.evvania.models.database.VendaItem;
import br.com.evvania.models.json.VendaJson;

import java.sql.SQLException;
import java.util.List;

public class TaskUpdateVenda extends AsyncTask<Void, Void, Boolean> {

    private Context Context;
    private SharedPreferences pref;
    private AlertDialog.Builder builderMessage;


    //data acess objects
    private PessoaDao daoPessoa ;
    private ProdutoDao daoProduto;
    private UFDao daoUF;
    private VendaDao daoVenda;
    private VendaItemDao daoVendaItem;
    private UsuarioDao daoUsuario;
    private TipoVendaDao daoTipoVenda;
    private CondicaoPagamentoDao daoCondicaoPgto;
    private SituacaoProducaoDao daoSituacaoProd;
    private ControleSistemaDao daoControl;
    private TabelaPrecoDao daoTabelaPreco;
    /**
     * VendaJ holds the header data from the constructor; doInBackground assigns it to VendaJson
     * and reads the header through that field.
     */
    private VendaJson VendaJson;
    private VendaJson VendaJ;
    /**
     * CodUsuario is read from preferences in onPreExecute and logged; idVenda is the local id of
     * the sale being rewritten.
     */
    private int CodUsuario , idVenda;
    private String prefIdEmp;

    //classess
    private Venda venda;
    /**
     * One VendaItem instance is refilled for each list entry and passed to create on every pass.
     */
    private VendaItem vendaItem;


    private List<VendaItem> ListVendaItem;

    public TaskUpdateVenda(Context context ,br.com.evvania.models.json.VendaJson PedidoJ,  int idVenda, List<VendaItem> listVendaItemJ, String prefIdEmp) {
        this.Context = context;
        this.VendaJ = PedidoJ;
        this.ListVendaItem = listVendaItemJ;
        this.prefIdEmp  = prefIdEmp;
        this.idVenda = idVenda;

    }

    protected void onPreExecute () {

        /*pegar referencias com banco de dados*/
        try {
            daoPessoa = PessoaDao.getInstance(Context);
            daoUF = UFDao.getInstance(Context);
            daoVenda = VendaDao.getInstance(Context);
            daoVendaItem = VendaItemDao.getInstance(Context);
            daoProduto =  ProdutoDao.getInstance(Context);
            daoUsuario = UsuarioDao.getInstance(Context);
            daoCondicaoPgto = CondicaoPagamentoDao.getInstance(Context);
            daoSituacaoProd = SituacaoProducaoDao.getInstance(Context);
            daoTipoVenda = TipoVendaDao.getInstance(Context);
            daoTabelaPreco = TabelaPrecoDao.getInstance(Context);


        } catch (Exception e) {
            // A failure here is only logged; any DAO not yet assigned stays null for
            // doInBackground.
            e.printStackTrace();
            Log.i("ApiInfo","Erro ao instanciar dao ao salvar venda.");
        }

        venda = new Venda();
        vendaItem =  new VendaItem();

        //Shared Preferences
        pref = PreferenceManager.getDefaultSharedPreferences(Context);
        // Defaults to "0" when the key is unset; a value that isn't numeric makes parseInt throw.
        CodUsuario = Integer.parseInt(pref.getString("pref_key_cod_usuario", "0"));
        Log.i("ApiInfo", "Codigo de usuario: " + CodUsuario );

    }

    /**
     * Returns true once the header and items are written. Only android.database.SQLException, or
     * an SQLException from an item insert, turns into false; other exceptions are not caught here.
     */
    protected Boolean doInBackground(Void... params) {

        Boolean resultado = false;

        Log.i("ApiInfo", "Cliente:"+VendaJ.getCliente());


        Produto vendaDoProduto;
        VendaJson = VendaJ;

        // MedidaDao is only needed for item units; if getting it fails, daoMedida stays null.
        MedidaDao daoMedida = null;
        try {
            daoProduto =  ProdutoDao.getInstance(Context);
            daoMedida = MedidaDao.getInstance(Context);
            daoControl = ControleSistemaDao.getInstance(Context);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Obtained before the try so that the finally block can end whatever transaction was begun
        // on it.
        SQLiteDatabase bancoItens = daoVendaItem.getWritableDatabase();
        try {


            /*passar dados para os objetos (Pedido)*/
            venda.setCliente(daoPessoa.getById(VendaJson.getCliente()));
            // Client, payment condition and price table are resolved by the ids in the header
            // data; the seller is the Pessoa whose code UsuarioDao gives for the company's seller
            // user.
            venda.setVendedor(daoPessoa.getPessoaByCodigo(daoUsuario.getUsuarioVendedor(prefIdEmp), prefIdEmp));
            venda.setFormaPagamento(daoCondicaoPgto.getById(VendaJson.getFormaPagamento()));
            venda.setDataVenda(VendaJson.getDataVenda());
            venda.setSubTotal(VendaJson.getSubTotal());
            venda.setValorTotal(VendaJson.getValorTotal());
            venda.setValorTotalProdutos(VendaJson.getValorTotalProdutos());
            // Every discount and surcharge field of the header ends as 0; none is read from the
            // edited data.
            venda.setAcrescimos(0d);
            venda.setDescontosProdutos(0d);
            venda.setDescontosAdicional(0d);
            venda.setQuantTotal(VendaJson.getQuantTotal());
            venda.setObs(VendaJson.getObs());
            // Situation and sale type are set from fixed codes looked up in the current company,
            // not taken from the edited data.
            venda.setSituacao(daoSituacaoProd.getSituacaoProducaoByCodigo("PH7",prefIdEmp));
            venda.setDataEntrega(VendaJson.getDataEntrega());
            venda.setTipo(daoTipoVenda.getTipoVendaBySiglaTipo("DIR",prefIdEmp));
            venda.setMarca(null);
            venda.setTabelaPreco(daoTabelaPreco.getById(VendaJson.getTabelaPreco()));
            venda.setDescontos(0d);
            venda.setAcrescimos(0d);

            venda.setValorTotalAcrescimo(0d);
            venda.setAcrescimos(0d);
            venda.setDescontos(0d);
            venda.setOnline("T");
            venda.setValorTotalDesconto(0d);
            venda.setDescontosVenda(0d);
            venda.setAcrescimosVenda(0d);
            venda.setAcrescimosProdutos(0d);
            // The control record is looked up by the company id parsed as an int. The header
            // update that follows runs before the transaction begins, so a rollback of the items
            // leaves the new header in place.
            venda.setIdControleSistema(daoControl.getById(Integer.parseInt(prefIdEmp)));

            // update a vendo
            daoVenda.VendaUpdateVenda(idVenda ,venda , prefIdEmp);
            // The deletion and the inserts below run in one transaction of the items' database, so
            // a failure part way leaves the sale's previous items in place.
            bancoItens.beginTransactionNonExclusive();
            // apagar todos os itens
            daoVendaItem.VendaItemDeleteAllVendaItem(idVenda ,prefIdEmp);

            // An empty list leaves the sale with no items and still returns true.
            for (int i = 0 ; i < ListVendaItem.size() ; i++) {

                vendaDoProduto  = ListVendaItem.get(i).getProduto();

                /*set itens nos objetos*/

                vendaItem.setVenda(daoVenda.getById(idVenda ));
                // The saved sale is re-read by id for each item, and the control record and price
                // table below are also looked up again on every pass.
                vendaItem.setSequencia(ListVendaItem.get(i).getSequencia());
                vendaItem.setProduto(ListVendaItem.get(i).getProduto());
                vendaItem.setCor(ListVendaItem.get(i).getCor());
                // The unit comes from the product's own unit sigla looked up in the current
                // company, not from the list item. A product without a unit gives an item
                // without one.
                vendaItem.setMedida(vendaDoProduto.getUnidadeMedida() == null ? null : daoMedida.getMedidaBySigla(vendaDoProduto.getUnidadeMedida().getSiglaMedida(),prefIdEmp));
                vendaItem.setQuant(ListVendaItem.get(i).getQuant());
                vendaItem.setPrecoUnit(ListVendaItem.get(i).getPrecoUnit());
                vendaItem.setObs(ListVendaItem.get(i).getObs());
                vendaItem.setSituacao(ListVendaItem.get(i).getSituacao());
                vendaItem.setPrecoTotal(ListVendaItem.get(i).getPrecoTotal());
                vendaItem.setTotalAcrescimos(ListVendaItem.get(i).getTotalAcrescimos());
                // Each item gets the same fixed sale type as the header and the header's price
                // table, not values from the list entry.
                vendaItem.setTipo(daoTipoVenda.getTipoVendaBySiglaTipo("DIR",prefIdEmp));
                vendaItem.setTotalDescontos(ListVendaItem.get(i).getTotalDescontos());
                vendaItem.setPrecoUnitDesconto(ListVendaItem.get(i).getPrecoUnitDesconto());
                vendaItem.setValorTotalDesconto(ListVendaItem.get(i).getValorTotalDesconto());
                vendaItem.setAcrescimos(ListVendaItem.get(i).getAcrescimos());
                vendaItem.setDescontos(ListVendaItem.get(i).getDescontos());
                vendaItem.setEstoque(ListVendaItem.get(i).getEstoque());
                vendaItem.setIdControleSistema(daoControl.getById(Integer.parseInt(prefIdEmp)));
                vendaItem.setTabelaPrecoItem(daoTabelaPreco.getById(VendaJson.getTabelaPreco()));


                daoVendaItem.getDao(VendaItem.class).create(vendaItem);

            }

            // Without this mark, endTransaction in the finally block rolls back the deletion and
            // inserts; with it they are committed there, after true has been fixed as the return
            // value.
            bancoItens.setTransactionSuccessful();
            return true;

        } catch (android.database.SQLException | SQLException e) {
            e.printStackTrace();
            Log.i("ApiInfo","Erro ao inserir Venda");
            return resultado;
        } finally {
            // Checked because an exception before beginTransactionNonExclusive leaves no
            // transaction open, and endTransaction without one throws.
            if (bancoItens.inTransaction()) {
                bancoItens.endTransaction();
            }
        }

    }

    protected void onPostExecute (Boolean sucesso) {

        // Both outcomes replace the default OK listener with one that finishes the task's Context,
        // which therefore must be an Activity.
        if (!sucesso) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao efetuar alteração.");
            builderMessage.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((Activity)Context).finish();
                }
            });
            builderMessage.show();

        } else {

            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Alteração efetuada com sucesso.");
            builderMessage.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((Activity)Context).finish();
                }
            });
            builderMessage.show();

        }

    }

    /**
     * Fresh builder that can't be cancelled, with an empty OK handler; onPostExecute replaces that
     * handler before showing it.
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
