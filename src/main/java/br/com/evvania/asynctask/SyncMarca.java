/*
 * Downloads the brand list for the current company from the server, mirrors it into the local
 * MARCA table, and then hands off to the sale-type sync. onPreExecute resets the shared progress
 * dialog. doInBackground calls MarcaREST, turns its reply into a status code in resultado[1], and
 * inserts, updates or deletes rows through MarcaDao. onPostExecute then either starts
 * SyncTipoVenda with the same server, user, company and dialog, or shows an alert and dismisses
 * the dialog. resultado is written in the background and read back in onPostExecute through the
 * field, not through the returned parameter.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.MarcaDao;
import br.com.evvania.models.database.Marca;
import br.com.evvania.models.json.MarcaJson;
import br.com.evvania.rest.MarcaREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

/**
 * 
 * SyncMarca sincroniza a tabela MARCA do servidor com o aplicativo.
 *
 */
public class SyncMarca extends AsyncTask<Context, Void, String[]> {

	/**
	 * Static, so every SyncMarca instance shares the context passed to the most recent
	 * constructor; the DAOs and alerts all use it.
	 */
	private static Context mContext;
	private AlertDialog.Builder builderMessage;

	private String Servidor;
	private int CodUsuario;
	private final MaterialDialog progressDialog;


	private String prefIdEmp;

	/**
	 * Two elements: index 0 is the status string from MarcaREST, and index 1 is the body or a
	 * status code that onPostExecute matches on.
	 */
	private String[] resultado;

	private List<MarcaJson> listJson;
	/**
	 * Comma-separated server codes collected in the update branch, later passed to
	 * MarcaDeleteNotInCodigo.
	 */
	private String codigosListJson;

	public SyncMarca(Context context, String servidor, int iCodUsuario,
			String sPrefIdEmp, MaterialDialog progressDialog) {
		mContext = context;
		Servidor = servidor;
		CodUsuario = iCodUsuario;
		this.prefIdEmp = sPrefIdEmp;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		// The same dialog is passed along from step to step, so its progress is reset before this
		// table is counted.
		progressDialog.setProgress(0);
		progressDialog.setTitle("Sincronizando dados, aguarde!");
		progressDialog.setContent("06/17 - sincronizando tabela MARCA");
	}

	@Override
	protected String[] doInBackground(Context... params) {
		MarcaREST marcaREST = new MarcaREST();
		listJson = marcaREST.getMarcas(Servidor, CodUsuario, mContext,
				prefIdEmp);
		resultado = marcaREST.getResposta();
		// An index 1 equal to "1" turns on deletion of local brands missing from the server list,
		// and keeps an empty "[]" reply from being reported as ListaVazia.
		String[] resultadoControleList = marcaREST.getResultado();
		if (resultado[0].equals("200") && resultado[1].equals("[]") && !resultadoControleList[1].equalsIgnoreCase("1")) {
			resultado[1] = "ListaVazia";
		} else if (resultado[0].equals("404")
				&& resultado[1].equalsIgnoreCase("SocketTimeoutException")){
			resultado[1] = "SocketTimeoutException";
		}else if (resultado[0].equals("404")
				&& resultado[1].equalsIgnoreCase("connectTimeoutexception")) {
			// A connect timeout is reported to onPostExecute as the shorter code TimeOut.
			resultado[1] = "TimeOut";
		} else if (resultado[0].equals("404")
				&& resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
			resultado[1] = "IllegalArgumentException";
		} else if (resultado[0].equals("200")) {

			try {

				// The maximum equals the row count, and each inserted or updated row adds one to
				// the progress.
				progressDialog.setMaxProgress(listJson.size());

				ControleSistemaDao controleSistemaDao = ControleSistemaDao
						.getInstance(mContext);

				MarcaDao MarcaDao = br.com.evvania.dao.MarcaDao.getInstance(mContext);

				// First load: when the local table is empty, every row is inserted without
				// per-code lookups, and the early return skips the deletion step.
				if (MarcaDao.getFirst() == null && listJson.size() > 0) {
					for (MarcaJson ltempJson : listJson) {
						Marca Marca = new Marca();
						Marca.setCodigo(ltempJson.getCodigo());
						Marca.setIdControleSistema(controleSistemaDao
								.getById(Integer.parseInt(prefIdEmp)));
						Marca.setNomeMarca(ltempJson.getNomeMarca());
						MarcaDao.insert(Marca);
						progressDialog.incrementProgress(1);
					}
					resultado[1] = "RESULT_OK";
					return resultado;
				} else {
					codigosListJson = "";
					if (listJson.size() > 0) {
						for (MarcaJson ltempJson : listJson) {
							Marca Marca = new Marca();
							Marca.setCodigo(ltempJson.getCodigo());
							Marca.setIdControleSistema(controleSistemaDao
									.getById(Integer.parseInt(prefIdEmp)));
							Marca.setNomeMarca(ltempJson.getNomeMarca());
							// Looking up by code within the company decides the action: an
							// existing row with a nonzero id is updated in place, and anything
							// else is inserted.
							br.com.evvania.models.database.Marca MarcaTemp = MarcaDao
									.getMarcaByCodigo(Marca.getCodigo(),
											prefIdEmp);
							codigosListJson = codigosListJson
									+ Integer.toString(ltempJson.getCodigo())
									+ ",";
							if (MarcaTemp != null
									&& MarcaTemp.getIdMarca() != 0) {
								MarcaDao.MarcaUpdate(MarcaTemp.getIdMarca(),
										Marca, prefIdEmp);
								progressDialog.incrementProgress(1);

							} else {
								MarcaDao.insert(Marca);
								progressDialog.incrementProgress(1);
							}
						}
					}
				}
				// Drops the trailing comma; codes 3 and 7 build "3,7," and become "3,7", while an
				// empty string is left as is.
				if (codigosListJson.length() > 1) {
					codigosListJson = codigosListJson.substring(0,
							codigosListJson.length() - 1);
				}
				if (resultadoControleList[1].equalsIgnoreCase("1")) {
					MarcaDao.MarcaDeleteNotInCodigo(codigosListJson,prefIdEmp);
				}

				resultado[1] = "RESULT_OK";
			} catch (SQLiteConstraintException e) {
				resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
				Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n "
						+ e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("Exception", "Exception:\n " + e.getMessage());
				resultado[1] = "RESULT_ERROR";
			}
		}
		// When the status is neither 200 nor one of the handled 404 cases, resultado comes back
		// unchanged, and onPostExecute shows its body as an unexpected error.
		return resultado;
	}

	@Override
	protected void onPostExecute(String[] result) {

		// VERIFICAMOS O RETORNO
		if (resultado[1].equals("RESULT_OK")
				|| resultado[1].equalsIgnoreCase("ListaVazia")) {
			// SE OCORREU TUDO 'OK', INICIAMOS A PROXIMA SYNC - TIPO VENDA
			try {
				SyncTipoVenda syncTipoVenda = new SyncTipoVenda(mContext,
						Servidor, CodUsuario, prefIdEmp, progressDialog);
				// Continues the chain; SyncTipoVenda gets the same progress dialog, which is left
				// open here.
				syncTipoVenda.execute(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage
					.setMessage("CPF ou CNPJ devem ser informados obrigatoriamente no cadastro do usuário no SIDI.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equals("RESULT_ERROR")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage
					.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage
					.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Acme Softwares.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equals("RESULT_SQLEXCEPTION")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage
					.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equals("USER_INVALID")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage
					.setMessage("código de usuário não \ufffd respondente a um vendedor. Entre em contato com sua empresa.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equals("SocketTimeoutException")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage
					.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço "
							+ "informado acessando o menu de configurações do aplicativo"
							+ " ou entre em contato com sua empresa.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equalsIgnoreCase("TimeOut")) {				
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("impossível acessar o servidor informado "+Servidor+". verifique o Endereço.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado.");
			builderMessage.show();
			progressDialog.dismiss();
		} else {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("Erro inesperado: "+resultado[1]);
			builderMessage.show();
			progressDialog.dismiss();
		}
	}

	/**
	 * Método para montar o AlertDialog
	 */
	public void buildAlertDialog() {
		// A fresh builder is made on each call, so the title and message set by the caller apply
		// only to this alert.
		builderMessage = new AlertDialog.Builder(mContext);
		builderMessage.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
	}

	/**
	 * Classe estatica responsavel pela customização do AlertDiolog
	 * 
	 */
	private static class builderMessage {
		/**
		 * Static fields, so a title and message set by one caller are shared by every later show
		 * call.
		 */
		private static String title;
		private static String message;

		public static void setTitle(String title1) {
			title = title1;

		}

		public static void setMessage(String message1) {
			message = message1;

		}

		/**
		 * Builds a light-themed MaterialDialog with an OK button from the stored title and
		 * message, using the shared static context.
		 */
		public static void show() {
			new MaterialDialog.Builder(mContext).title(title).content(message)
					.theme(Theme.LIGHT).positiveText(android.R.string.ok)
					.show();
		}

	}

}
