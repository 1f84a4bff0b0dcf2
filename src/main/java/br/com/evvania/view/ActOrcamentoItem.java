/*
 * Screen for entering one item of the pending sale (VendaTemp). onCreate reads a product id, a
 * price table id and a sequence from the launching intent, loads preference strings, then fetches
 * the pending sale on a background task. Only when that task ends are listeners attached and the
 * product shown, because the unit price lookup reads the sale's payment form and price table. The
 * unit price comes from a payment-condition table, a product price table or the product's own
 * prices, depending on preferences. Save validates price and quantity, fills and inserts a
 * VendaItemTemp, and ends with RESULT_OK; cancel ends without setting a result.
 */
package br.com.evvania.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import br.com.evvania.R;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.dao.TabelaPrecoCondicoesDao;
import br.com.evvania.dao.TabelaPrecoProdutoDao;
import br.com.evvania.dao.TipoVendaDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.dao.VendaItemTempDao;
import br.com.evvania.dao.VendaTempDao;
import br.com.evvania.models.database.CondicaoPagamento;
import br.com.evvania.models.database.Produto;
import br.com.evvania.models.database.TabelaPrecoProduto;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.database.VendaItemTemp;
import br.com.evvania.models.database.VendaTemp;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;

import java.sql.SQLException;
import java.text.DecimalFormat;

public class ActOrcamentoItem extends AppCompatActivity{

    @BindView(R.id.txtProduto)
    AppCompatTextView txtProduto;

    @BindView(R.id.txtReferencia)
    AppCompatTextView txtReferencia;

    @BindView(R.id.txtCorDoProduto)
    AppCompatTextView txtCorDoProduto;

    @BindView(R.id.txtEstoqueDisponivel)
    AppCompatTextView txtEstoqueDisponivel;

    @BindView(R.id.edtTxtPrecoUnit)
    AppCompatEditText edtTxtPrecoUnit;

    @BindView(R.id.edtTxtQuantidade)
    AppCompatEditText edtTxtQuantidade;

    @BindView(R.id.edtTxtObservacoes)
    AppCompatEditText edtTxtObservacoes;

    @BindView(R.id.btnSalvar)
    AppCompatButton btnSalvar;

    @BindView(R.id.btnCancelar)
    AppCompatButton btnCancelar;

    @BindView(R.id.edtTxtValorTotal)
    TextInputEditText edtTxtValorTotal;

    /**
     * Set by loadViews; validarRegistro reads its color, unit and stock flag when saving, so
     * saving needs a product to have been found.
     */
    private Produto mProduto;

    /**
     * Created on the first save attempt and reused on later ones, so values set before a failed
     * validation stay on the object.
     */
    private VendaItemTemp mVendaItemTemp;

    /**
     * Raw preference strings that default to empty; each letter test uses equalsIgnoreCase, so an
     * empty value matches no branch.
     */
    private String prefIdEmp, prefAlterarValorVenda, prefBuscarPrecoCliente, prefUsarPrazoMedio;

    private SharedPreferences sharedPreference;

    /**
     * Stays 0 when the intent has no extras or no ID_PRODUTO key, and then no product is loaded.
     */
    private int idProduto;

    private Usuario usuario;

    /**
     * Position received from the caller; the saved item gets this value plus one, as text.
     */
    private int sequencia;

    private int idTabelaPreco;

    private VendaItemTempDao daoVendaItemTemp;

    /**
     * Assigned on the background thread in TaskBuscarVendaTemp and read on the main thread after
     * onPostExecute; price lookup and save both depend on it.
     */
    private VendaTemp mVendaTemp;

    private String tagOrigem;

    /**
     * Two decimals with grouping, using the default locale's separators; in a US locale 1234.5
     * becomes 1,234.50.
     */
    DecimalFormat decimal = new DecimalFormat("#,##0.00");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_orcamento_item);

        // Binding needs the layout from setContentView to be in place first.
        ButterKnife.bind(this);

        // With no extras, idProduto, idTabelaPreco and sequencia keep their default of 0.
        Bundle bundle = getIntent().getExtras();
        if ( bundle != null) {
            idProduto = bundle.getInt("ID_PRODUTO");
            idTabelaPreco = bundle.getInt("ID_TABELA_PRECO");
            sequencia = bundle.getInt("SEQUENCIA");
        }



        // Preferences are read first because the background task uses prefIdEmp to find the sale.
        initPreferencias();
        initDaos();
        loadData();
    }

    private void loadData() {
        // Views are set up in the task's onPostExecute, not here, so nothing is shown until the
        // sale has been fetched.
        new TaskBuscarVendaTemp().execute();
    }

    private void initDaos() {
        try{
            // On SQLException the field stays null, so the insert in validarRegistro throws and is
            // caught there, and save returns false.
            daoVendaItemTemp = VendaItemTempDao.getInstance(this);

        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from onPostExecute, after mVendaTemp has been fetched.
     */
    private void initViews() {

        edtTxtQuantidade.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the shown total after every quantity edit.
                calcularTotalItem();
            }
        });

        // Only the value "T", in any case, lets the seller edit the price; otherwise the field is
        // disabled and has no watcher, so the total follows quantity changes only.
        if (prefAlterarValorVenda.equalsIgnoreCase("T")) {
            edtTxtPrecoUnit.setEnabled(true);
            edtTxtPrecoUnit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    calcularTotalItem();
                }
            });
        } else {
            edtTxtPrecoUnit.setEnabled(false);
        }

        // The activity closes only on a successful save; the result intent carries no extras.
        btnSalvar.setOnClickListener(v -> {
            boolean valido = validarRegistro();

            if (valido) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnCancelar.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Parses both fields, shows an error on each invalid one and, when both are valid, fills and
     * inserts the item. A parse or lookup failure, such as a non-numeric price, is caught and
     * returns false without setting field errors.
     */
    private Boolean validarRegistro() {
        try{
            double preco = 0.00;
            double quant = 0.00;

            // The "R$" prefix is removed and a comma becomes the decimal point, so "12,50" parses
            // as 12.50; an empty field keeps 0 and fails the check below.
            if (!edtTxtPrecoUnit.getText().toString().replace("R$","").replace(",", ".").isEmpty()) {
                preco = Double.parseDouble(edtTxtPrecoUnit.getText().toString()
                        .replace("R$","")
                        .replace(",", "."));
            }

            // No comma conversion here, so "2,5" throws and the save returns false.
            if (!edtTxtQuantidade.getText().toString().isEmpty()) {
                quant = Double.parseDouble(edtTxtQuantidade.getText().toString());
            }

            if (mVendaItemTemp == null) mVendaItemTemp = new VendaItemTemp();

            boolean infoValida = true;

            // Both checks run before returning, so price and quantity errors can appear together.
            if (preco <= 0) {
                edtTxtPrecoUnit.setError("Preço inválido");
                infoValida = false;
            } else {
                edtTxtPrecoUnit.setError(null);
                mVendaItemTemp.setPrecoUnit(preco);
            }

            if (quant <= 0) {
                edtTxtQuantidade.setError("Quantidade inválida");
                infoValida = false;
            } else {
                edtTxtQuantidade.setError(null);
                mVendaItemTemp.setQuant(quant);
            }

            if (infoValida) {

                SituacaoProducaoDao daoSituacao = SituacaoProducaoDao.getInstance(this);
                TipoVendaDao daoTipoVenda = TipoVendaDao.getInstance(this);
                ControleSistemaDao daoControleSistema = ControleSistemaDao.getInstance(this);
                UsuarioDao daoUsuario = UsuarioDao.getInstance(this);

                mVendaItemTemp.setProduto(mProduto);
                mVendaItemTemp.setQuant(quant);
                mVendaItemTemp.setPrecoUnit(preco);
                // For example 3 × 12.50 stores 37.50; discounts and surcharges below are all
                // stored as zero.
                mVendaItemTemp.setPrecoTotal(quant * preco);
                mVendaItemTemp.setObs(edtTxtObservacoes.getText().toString());
                mVendaItemTemp.setEstoque(mProduto.getControlarEstoque());
                mVendaItemTemp.setCor(mProduto.getCor());
                mVendaItemTemp.setMedida(mProduto.getUnidadeMedida());
                mVendaItemTemp.setSituacao(daoSituacao.getSituacaoProducaoByCodigo("PD7", prefIdEmp));
                mVendaItemTemp.setTipo(daoTipoVenda.getTipoVendaBySiglaTipo("DIR", prefIdEmp));
                // prefIdEmp must be numeric; an empty value throws NumberFormatException and the
                // save returns false.
                mVendaItemTemp.setIdControleSistema(daoControleSistema.getById(Integer.parseInt(prefIdEmp)));
                mVendaItemTemp.setAcrescimos(0);
                mVendaItemTemp.setDescontos(0);
                mVendaItemTemp.setPrecoUnitDesconto(0);
                // The item's price table is taken from the vendor of the user linked to the
                // company.
                mVendaItemTemp.setTabelaPrecoItem(daoUsuario.getUsuarioByIdEmp(Integer.parseInt(prefIdEmp)).getVendedor().getTabelaPreco());
                mVendaItemTemp.setTotalAcrescimos(0);
                mVendaItemTemp.setTotalDescontos(0);
                mVendaItemTemp.setValorTotalDesconto(0);
                mVendaItemTemp.setVenda(mVendaTemp);
                // A sequencia of 4 gives the text "5".
                mVendaItemTemp.setSequencia("" + (sequencia + 1));

                // If the insert throws, the catch returns false and the screen stays open.
                daoVendaItemTemp.insert(mVendaItemTemp);
            }

            return infoValida;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows price × quantity in the total field, e.g. price "12,50" and quantity "3" give "R$
     * 37,50" in a Brazilian locale. If either field is empty or not numeric, parsing throws, the
     * exception is caught and the total keeps its old text.
     */
    private void calcularTotalItem() {
        try {
            double preco = 0.00D;
            double quant = 0.00D;

            preco = Double.parseDouble(edtTxtPrecoUnit.getText().toString()
                    .replace("R$", "")
                    .replace(",", "."));
            quant = Double.parseDouble(edtTxtQuantidade.getText().toString());

            edtTxtValorTotal.setText("R$ " + decimal.format((preco * quant)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the preferences the rest of the screen reads; each missing key becomes an empty
     * string.
     */
    private void initPreferencias() {

        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        //recuperando id da empresa
        prefIdEmp = sharedPreference.getString("pref_key_EMPRESA_ATUAL_id", "");

        // permitir o vendedor alterar o valor do produto
        prefAlterarValorVenda = sharedPreference.getString("pref_key_ALTERAR_VALOR_VENDA", "");

        // define de onde vem o preço unitário do produto
        prefBuscarPrecoCliente = sharedPreference.getString("pref_key_BUSCAR_PRECO_CLIENTE", "");

        prefUsarPrazoMedio = sharedPreference.getString("pref_key_USAR_PRAZO_MEDIO", "");

        try{
            // An empty company id throws NumberFormatException here, which is caught and leaves
            // usuario null.
            usuario = UsuarioDao.getInstance(this.getApplication()).getUsuarioByIdEmp(Integer.parseInt(prefIdEmp));
        } catch (SQLException | NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the product labels and the starting unit price; when no product matches the id, or its
     * id is 0, the views keep their layout contents.
     */
    private void loadViews(int id) {

        try{
            mProduto = ProdutoDao.getInstance(this).getById(id);

            if (mProduto != null && mProduto.getIdProduto() != 0) {
                //Código + Descrição
                txtProduto.setText("Produto: " + mProduto.getCodigo() + " - " + mProduto.getDescricao());

                // An empty reference hides the label and removes its space.
                if (mProduto.getReferencia().isEmpty()) txtReferencia.setVisibility(View.GONE);
                else {
                    txtReferencia.setVisibility(View.VISIBLE);
                    txtReferencia.setText("Referência: " + mProduto.getReferencia());
                }

                if (mProduto.getCor() != null) {
                    txtCorDoProduto.setText("Cor: " + mProduto.getCor().getDescricaoCor());
                } else {
                    txtCorDoProduto.setText("Cor não informada");
                }

                if (mProduto.getUnidadeMedida() != null) {
                    // Stock is shown with the unit's abbreviation when a unit is set, e.g.
                    // "Estoque disponível: 10.00 UN".
                    txtEstoqueDisponivel.setText("Estoque disponível: " + decimal.format(mProduto.getQteAtu()) + " " + mProduto.getUnidadeMedida().getSiglaMedida());
                } else {
                    txtEstoqueDisponivel.setText("Estoque disponível: " + decimal.format(mProduto.getQteAtu()));
                }

                // recuperarValorUnitario boxes a primitive, so the value is never null here.
                Double precoUnit = recuperarValorUnitario(mProduto);

                if (precoUnit <= 0D) {
                    // A zero price is still shown, but save rejects it until the seller changes
                    // it, which needs the editing preference.
                    edtTxtPrecoUnit.setText("0,00");
                } else {
                    // No thousands separator: the price is parsed back by turning "," into ".".
                    edtTxtPrecoUnit.setText(new DecimalFormat("0.00").format(precoUnit));
                }

                // Focus moves to quantity, the field the seller fills next.
                edtTxtQuantidade.requestFocus();

            }
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the unit price by prefBuscarPrecoCliente. "C" reads the payment-condition price
     * table; "P" or "I" read the product price table, falling back to the product's own prices;
     * anything else uses the product's own prices. Any exception on the way is logged and gives 0.
     */
    public Double recuperarValorUnitario(Produto produto) {
        double valor = 0D;

        try {

            if (this.prefBuscarPrecoCliente.equalsIgnoreCase("C")) {
                TabelaPrecoCondicoesDao daoTabelaPrecoCondicoes = TabelaPrecoCondicoesDao.Companion.getInstance(this);

                // With prefUsarPrazoMedio "S" and an average-term condition on the payment form,
                // that condition's id keys the lookup; otherwise the payment form's own id does.
                if ((this.prefUsarPrazoMedio.equalsIgnoreCase("S")) && (mVendaTemp.getFormaPagamento().getPrazoMedio() != null)) {
                    valor = daoTabelaPrecoCondicoes
                            .getTabelaPrecoCondByCodPagtoAndCodTabelaAndProduto(this.mVendaTemp.getFormaPagamento().getPrazoMedio().getIdCondicaoPagamento(),
                                    this.mVendaTemp.getTabelaPreco().getIdTabelaPreco(),
                                    produto.getIdProduto(),
                                    this.prefIdEmp)
                            .getUnitario();
                } else {
                    valor = daoTabelaPrecoCondicoes
                            .getTabelaPrecoCondByCodPagtoAndCodTabelaAndProduto(this.mVendaTemp.getFormaPagamento().getIdCondicaoPagamento(),
                                    this.mVendaTemp.getTabelaPreco().getIdTabelaPreco(),
                                    produto.getIdProduto(),
                                    this.prefIdEmp)
                            .getUnitario();
                }

            }else if ((prefBuscarPrecoCliente.equalsIgnoreCase("P")) || (prefBuscarPrecoCliente.equalsIgnoreCase("I"))) {
                //valor da tabela de preco vinculado ao produto
                TabelaPrecoProdutoDao daoTabelaPrecoProduto = TabelaPrecoProdutoDao.getInstance(this);

                TabelaPrecoProduto mTabelaPrecoProduto = daoTabelaPrecoProduto
                        .getTabelaPrecoProdutoByProduto(produto.getIdProduto(), mVendaTemp.getTabelaPreco().getIdTabelaPreco(), prefIdEmp);

                // No table row, or a non-positive price in the chosen column, falls back to the
                // product's own price for the same cash-or-term choice.
                if (mTabelaPrecoProduto != null) {

                    // An aVista flag of "T" selects the cash column; any other value selects the
                    // term column.
                    if (mVendaTemp.getFormaPagamento().getAVista().equalsIgnoreCase("T")) {
                        //Carrega o valor a vista
                        if (mTabelaPrecoProduto.getUnitarioVista() > 0) {
                            valor = mTabelaPrecoProduto.getUnitarioVista();
                        } else {
                            //Sem valor na tabela, pega o valor cadastrado no produto.
                            valor = buscarValorDoCadastroDoProduto(produto, mVendaTemp.getFormaPagamento());
                        }
                    } else {
                        //Carrega o valor a Prazo
                        if (mTabelaPrecoProduto.getUnitarioPrazo() > 0) {
                            valor = mTabelaPrecoProduto.getUnitarioPrazo();
                        } else {
                            //Sem valor na tabela, pega o valor cadastrado no produto.
                            valor = buscarValorDoCadastroDoProduto(produto, mVendaTemp.getFormaPagamento());
                        }
                    }
                } else {
                    //Sem tabela para o produto, pega o valor cadastrado no produto.
                    valor = buscarValorDoCadastroDoProduto(produto, mVendaTemp.getFormaPagamento());
                }

            } else {
                valor = buscarValorDoCadastroDoProduto(produto, mVendaTemp.getFormaPagamento());
            }

        } catch (Exception e) {
            // Leaves valor at 0, so the price field shows "0,00".
            Log.i("ApiInfo", "Erro ao recuperar tabela de preço");
            e.printStackTrace();
        }
        return valor;
    }

    /**
     * Returns the product's cash price when the condition's aVista flag is "T", otherwise its
     * regular price; any exception, such as a null condition, gives 0.
     */
    public double buscarValorDoCadastroDoProduto(Produto mProduto, CondicaoPagamento mCondicaoPagamento) {
        try{
            double valor = 0D;
            if (mCondicaoPagamento.getAVista().equalsIgnoreCase("T")) {
                valor = mProduto.getVendaUnitVista();
            } else {
                valor = mProduto.getVendaUnit();
            }
            return valor;
        }catch(Exception e){
            e.printStackTrace();
            return 0D;
        }
    }

    /**
     * Fetches the company's pending sale off the main thread, then builds the screen on the main
     * thread.
     */
    private class TaskBuscarVendaTemp extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try{
                VendaTempDao daoVendaTemp = VendaTempDao.getInstance(ActOrcamentoItem.this);

                // Uses prefIdEmp, so initPreferencias must have run before execute.
                mVendaTemp = daoVendaTemp.getVendaTemp(prefIdEmp);

                return true;
            }catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs even when the fetch failed; mVendaTemp then stays null and price lookups fall
            // back to 0 through their catch blocks.
            initViews();

            // 0 means no product id was passed, so only the empty form is shown.
            if (idProduto != 0) {
                loadViews(idProduto);
            }
        }
    }
}
