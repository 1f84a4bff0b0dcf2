/*
 * Saves a new Pessoa locally from a PessoaJson on a background thread. onPreExecute obtains the
 * DAOs and an empty Pessoa. doInBackground resolves the UF by its sigla and the city by name
 * within that UF, and copies the JSON fields and inserts the row only when a city with a non-zero
 * code is found. onPostExecute reports success and closes the Activity when OK is tapped, or shows
 * the invalid-city alert.
 */
package br.com.evvania.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.CidadeDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.Cidade;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.database.UF;
import br.com.evvania.models.json.PessoaJson;

public class TaskSalvarPessoa extends AsyncTask<PessoaJson, Void, Boolean> {

    private Context ctx;
    private PessoaDao daoPessoa;
    private UFDao daoUF;
    private UsuarioDao daoUsuario;
    private CidadeDao daoCidade;
    private Pessoa pessoa;
    private ControleSistemaDao daoControl;
    private AlertDialog.Builder builderMessage;
    private String prefIdEmp;

    public TaskSalvarPessoa(Context ctx, String prefIdEmp) {
        this.ctx = ctx;
        this.prefIdEmp = prefIdEmp;
    }

    @Override
    protected void onPreExecute() {
        try {
            // A failure here is only logged. A DAO left null then fails inside one of
            // doInBackground's try blocks, which ends in false.
            daoPessoa = PessoaDao.getInstance(ctx);
            daoUF = UFDao.getInstance(ctx);
            daoUsuario = UsuarioDao.getInstance(ctx);
            daoCidade = CidadeDao.getInstance(ctx);
            daoControl = ControleSistemaDao.getInstance(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ApiInfo", "Erro ao instanciar dao");
        }
        pessoa = new Pessoa();
    }

    @Override
    protected Boolean doInBackground(PessoaJson... params) {

        // Only params[0] is read; further arguments are ignored.
        UF uf = new UF();
        UsuarioDao daoUsuario = null;
        Cidade cidade = null;
        try {
            // Both lookups are scoped to the company id. If either throws, or the UF comes back
            // null, cidade stays null and the task returns false.
            uf = this.daoUF.getUFSigla(params[0].getSiglaUf(), prefIdEmp);


            cidade = this.daoCidade.getCidadeByWithNomeAndUf(params[0].getCidade() ,uf.getIdUf(), prefIdEmp);

            // This local daoUsuario shadows the field.
            daoUsuario = UsuarioDao.getInstance(ctx);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A city code of 0 counts as not found, the same as null.
        if (cidade != null && !(cidade.getCodigo() == 0))
        {
            try {
                pessoa.setCodigo(params[0].getCodigo());
                pessoa.setRazaoSocial(params[0].getRazaoSocial());
                pessoa.setNomeFantasia(params[0].getNomeFantasia());
                // Dashes, dots, slashes and spaces are stripped, so "11.222.333/0001-44" is stored
                // as "11222333000144".
                pessoa.setCgc(params[0].getCgc().replace("-", "").replace(".", "").replace("/", "").replace(" ", ""));
                pessoa.setInscEstadual(params[0].getInscEstadual());
                pessoa.setSuframa(params[0].getSuframa());
                pessoa.setEnderecoInternet(params[0].getEnderecoInternet());
                pessoa.setFone1(params[0].getFone1());
                pessoa.setFone2(params[0].getFone2());
                pessoa.setEndereco(params[0].getEndereco());
                pessoa.setBairro(params[0].getBairro());
                pessoa.setCep(params[0].getCep());
                try {
                    pessoa.setCidade(cidade);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pessoa.setSiglaUf(uf);
                // The client is assigned to the seller of the current company's user. A missing
                // user or seller throws, and the task returns false.
                pessoa.setVendedorCliente(daoUsuario.getUsuarioByIdEmp(Integer.parseInt(prefIdEmp)).getVendedor().getCodigo());
                pessoa.setObservacoes(params[0].getObservacoes());
                // parseInt of a non-numeric prefIdEmp also throws here and ends in false.
                pessoa.setIdControleSistema(this.daoControl.getById(Integer.parseInt(prefIdEmp)));
                this.daoPessoa.insert(pessoa);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sucesso) {

            // The new positive button replaces the no-op one from buildAlertDialog, so OK finishes
            // the Activity; ctx must therefore be an Activity.
            if(sucesso) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Cliente cadastrado com sucesso.");
                builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((Activity) ctx).finish();
                    }
                });
                builderMessage.show();
            }else if(!sucesso){
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Cidade informada não \ufffd valida!");
                builderMessage.show();
            }
        }


    /**
     * Fresh non-cancelable builder with an empty title, an empty message and a no-op OK button.
     */
    public void buildAlertDialog() {
        this.builderMessage = new AlertDialog.Builder(ctx);
        this.builderMessage.setCancelable(false)
                .setTitle("")
                .setMessage("")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
    }
}
