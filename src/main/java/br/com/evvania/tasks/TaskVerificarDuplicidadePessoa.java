/*
 * Checks, before a client is saved, whether the current company already has a Pessoa with the same
 * CGC. If none does, the constructor's data is handed to TaskSalvarPessoa; otherwise an alert
 * reports the duplicate. onPreExecute obtains the DAOs that doInBackground queries, and
 * onPostExecute acts on the result on the UI thread.
 */
package br.com.evvania.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.json.PessoaJson;

public class TaskVerificarDuplicidadePessoa extends AsyncTask<PessoaJson, Void, Boolean> {

    private Context ctx;

    //data acess objects
    private PessoaDao daoPessoa ;
    private UFDao daoUF;
    private UsuarioDao daoUsuario;
    private AlertDialog.Builder builderMessage;
    /**
     * Pjson is what gets saved, while doInBackground checks the object given to execute, so both
     * must describe the same person for the check to mean anything.
     */
    private PessoaJson Pjson;

    //classess
    private Pessoa pessoa;
    private PessoaJson pessoaJson;
    private String prefIdEmp;


    public TaskVerificarDuplicidadePessoa(Context ctx , br.com.evvania.models.json.PessoaJson pessoajJ, String prefIdEmp) {
        this.ctx = ctx;
        this.Pjson = pessoajJ;
        this.prefIdEmp = prefIdEmp;
    }

    protected void onPreExecute () {

        /*pegar referencias com banco de dados*/
        try {
            daoPessoa = PessoaDao.getInstance(ctx);
            daoUF = UFDao.getInstance(ctx);
            daoUsuario = UsuarioDao.getInstance(ctx);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ApiInfo","Erro ao instanciar dao");
        }

        pessoa = new Pessoa();
        pessoaJson =  new PessoaJson();
    }

    protected Boolean doInBackground(br.com.evvania.models.json.PessoaJson... pessoaJ) {

        Boolean sucesso = false;

        // True means no match in this company; any existing match, even a single one, gives false.
        if (daoPessoa.getPessoasByCGC(pessoaJ[0].getCgc(),prefIdEmp).size() == 0) {
            sucesso = true;
            return  sucesso;
        }

        return sucesso;

    }


    protected void onPostExecute (Boolean sucesso) {

        if (sucesso) {
            // The save task is started from the UI thread with the same company id this task was
            // built with.
            new TaskSalvarPessoa(ctx, prefIdEmp).execute(Pjson);
        } else if (!sucesso) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("J\ufffd existe um cliente cadastrado com esse CNPJ.");
            builderMessage.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builderMessage.show();
        }

    }

    public void  buildAlertDialog () {
        builderMessage = new AlertDialog.Builder(ctx);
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
