/*
 * Registers a new ControleSistema on a background thread after checking its CNPJ. onPreExecute
 * shows a blocking progress dialog and obtains the DAO, and doInBackground returns one of four
 * result codes. onPostExecute turns the code into an alert or, on success, closes the calling
 * Activity with RESULT_OK. The context passed in must be an Activity, since the success branch
 * casts it.
 */
package br.com.evvania.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;

import java.sql.SQLException;

public class TaskCadastrarEmpresa extends AsyncTask<Void, Void, String> {
    ControleSistema Control;
    private ProgressDialog dialog;
    private SharedPreferences prefs;
    Context ctx;
    private AlertDialog.Builder builderMessage;
    private String prefIdEmp;
    private ControleSistemaDao daoControle;

    public TaskCadastrarEmpresa(ControleSistema mControl, Context ctx) {
        this.Control = mControl;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.dialog = new ProgressDialog(ctx);
        this.dialog.setTitle("Aguarde!");
        this.dialog.setMessage("Inserindo empresa.\n");
        this.dialog.show();
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        // If getInstance throws, daoControle stays null; the later lookup then fails inside
        // doInBackground's try and yields RESULT_ERROR.
        try {
            daoControle = ControleSistemaDao.getInstance(this.ctx);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        TaskVerificarValidadeCNPJ taskCNPJ = new TaskVerificarValidadeCNPJ();
        // Validity is decided by TaskVerificarValidadeCNPJ alone, and an invalid CNPJ never
        // reaches the database.
        if (taskCNPJ.VerificarCnpj(this.Control.getCnpj())) {
            try {
                ControleSistema ct = new ControleSistema();
                // An existing row is recognised by a non-zero id. A null result or any DAO
                // exception ends in RESULT_ERROR.
                ct = this.daoControle.getControleSistemaByCNPJ(this.Control.getCnpj());

                if (!(ct.getIdControleSistema() == 0)) {
                    return "RESULT_EQUALS";
                } else {
                    // Reached only when the lookup found no row, so registering the same CNPJ a
                    // second time returns RESULT_EQUALS instead of inserting again.
                    this.daoControle.insert(this.Control);
                    return "RESULT_OK";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "RESULT_ERROR";
            }

        } else {
            return "RESULT_NOTCNPJ";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // The progress dialog is dismissed before any alert. Codes are compared
        // case-insensitively, and an unknown code shows nothing.
        if (this.dialog.isShowing())
            this.dialog.dismiss();
        if (s.equalsIgnoreCase("RESULT_ERROR")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao cadastrar empresa.");
            builderMessage.show();
        } else if (s.equalsIgnoreCase("RESULT_NOTCNPJ")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("CNPJ informado não \ufffd valido");
            builderMessage.show();
        } else if (s.equalsIgnoreCase("RESULT_EQUALS")) {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Ja existe empresa cadastrada com este CNPJ");
            builderMessage.show();
        } else if (s.equalsIgnoreCase("RESULT_OK")) {
            ((Activity) this.ctx).setResult(Activity.RESULT_OK);
            ((Activity) this.ctx).finish();

        }
        super.onPostExecute(s);
    }

    /**
     * Builds a fresh non-cancelable builder with a no-op OK button; callers then set the title and
     * message and call show.
     */
    public void buildAlertDialog() {
        this.builderMessage = new AlertDialog.Builder(this.ctx);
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
