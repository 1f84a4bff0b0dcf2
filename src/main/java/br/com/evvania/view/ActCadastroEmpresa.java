/*
 * An activity with a form for registering a company: name, CNPJ, server address and user code. The
 * button calls validarLogin, which looks up any existing record for the CNPJ through
 * ControleSistemaDao and checks every field. It shows or clears an error on each field. Only when
 * all checks pass does it call salvarRegistro, which strips formatting from the CNPJ and hands a
 * filled ControleSistema to TaskCadastrarEmpresa.
 */
package br.com.evvania.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import br.com.evvania.R;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.tasks.TaskCadastrarEmpresa;
import br.com.evvania.tasks.TaskVerificarValidadeCNPJ;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.sql.SQLException;

public class ActCadastroEmpresa extends Activity {

    /**
     * Fetched again on each validation. It stays null if getInstance throws, and then the CNPJ
     * lookup is skipped.
     */
    private ControleSistemaDao daoControle;
    @BindView(R.id.txtNomeEmpresa)
    TextView txtNomeEmpresa;
    @BindView(R.id.txtCgcEmpresa)
    TextView txtCgcEmpresa;
    @BindView(R.id.txtServidor)
    TextView txtServidor;
    @BindView(R.id.txtCodUsuario)
    TextView txtCodUsuario;
    @BindView(R.id.btnCadastrarEmpresa)
    AppCompatButton btnCadastrarEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cadastro_empresa);
        // Binding must follow setContentView so the views exist before the click listener is
        // attached.
        ButterKnife.bind(this);

        btnCadastrarEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarLogin();
            }
        });
    }

    public void validarLogin(){

        String nomeEmpresa = txtNomeEmpresa.getText().toString();
        String cgc = txtCgcEmpresa.getText().toString();
        String servidor = txtServidor.getText().toString();
        String codUsuario = txtCodUsuario.getText().toString();
        TaskVerificarValidadeCNPJ verificadorCNPJ = new TaskVerificarValidadeCNPJ();
        // This empty object stands in for "not found" when the CNPJ field is empty or the DAO is
        // unavailable.
        ControleSistema objControle = new ControleSistema();
        boolean permiteCadastrar = true;

        try {
            daoControle = ControleSistemaDao.getInstance(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (!cgc.isEmpty())
            if (daoControle != null)
                objControle = daoControle.getControleSistemaByCNPJ(cgc);


        // Every field is checked even after an earlier one fails, so all errors are shown at once.
        if(nomeEmpresa.isEmpty()){
            txtNomeEmpresa.setError("Informe o nome da empresa representada!");
            permiteCadastrar = false;
        }
        else{
            txtNomeEmpresa.setError(null);
        }

        // A positive id means a record with this CNPJ already exists. In that case the format
        // check is skipped.
        if(objControle.getIdControleSistema() > 0){
            txtCgcEmpresa.setError("CNPJ já cadastrado!");
            permiteCadastrar = false;
        }
        else{
            // The CNPJ must pass the validator and also be non-empty.
            if(verificadorCNPJ.VerificarCnpj(cgc) && !cgc.isEmpty())
                txtCgcEmpresa.setError(null);
            else {
                txtCgcEmpresa.setError("Informe um CNPJ válido");
                permiteCadastrar = false;
            }
        }

        if(servidor.isEmpty()){
            txtServidor.setError("Informe o endereço de servidor!");
            permiteCadastrar = false;
        }
        else{
            txtServidor.setError(null);
        }

        if(codUsuario.isEmpty()) {
            txtCodUsuario.setError("Informe o código do usuário!");
            permiteCadastrar = false;
        }
        else {
            try {
                // The code must parse as an int and be positive. "0", "-3", "12a" or a value too
                // large for an int all set the error.
                int codigo = Integer.parseInt(codUsuario);
                if(codigo > 0)
                    txtCodUsuario.setError(null);
                else {
                    txtCodUsuario.setError("Código de usuário inválido!");
                    permiteCadastrar = false;
                }
            }
            catch (Exception e) {
                txtCodUsuario.setError("Código de usuário inválido!");
                permiteCadastrar = false;
            }
        }

        //Caso todos os dados informados sejam válidos
        if (permiteCadastrar)
            salvarRegistro();


    }

    public void salvarRegistro(){

        ControleSistema sistema = new ControleSistema();
        sistema.setNomeEmpresa(txtNomeEmpresa.getText().toString());

        // Dots, hyphens, slashes and spaces are removed before saving. For example,
        // "12.345.678/0001-95" becomes "12345678000195".
        String cnpj = txtCgcEmpresa.getText().toString().replace(".","");
        cnpj = cnpj.replace("-","");
        cnpj = cnpj.replace("/","");
        cnpj = cnpj.replace(" ","");

        sistema.setCnpj(cnpj);
        sistema.setIpServidor(txtServidor.getText().toString());
        sistema.setCodUsuario(txtCodUsuario.getText().toString());

        TaskCadastrarEmpresa task = new TaskCadastrarEmpresa(sistema, this);

        // The task does the saving; this method does not wait for a result.
        task.execute();

    }

    @Override
    public void finish() {
        super.finish();
        // The slide transition is applied only on API 21 and above, after super.finish.
        if (Build.VERSION.SDK_INT >= 21)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
