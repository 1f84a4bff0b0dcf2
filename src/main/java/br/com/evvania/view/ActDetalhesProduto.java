/*
 * Shows a product's stored details, read from the local database. onCreate binds the toolbar,
 * reads the current company preference and finds the text views. preencherFormulario then loads
 * the product whose id came in the "ID_PRODUTO" extra and fills the views, or shows a
 * non-cancelable alert asking the user to sync when no row matches. Only the toolbar goes through
 * ButterKnife; the other views are found with findViewById.
 */
package br.com.evvania.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.evvania.dao.ProdutoDao;
import br.com.evvania.dao.TabelaPrecoProdutoDao;
import br.com.evvania.financemobile.R;
import br.com.evvania.models.database.Produto;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ActDetalhesProduto extends AppCompatActivity {
    private SharedPreferences pref;
    /**
     * Current company id as stored text, "" when the preference is unset.
     */
    private String prefIdEmp;
    private ProdutoDao daoProduto;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    private TextView txtCodigo;
    private TextView txtDescricao;
    private TextView txtMarca;
    private TextView txtCor;
    private TextView txtUnidMedida;
    private TextView txtClFiscal;
    private TextView txtValorUnit;
    private TextView txtValorUnitVista;
    private TextView txtValorMinimo;
    private TextView txtObservacao;
    private TextView txtQte_atu;
    private AlertDialog.Builder builderMessage;
    /**
     * Product id from the intent; it stays 0 without extras, so the lookup then asks for id 0.
     */
    private int CodProduto;
    private Produto produto;

    public ActDetalhesProduto() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and text view ids come from br.com.evvania.R, while the toolbar binding uses
        // br.com.evvania.financemobile.R. Keep each id in its own R class.
        setContentView(br.com.evvania.R.layout.act_produto);

        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        InstanciarPreferencias();

        this.txtCodigo = findViewById(br.com.evvania.R.id.actDetProdTxtCodigo);
        this.txtDescricao = findViewById(br.com.evvania.R.id.actDetProdTxtDescricao);
        this.txtMarca = findViewById(br.com.evvania.R.id.actDetProdTxtMarca);
        this.txtCor = findViewById(br.com.evvania.R.id.actDetProdTxtCor);
        this.txtUnidMedida = findViewById(br.com.evvania.R.id.actDetProdTxtUnidadeMedida);
        this.txtClFiscal = findViewById(br.com.evvania.R.id.actDetProdTxtClFiscal);
        this.txtValorUnit = findViewById(br.com.evvania.R.id.actDetProdTxtVlUnitario);
        this.txtValorUnitVista = findViewById(br.com.evvania.R.id.actDetProdTxtVlUnitVista);
        this.txtValorMinimo = findViewById(br.com.evvania.R.id.actDetProdTxtVlMinimo);
        this.txtObservacao = findViewById(br.com.evvania.R.id.actDetProdTxtObservacoes);
        this.txtQte_atu = findViewById(br.com.evvania.R.id.actDetProdTxtQteAtual);

        // Runs after the text views are found, since it writes to them.
        preencherFormulario();
    }

    public void InstanciarPreferencias() {
        this.pref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        this.prefIdEmp = this.pref.getString("pref_key_EMPRESA_ATUAL_id", "");
    }

    private void preencherFormulario() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // bundle.get returns an Object that is cast to Integer and unboxed, so the extra must
            // have been put as an int.
            this.CodProduto = (Integer)bundle.get("ID_PRODUTO");
            Log.i("ApiInfo", "Código recebido " + CodProduto);
        }

        try {
            daoProduto = ProdutoDao.getInstance(this);
            // This local produto shadows the field of the same name, which is not set here.
            Produto produto = daoProduto.getById(CodProduto);
            TabelaPrecoProdutoDao.getInstance(this);

            // null means the id has no row in the local database.
            if(produto == null){
                // builderMessage is created only in buildAlertDialog, so this call must come
                // before the title and message set below, which replace its empty ones.
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Seu banco Não esta atualizado, faça a sincronização do seu aplicativo.");
                builderMessage.show();
            } else{
                this.txtCodigo.setText("" + produto.getCodigo());
                this.txtDescricao.setText(produto.getDescricao());
                // A null brand, color or unit leaves that view with its layout text.
                if(produto.getMarca() != null){
                    this.txtMarca.setText(produto.getMarca().getNomeMarca());
                }
                if(produto.getCor() != null){
                    this.txtCor.setText(produto.getCor().getDescricaoCor());
                }
                if(produto.getUnidadeMedida() != null){
                    this.txtUnidMedida.setText(produto.getUnidadeMedida().getDescricao());
                }
                this.txtClFiscal.setText(produto.getClfFiscal());
                // String.valueOf gives Java's default numeric text after the "R$ " prefix, with no
                // currency formatting.
                this.txtValorUnit.setText("R$ " + String.valueOf(produto.getVendaUnit()));
                this.txtValorUnitVista.setText("R$ " + String.valueOf(produto.getVendaUnitVista()));
                this.txtValorMinimo.setText("R$ " + String.valueOf(produto.getValorMinimo()));
                this.txtObservacao.setText(produto.getObs());
                this.txtQte_atu.setText(String.valueOf(produto.getQteAtu()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable, so back or an outside tap does not close it; the OK button's handler does
     * nothing beyond the dialog's own dismissal.
     */
    public void buildAlertDialog(){
        builderMessage = new AlertDialog.Builder(this);
        builderMessage.setCancelable(false)
                .setTitle("")
                .setMessage("")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}});
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if(id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
