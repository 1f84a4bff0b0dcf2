/*
 * Shows a Pessoa record in a form, and creates or edits one. onCreate reads a status extra and, in
 * edit mode, a record id. It loads that record into the fields and leaves the fields editable only
 * while no record with a nonzero code is loaded. Picking a state from a dialog starts
 * TaskRecuperarListCidades, which loads that state's cities on a background thread and puts them
 * in the city autocomplete. The save menu item runs ValidarRegistro, which checks the inputs,
 * marks errors on the views and copies valid values into mPessoa. Only when every check passes
 * does it add company and seller data, block a duplicate CPF/CNPJ for new records, and insert or
 * update through PessoaDao before closing.
 */
package br.com.evvania.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import br.com.evvania.dao.CidadeDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.financemobile.R;
import br.com.evvania.models.database.Cidade;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.database.UF;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

public class ActPessoa extends AppCompatActivity {
    /**
     * Digits of the CNPJ most recently checked by validaCnpj; it is static, so each call
     * overwrites it and all instances share it.
     */
    private static char[] cnpjChars;
    @BindView(br.com.evvania.R.id.forn_edt_txt_bairro)
    AppCompatEditText txtBairro;
    @BindView(br.com.evvania.R.id.forn_edt_txt_cep)
    AppCompatEditText txtCep;
    @BindView(br.com.evvania.R.id.forn_edt_txt_cgc)
    AppCompatEditText txtCgc;
    @BindView(br.com.evvania.R.id.forn_edt_txt_cidade)
    AppCompatAutoCompleteTextView txtCidade;
    @BindView(br.com.evvania.R.id.forn_edt_txt_codigo)
    AppCompatEditText txtCodigo;
    @BindView(br.com.evvania.R.id.forn_edt_txt_email)
    AppCompatEditText txtEmail;
    @BindView(br.com.evvania.R.id.forn_edt_txt_rua)
    AppCompatEditText txtEndereco;
    @BindView(br.com.evvania.R.id.forn_edt_txt_fone_comercial)
    AppCompatEditText txtFone1;
    @BindView(br.com.evvania.R.id.forn_edt_txt_fone_celular)
    AppCompatEditText txtFone2;
    @BindView(br.com.evvania.R.id.forn_edt_txt_insc_estadual)
    AppCompatEditText txtInscEstadual;
    @BindView(br.com.evvania.R.id.forn_edt_txt_nome_fantasia)
    AppCompatEditText txtNomeFantasia;
    @BindView(br.com.evvania.R.id.forn_edt_txt_obs)
    AppCompatEditText txtObs;
    @BindView(br.com.evvania.R.id.forn_edt_txt_razao_social)
    AppCompatEditText txtRazaoSocial;
    @BindView(br.com.evvania.R.id.forn_edt_txt_suframa)
    AppCompatEditText txtSuframa;
    @BindView(br.com.evvania.R.id.forn_edt_txt_uf)
    AppCompatEditText txtUf;
    @BindView(br.com.evvania.R.id.forn_edt_txt_vendedor)
    AppCompatEditText txtVendedor;
    /**
     * State abbreviations from a resource array; the state dialog lists them and its callback
     * indexes this array by the chosen position.
     */
    private String[] arrayUf;
    private CidadeDao daoCidade;
    private PessoaDao daoPessoa;
    private UFDao daoUf;
    private MaterialDialog mMaterialDialog;
    /**
     * Record being shown or edited. It stays null for a new record until ValidarRegistro creates
     * it, and its code decides whether the fields and the save action are enabled.
     */
    private Pessoa mPessoa;
    private SharedPreferences mSharedPreferences;
    /**
     * Mode read from the intent extra under the key STATUS, compared case-insensitively with
     * STATUS_NEW and STATUS_EDIT; any other value gives a read-only form without a save item.
     */
    public String status;
    private String STATUS = "STATUS";
    private String STATUS_EDIT = "STATUS_EDIT";
    private String STATUS_NEW = "STATUS_NEW";
    private String ID_PESSOA = "ID_PESSOA";
    /**
     * Id read from the ID_PESSOA extra only in edit mode; while it is 0, loadViews is not called.
     */
    public int idPessoa;
    /**
     * Current company id from the default shared preferences; it is passed to the DAO lookups and
     * parsed as an int when saving.
     */
    private String prefIdEmp;
    /**
     * Cities of the last chosen state, written by the background task and read in its
     * onPostExecute.
     */
    private List<Cidade> mListCidades;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(br.com.evvania.R.layout.act_pessoa);
        // Binding must follow setContentView so the annotated fields find their views; every later
        // step in onCreate uses these fields.
        ButterKnife.bind(this);

        //recuperar parametro
        Bundle bdl = getIntent().getExtras();
        if (bdl != null) {
            this.status = bdl.getString(this.STATUS);
        }
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(" ");
        }
        // In edit mode the id comes from the same bundle; a missing extra makes getInt return 0,
        // which skips loadViews below.
        if (status.equalsIgnoreCase(STATUS_EDIT)) this.idPessoa = bdl.getInt(ID_PESSOA);

        //recuperar o preferencias
        initPreferencias();

        //preencher componentes
        initView();
        if (status.equalsIgnoreCase(STATUS_EDIT) && this.idPessoa != 0) {
            loadViews();
        }
        // Fields stay editable for a new or edit status unless a record with a nonzero code is
        // loaded. For example, STATUS_EDIT with a loaded code of 15 gives a read-only form, while
        // STATUS_NEW, with mPessoa still null, gives an editable one.
        if (status.equalsIgnoreCase(STATUS_NEW) || status.equalsIgnoreCase(STATUS_EDIT)) {
            if (mPessoa != null) {
                if (mPessoa.getCodigo() != 0) {
                    changeStateView(false);
                } else {
                    changeStateView(true);
                }
            } else {
                changeStateView(true);
            }

        } else {
            changeStateView(false);
        }

    }


    /**
     * Fetches the record by idPessoa and copies it into the fields.
     */
    private void loadViews() {
        try {
            this.daoPessoa = PessoaDao.getInstance(this);
            this.daoUf = UFDao.getInstance(this);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        //recupera registro
        this.mPessoa = this.daoPessoa.getById(this.idPessoa);

        //alimenta campos
        txtCodigo.setText(mPessoa.getCodigo() + "");
        txtCgc.setText(mPessoa.getCgc());
        txtRazaoSocial.setText(mPessoa.getRazaoSocial());
        txtNomeFantasia.setText(mPessoa.getNomeFantasia());
        txtInscEstadual.setText(mPessoa.getInscEstadual());
        txtSuframa.setText(mPessoa.getSuframa());
        txtEmail.setText(mPessoa.getEnderecoInternet());
        txtFone1.setText(mPessoa.getFone1());
        txtFone2.setText(mPessoa.getFone2());
        txtEndereco.setText(mPessoa.getEndereco());
        txtBairro.setText(mPessoa.getBairro());
        txtCep.setText(mPessoa.getCep());
        // State and city are nested objects, so their text is set only when they are present.
        if (mPessoa.getSiglaUf() != null) {
            txtUf.setText(mPessoa.getSiglaUf().getSiglaUf());
        }
        if (mPessoa.getCidade() != null) {
            txtCidade.setText(mPessoa.getCidade().getNome());
        }
        txtObs.setText(mPessoa.getObservacoes());
        txtVendedor.setText(mPessoa.getNomeVendedor());
    }

    /**
     * Enables or disables the editable inputs as a group. txtCodigo and txtVendedor are not in the
     * list, so they keep the state the layout gives them.
     */
    private void changeStateView(Boolean booleanValue) {
        txtRazaoSocial.setEnabled(booleanValue);
        txtNomeFantasia.setEnabled(booleanValue);
        txtCgc.setEnabled(booleanValue);
        txtInscEstadual.setEnabled(booleanValue);
        txtSuframa.setEnabled(booleanValue);
        txtEmail.setEnabled(booleanValue);
        txtFone1.setEnabled(booleanValue);
        txtFone2.setEnabled(booleanValue);
        txtEndereco.setEnabled(booleanValue);
        txtBairro.setEnabled(booleanValue);
        txtCep.setEnabled(booleanValue);
        txtUf.setEnabled(booleanValue);
        txtCidade.setEnabled(booleanValue);
        txtObs.setEnabled(booleanValue);

    }

    private void initView() {

        arrayUf = getResources().getStringArray(br.com.evvania.R.array.siglas_uf_brasil_array);
        final String[] arrayTipoPessoa = getResources().getStringArray(br.com.evvania.R.array.tipos_pessoas_array);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayTipoPessoa);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Tapping the state field opens a list dialog, and the chosen abbreviation is written into
        // the field. For positions other than 0, a city load starts only while mPessoa is null or
        // its code is 0, so a form showing a saved record does not reload its cities.
        txtUf.setOnClickListener(v -> {
            new MaterialDialog.Builder(v.getContext())
                    .title("Estados")
                    .items(arrayUf)
                    .itemsCallback((dialog, itemView, position, text) -> {
                        txtUf.setText(arrayUf[position]);
                        if (position != 0) {
                            if (mPessoa != null) {
                                if (mPessoa.getCodigo() == 0) {
                                    new TaskRecuperarListCidades(ActPessoa.this, arrayUf[position]).execute();
                                }
                            } else {
                                new TaskRecuperarListCidades(ActPessoa.this, arrayUf[position]).execute();
                            }

                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .show();
        });

        // The seller field is hidden for new records and shown in any other mode.
        if (status.equalsIgnoreCase(STATUS_NEW)) {
            txtVendedor.setVisibility(View.GONE);
        } else {
            txtVendedor.setVisibility(View.VISIBLE);
        }
    }

    private void initPreferencias() {
        //recuperar o preferencias
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the company id under the key "pref_key_EMPRESA_ATUAL_id", with an empty default.
        this.prefIdEmp = mSharedPreferences.getString("pref_key_EMPRESA_ATUAL_id", "");
    }

    /**
     * Loads one state's cities and fills the city autocomplete. onPreExecute shows a blocking
     * progress dialog on the UI thread, doInBackground queries the DAOs off it, and onPostExecute
     * dismisses the dialog and sets the adapter.
     */
    private class TaskRecuperarListCidades extends AsyncTask<Void, Void, Void> {
        private String[] mCidades;
        private Context mContext;
        private String siglaUf = null;

        public TaskRecuperarListCidades(Context mContext, String siglaUf) {
            this.mContext = mContext;
            this.siglaUf = siglaUf;
        }

        protected void onPreExecute() {
            // The dialog is kept in the activity's mMaterialDialog so onPostExecute can dismiss
            // it. Because it is not cancelable, even by an outside touch, it stays on screen until
            // the query ends.
            mMaterialDialog = new MaterialDialog.Builder(mContext)
                    .title("Por favor, aguarde!")
                    .content("O aplicativo esta buscando a lista de cidades")
                    .progress(true, 0)
                    .progressIndeterminateStyle(true)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show();
        }

        protected Void doInBackground(Void... params) {
            try {
                daoUf = UFDao.getInstance(mContext);
                daoCidade = CidadeDao.getInstance(mContext);
                // Resolves the abbreviation and company id to a UF, then queries the cities by its
                // id. Any exception is printed and swallowed, including one raised if getUFSigla
                // returns null, and mListCidades then keeps its earlier value.
                mListCidades = daoCidade.getCidadeByFiltroUF(daoUf.getUFSigla(this.siglaUf, prefIdEmp).getIdUf());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void retorno) {
            mMaterialDialog.dismiss();
            // Turns the city list into an array of names for an ArrayAdapter; if no list was ever
            // loaded, the autocomplete keeps the adapter it had.
            if (mListCidades != null) {
                mCidades = new String[mListCidades.size()];
                for (int i = 0; i < mListCidades.size(); i++) {
                    this.mCidades[i] = mListCidades.get(i).getNome();
                }
                final ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<>(this.mContext, android.R.layout.simple_list_item_1, this.mCidades);
                txtCidade.setAdapter(adapter);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(br.com.evvania.R.menu.menu_act_pessoa, menu);

        // The save item is removed unless the status is new or edit and no record with a nonzero
        // code is loaded, matching the enabling logic in onCreate.
        if (status.equalsIgnoreCase(STATUS_NEW) || status.equalsIgnoreCase(STATUS_EDIT)) {
            if (mPessoa != null) {
                if (mPessoa.getCodigo() != 0) {
                    menu.removeItem(br.com.evvania.R.id.menu_action_save);
                }
            }
        } else {
            menu.removeItem(br.com.evvania.R.id.menu_action_save);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Save runs validation and, if it passes, saving; a SQLException is printed and the
            // activity stays open.
            case br.com.evvania.R.id.menu_action_save:
                try {
                    ValidarRegistro();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return true;
            // The toolbar's up arrow acts as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Checks every input in one pass, so each invalid field shows its error at once; mCheckErro
     * starts true and becomes false on any failure. Valid values are copied into mPessoa as they
     * are checked, even when another field fails, but nothing is saved unless all checks pass.
     */
    public void ValidarRegistro() throws SQLException {
        boolean mCheckErro = true;
        if (this.mPessoa == null) {
            this.mPessoa = new Pessoa();
        }
        if (this.txtRazaoSocial.getText().toString().isEmpty()) {
            this.txtRazaoSocial.setError("Informe a Razão Social da empresa");
            mCheckErro = false;
        } else {
            this.txtRazaoSocial.setError(null);
            this.mPessoa.setRazaoSocial(this.txtRazaoSocial.getText().toString());
        }
        if (this.txtNomeFantasia.getText().toString().isEmpty()) {
            this.txtNomeFantasia.setError("Informe o Nome Fantasia da empresa");
            mCheckErro = false;
        } else {
            this.txtNomeFantasia.setError(null);
            this.mPessoa.setNomeFantasia(this.txtNomeFantasia.getText().toString());
        }
        String cgc = this.txtCgc.getText().toString();
        // validaCgc checks an 11- or 14-character value by its check digits and rejects any other
        // length, including an empty field.
        if (!validaCgc(cgc)) {
            this.txtCgc.setError("CPF ou CNPJ inválido");
            mCheckErro = false;
        } else {
            this.mPessoa.setCgc(this.txtCgc.getText().toString());
        }

        // The state registration number is copied as typed, with no check.
        this.mPessoa.setInscEstadual(this.txtInscEstadual.getText().toString());

        if (this.txtEmail.getText().toString().isEmpty()) {
            this.txtEmail.setError("Email não informado");
            mCheckErro = false;
        } else {
            this.txtEmail.setError(null);
            this.mPessoa.setEnderecoInternet(this.txtEmail.getText().toString());
        }
        if (this.txtFone1.getText().toString().isEmpty()) {
            this.txtFone1.setError("Informe o telefone");
            mCheckErro = false;
        } else {
            this.txtFone1.setError(null);
            this.mPessoa.setFone1(this.txtFone1.getText().toString());
        }
        if (this.txtEndereco.getText().toString().isEmpty()) {
            this.txtEndereco.setError("Informe o endereço");
            mCheckErro = false;
        } else {
            this.txtEndereco.setError(null);
            this.mPessoa.setEndereco(this.txtEndereco.getText().toString());
        }
        if (this.txtBairro.getText().toString().isEmpty()) {
            this.txtBairro.setError("Informe o bairro");
            mCheckErro = false;
        } else {
            this.txtBairro.setError(null);
            this.mPessoa.setBairro(this.txtBairro.getText().toString());
        }
        if (this.txtCep.getText().toString().isEmpty()) {
            this.txtCep.setError("Informe o CEP");
            mCheckErro = false;
        } else {
            this.txtCep.setError(null);
            this.mPessoa.setCep(this.txtCep.getText().toString());
        }
        UF mUf;
        if (this.txtUf.getText().toString().isEmpty()) {
            this.txtUf.setError("Informe o estado");
            mCheckErro = false;
        } else {
            // The typed abbreviation is looked up together with the company id; a null result
            // marks the state as invalid.
            mUf = UFDao.getInstance(this).getUFSigla(this.txtUf.getText().toString(), this.prefIdEmp);
            if (mUf != null) {
                this.txtUf.setError(null);
                this.mPessoa.setSiglaUf(mUf);
            } else {
                this.txtUf.setError("Estado inválido");
                mCheckErro = false;
            }
            // The city is checked only when a UF was given, and looked up only when that UF was
            // found, since its lookup needs the UF id.
            if (this.txtCidade.getText().toString().isEmpty()) {
                this.txtCidade.setError("Informe a cidade");
                mCheckErro = false;
            } else if (mUf != null) {
                if (this.daoCidade == null) {
                    this.daoCidade = CidadeDao.getInstance(this);
                }
                Cidade mCidade = this.daoCidade.getCidadeByWithNomeAndUf(this.txtCidade.getText().toString(), mUf.getIdUf(), prefIdEmp);
                // A Cidade whose id is 0 counts as not found, and the error is shown both on the
                // field and in a dialog.
                if (mCidade.getIdCidade() == 0) {
                    this.txtCidade.setError("Cidade inválida");
                    mCheckErro = false;
                    new MaterialDialog.Builder(this)
                            .title("Atenção")
                            .content("Cidade não informada")
                            .positiveText(br.com.evvania.R.string.ok)
                            .show();
                } else {
                    this.txtCidade.setError(null);
                    this.mPessoa.setCidade(mCidade);
                }
            }
        }

        // The optional fields are copied only once every required check has passed.
        if (mCheckErro) {
            this.mPessoa.setSuframa(this.txtSuframa.getText().toString());
            this.mPessoa.setFone2(this.txtFone2.getText().toString());
            this.mPessoa.setObservacoes(this.txtObs.getText().toString());
            //dados do sistema
            ControleSistemaDao mControleSistemaDao = ControleSistemaDao.getInstance(this);
            // The system-control record and the user whose seller code is stored are both looked
            // up by the preference company id, parsed with Integer.parseInt.
            this.mPessoa.setIdControleSistema(mControleSistemaDao.getById(Integer.parseInt(this.prefIdEmp)));

            UsuarioDao mUsuarioDao = UsuarioDao.getInstance(this);
            this.mPessoa.setVendedorCliente(mUsuarioDao.getUsuarioByIdEmp(Integer.parseInt(this.prefIdEmp)).getVendedor().getCodigo());

            this.daoPessoa = PessoaDao.getInstance(this);
            // Counts this company's records with the same CPF/CNPJ and blocks only in new mode, so
            // saving an edited record with its own CPF/CNPJ raises no conflict.
            if (daoPessoa.getPessoasByCGC(mPessoa.getCgc(), prefIdEmp).size() > 0 && status.equalsIgnoreCase(STATUS_NEW)) {
                new MaterialDialog.Builder(this)
                        .title("Atenção")
                        .content("Já existe um cliente registrado com o CPF ou CNPJ informado")
                        .positiveText(br.com.evvania.R.string.ok)
                        .show();
            } else {
                SalvarRegistro(this.mPessoa);
            }
        }
    }

    /**
     * Updates when the record has a positive idPessoa and inserts otherwise, then closes the
     * activity on either path.
     */
    private void SalvarRegistro(Pessoa p) {
        if (p.getIdPessoa() > 0) {
            this.daoPessoa.update(p);
        } else {
            this.daoPessoa.insert(p);
        }
        finish();
    }

    /**
     * Verifica se o CGC é válido.
     *
     * @param cgc CPF ou CNPJ a ser válidado
     * @return boolean indicando se CGC é válido ou não
     */
    public boolean validaCgc(String cgc) {
        // Length alone picks the algorithm: 11 characters for CPF, 14 for CNPJ, and false for
        // anything else.
        if (cgc.length() == 11) {
            return this.validaCPF(cgc);
        } else if (cgc.length() == 14) {
            return validaCnpj(cgc);
        }
        return false;
    }

    /**
     * Verifica se o CPF é válido.
     *
     * @param cgc CPF a ser válidado
     * @return boolean indicando se CPF é válido ou não
     */
    private boolean validaCPF(String cgc) {
        // Dots and hyphens are removed first. A remainder below 2 gives a check digit of 0,
        // otherwise 11 minus the remainder. Any other non-digit makes Integer.valueOf throw, and
        // the catch returns false.
        if (!cgc.substring(0, 1).equals("")) {
            try {
                cgc = cgc.replace('.', ' ');
                cgc = cgc.replace('-', ' ');
                cgc = cgc.replaceAll(" ", "");
                int soma = 0, auxSoma = 0;
                // Covers every character but the last two, with weights 10 down to 2 for the first
                // sum and 11 down to 3 for the second. For 52998224725 the first sum is 295, and
                // 295 % 11 = 9, so the first digit is 2.
                for (int i = 1; i < cgc.length() - 1; i++) {
                    int digito = Integer.valueOf(cgc.substring(i - 1, i));
                    soma = soma + ((11 - i) * digito);
                    auxSoma = auxSoma + ((12 - i) * digito);
                }
                //Calcula o primeiro digito verificador
                int resto = (soma % 11);
                if (resto < 2) {
                    resto = 0;
                } else {
                    resto = 11 - resto;
                }
                // The first check digit joins the second sum with weight 2. In the example 343 + 4
                // = 347, and 347 % 11 = 6, so the second digit is 5; "25" matches the last two
                // characters.
                soma = auxSoma + (resto * 2); //Soma valor do primeiro digito
                int primeiroDigito = resto;

                //Calcula o segundo digito verificador
                resto = (soma % 11);
                if (resto < 2) {
                    resto = 0;
                } else {
                    resto = 11 - resto;
                }
                int segundoDigito = resto;
                String digitos = String.valueOf(primeiroDigito) + String.valueOf(segundoDigito);
                return cgc.substring(cgc.length() - 2, cgc.length()).equals(digitos);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Verifica se o CNPJ é válido.
     *
     * @param cnpj Cnpj a ser válidado
     * @return boolean indicando se CNPJ é válido ou não
     */
    public static boolean validaCnpj(final String cnpj) {
        // Strips whitespace, then every non-digit, so punctuated input such as
        // "11.222.333/0001-81" is accepted; exactly 14 digits must remain. Pattern.toString
        // returns the regex text that replaceAll uses.
        String strCNPJ = cnpj.replaceAll(
                Pattern.compile("\\s").toString(), ""
        );

        strCNPJ = strCNPJ.replaceAll(
                Pattern.compile("\\D").toString(), ""
        );

        if (strCNPJ.length() != 14) {
            return false;
        }

        cnpjChars = strCNPJ.toCharArray();
        int soma = 0;
        // First check digit: the first 12 digits are weighted 5,4,3,2,9,8,7,6,5,4,3,2, and a
        // remainder below 2 gives 0, otherwise 11 minus it. For 11222333000181 the sum is 102, and
        // 102 % 11 = 3, so dig0 = 8.
        soma += parseCharToInt(cnpjChars[0]) * 5;
        soma += parseCharToInt(cnpjChars[1]) * 4;
        soma += parseCharToInt(cnpjChars[2]) * 3;
        soma += parseCharToInt(cnpjChars[3]) * 2;
        soma += parseCharToInt(cnpjChars[4]) * 9;
        soma += parseCharToInt(cnpjChars[5]) * 8;
        soma += parseCharToInt(cnpjChars[6]) * 7;
        soma += parseCharToInt(cnpjChars[7]) * 6;
        soma += parseCharToInt(cnpjChars[8]) * 5;
        soma += parseCharToInt(cnpjChars[9]) * 4;
        soma += parseCharToInt(cnpjChars[10]) * 3;
        soma += parseCharToInt(cnpjChars[11]) * 2;

        int dig = soma % 11;
        int dig0 = dig < 2 ? 0 : 11 - dig;

        soma = 0;
        // Second check digit: the first 13 digits are weighted 6,5,4,3,2,9,8,7,6,5,4,3,2. In the
        // example the sum is 120, and 120 % 11 = 10, so dig1 = 1, and the final "81" matches.
        soma += parseCharToInt(cnpjChars[0]) * 6;
        soma += parseCharToInt(cnpjChars[1]) * 5;
        soma += parseCharToInt(cnpjChars[2]) * 4;
        soma += parseCharToInt(cnpjChars[3]) * 3;
        soma += parseCharToInt(cnpjChars[4]) * 2;
        soma += parseCharToInt(cnpjChars[5]) * 9;
        soma += parseCharToInt(cnpjChars[6]) * 8;
        soma += parseCharToInt(cnpjChars[7]) * 7;
        soma += parseCharToInt(cnpjChars[8]) * 6;
        soma += parseCharToInt(cnpjChars[9]) * 5;
        soma += parseCharToInt(cnpjChars[10]) * 4;
        soma += parseCharToInt(cnpjChars[11]) * 3;
        soma += parseCharToInt(cnpjChars[12]) * 2;

        dig = soma % 11;
        int dig1 = dig < 2 ? 0 : 11 - dig;

        return parseCharToInt(cnpjChars[12]) == dig0 && parseCharToInt(cnpjChars[13]) == dig1;
    }

    /**
     * Converts one digit character to its value; callers pass only characters left after the
     * non-digits were removed.
     */
    private static int parseCharToInt(char c) {
        return Integer.parseInt(Character.toString(c));
    }

}
