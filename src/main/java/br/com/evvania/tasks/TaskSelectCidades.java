/*
 * Loads the cities of one UF from the local database on a background thread while a blocking
 * progress dialog is shown. It then dismisses the dialog and alerts the user when nothing came
 * back. The loaded list is also kept in ListCidades, so a caller can read it through
 * getListCidades after the task finishes. The execute arguments are not used.
 */
package br.com.evvania.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.evvania.dao.CidadeDao;
import br.com.evvania.models.database.Cidade;

import java.util.List;

public class TaskSelectCidades extends AsyncTask<Integer, Integer, List<Cidade>> {

    /**
     * Written by doInBackground on the worker thread, so read it only after onPostExecute, when
     * AsyncTask has handed the result back to the main thread.
     */
    private List<Cidade> ListCidades;
    private ProgressDialog dialog;
    private Context Context;
    private AlertDialog.Builder builderMessage;
    private int idUf;
    private String prefIdEmp;

    public List<Cidade> getListCidades() {
        return ListCidades;
    }

    public void setListCidades(List<Cidade> listCidades) {
        ListCidades = listCidades;
    }

    public TaskSelectCidades(Context context, String prefIdEmp, int idUf) {
        Context = context;
        this.prefIdEmp = prefIdEmp;
        this.idUf = idUf;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(Context);
        dialog.setTitle("Por favor aguarde !");
        dialog.setMessage("Buscando lista de cidades.");
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected List<Cidade> doInBackground(Integer... integers) {
        try {
            CidadeDao dao = CidadeDao.getInstance(Context);
            // Filters by idUf only. On an exception the field keeps its previous value, which is
            // null unless setListCidades was called.
            ListCidades = dao.getCidadeByFiltroUF(idUf);
        } catch (Exception e) {
            e.printStackTrace();
            return ListCidades;
        }
        return ListCidades;
    }

    @Override
    protected void onPostExecute(List<Cidade> cidades) {
        // Null and an empty list are treated alike, and the dialog is dismissed on both paths.
        if (cidades == null || cidades.isEmpty()) {
            dialog.dismiss();
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Nenhuma cidade encontrada, entre em contato com Acme Software.");
            builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builderMessage.show();
        }else {

            dialog.dismiss();
        }
    }

    /**
     * This builder adds no button, so onPostExecute sets the OK button itself before showing it.
     */
    public void buildAlertDialog() {
        this.builderMessage = new AlertDialog.Builder(Context);
        this.builderMessage.setCancelable(false)
                .setTitle("")
                .setMessage("");
    }
}
