/*
 * Sends locally stored sales budgets to a remote server on a background thread and reports the
 * outcome to the user in dialogs. doInBackground loads the DAOs and preferences, checks the
 * network, server reachability and web-service version, then builds a JSON body with a SHA-1 hash
 * for each budget, posts it, and on acceptance stores the server's sale and client codes locally.
 * Each attempt is logged to a text file and to Firebase Realtime Database, and each accepted sale
 * adds its totals to Firestore report documents. Steps pass results as two-slot String arrays of
 * code and message, which onPostExecute maps to a dialog.
 */
package br.com.evvania.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.BuildConfig;
import br.com.evvania.R;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.dao.VendaDao;
import br.com.evvania.dao.VendaItemDao;
import br.com.evvania.models.apiResponse.ApiInfo;
import br.com.evvania.models.apiResponse.ResultEnvio;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.database.Venda;
import br.com.evvania.models.database.VendaItem;
import br.com.evvania.models.database.VendaItemKt;
import br.com.evvania.models.database.VendaKt;
import br.com.evvania.models.json.ValidacaoVenda;
import br.com.evvania.models.json.VendaItemJson;
import br.com.evvania.models.json.VendaJson;
import br.com.evvania.rest.UsuarioREST;
import br.com.evvania.rest.VendaItemREST;
import br.com.evvania.rest.VendaREST;
import br.com.evvania.utils.Utils;
import br.com.evvania.view.orcamentos.fragments.OrcamentosFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class TaskSincVenda extends AsyncTask<Context, Void, String[]> {

	/**
	 * Status markers carried in slot 0 of the result pairs; RESULT_200 instead holds the HTTP
	 * status text returned by the REST calls, and onPostExecute branches on these values.
	 */
	private static final String RESULT_ERROR = "RESULT_ERROR";
	private static final String RESULT_OK = "RESULT_OK";
	private static final String RESULT_NO_INTERNET = "RESULT_NO_INTERNET";
	private static final String RESULT_UPDATE_WS = "RESULT_UPDATE_WS";
	private static final String RESULT_SERVER_ERROR = "RESULT_SERVER_ERROR";
	private static final String RESULT_NAO_CATALOGADO = "RESULT_NAO_CATALOGADO";
	private static final String RESULT_200 = "200";

	private AlertDialog.Builder builderMessage;

	VendaREST vendaREST = new VendaREST();
	VendaItemREST vendaItemREST = new VendaItemREST();

	private String pref_config_ws_version_name;

	private DatabaseReference mFirebaseDatabase;
	private FirebaseDatabase mFirebaseInstance;

	private Usuario mUser;

	private VendaJson mVendaJson;
	private ArrayList<VendaItemJson> mListVendaItemJson;
	private ArrayList<Venda> mListVendaJson;

	private UsuarioDao daoUsuario;
	private VendaDao daoVenda;
	private VendaItemDao daoVendaItem;
	private PessoaDao daoPessoa;

	/**
	 * Bound to a server check run by two calls in this class and to a read timeout of 4000 in
	 * both, so these values stay consistent.
	 */
	private int contadorVendas;

	private int mIdVenda;

	private Context mContext;
	private String mPrefIdEmp;
	private int mOrigem;
	private final OrcamentosFragment fragment;

	private int prefCodUsuario;
	private String urlServidor;

	private List<Venda> lVendaToInsert;

	/**
	 * Pair of code and message that is shared across the whole task; doInBackground returns it by
	 * default, and enviarJson's failure path also writes into it.
	 */
	private String[] resultadoVendaItem;

	private String[] result = { "", "" };
	private Boolean CONTINUE = true;

	private MaterialDialog indeterminateDialog;

	public DecimalFormat decimal = new DecimalFormat("#,##0.00");

	/**
	 * Sends only the budget with this local id; a non-zero idVenda is what selects the
	 * single-budget path in doInBackground.
	 */
	public TaskSincVenda(int idVenda, Context context, String id_emp,int origem, OrcamentosFragment fragment) {
		mIdVenda = idVenda;
		mContext = context;
		mPrefIdEmp = id_emp;
		mOrigem = origem;
		this.fragment = fragment;
	}

	/**
	 * Leaves mIdVenda at 0, which makes doInBackground send every pending budget of the given
	 * company.
	 */
	public TaskSincVenda(Context context, String id_emp, int origem, OrcamentosFragment fragment) {
		mContext = context;
		mPrefIdEmp = id_emp;
		mOrigem = origem;
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		// When the origin is 1 no progress dialog is created, so onPostExecute has nothing to
		// dismiss.
		if (mOrigem != 1) {
			indeterminateDialog = new MaterialDialog.Builder(mContext)
					.title("Enviando Orçamento")
					.content("Aguarde, o aplicativo está enviando o(s) orçamento(s) para o servidor." + " Não desligue nem feche o aplicativo, isso pode ocasionar a perda do orçamento.")
					.progress(true, 0)
					.canceledOnTouchOutside(false)
					.cancelable(false)
					.progressIndeterminateStyle(true)
					.show();
		}
	}

	@Override
	protected String[] doInBackground(Context... params) {

		try {

			/**
			* INICIALIZAR DAOS E SHARED PREFERENCES
			* */

			initDaos();
			// initPreferences parses the user code with Integer.parseInt; an empty or missing
			// preference throws, the catch below swallows it, and the task returns the initial
			// {"", ""} pair, which onPostExecute shows as a generic failure.
			initPreferences();

			/**
			* VERIFICAÇÃO DA CONEXÃO COM A INTERNET
			* */

			if (Utils.isNetworkAvailable(mContext)) {

				/**
				 * VERIFICAÇÃO DA CONEXÃO COM O SERVER
				 * */
				if (Utils.isConnectedToServer(urlServidor, 4000)) {

					/**
					 * VALIDAÇÃO DA VERSÃO DO SERVIÇO
					 * */

					String[] resultadoServer = validarServidor();

					// validarServidor puts "false" in slot 1 when the server's version differs
					// from the stored one or the check fails, which becomes RESULT_UPDATE_WS
					// instead of sending anything.
					if (resultadoServer[0].equalsIgnoreCase(RESULT_200)) {

						if (resultadoServer[0].equalsIgnoreCase(RESULT_200) && resultadoServer[1].equalsIgnoreCase("false")) {

							result[0] = RESULT_UPDATE_WS;

						} else {

								/**
								 * GERAÇÃO E ENVIO DO JSON
								 * */

								if (mIdVenda != 0) {
									// Wrapped in a list so the single-budget case and the
									// all-pending case share the same loop below.
									lVendaToInsert = new ArrayList<>();
									lVendaToInsert.add(daoVenda.getById(mIdVenda));
								} else {
									lVendaToInsert = daoVenda.getOrcamentos(mPrefIdEmp);
								}
								// Budgets are sent one at a time and the loop stops at the first
								// failure; budgets before it have already been updated locally.
								// With an empty list the loop does not run and the initial empty
								// pair is returned.
								for (int i = 0; i < lVendaToInsert.size(); i++) {

									String[] resultadoJson = gerarJson(lVendaToInsert.get(i));

									if (resultadoJson[0].equalsIgnoreCase(RESULT_ERROR)) {

										/**
										 * CASO OCORRA ALGUMA FALHA CRIANDO O JSON
										 * */

										return resultadoJson;

									} else {

										/**
										 * CASO O JSON SEJA GERADO ENVIA PARA O SERVIDOR
										 * */

										result = enviarJson(resultadoJson);
										// Called before the status is checked, so every attempt is
										// logged, whether it succeeded or failed.
										doFirebaseTriesLog(result);

										if (result[0].equalsIgnoreCase(RESULT_200)) {

											/**
											 * CASO O JSON SEJA ENVIADO VALIDA O COD DE RETORNO DO JSON
											 * */

											ResultEnvio resultEnvio = new Gson().fromJson(new JsonParser().parse(result[1]).getAsJsonObject(), ResultEnvio.class);

											// The budget counts as accepted only when both the
											// client part and the sale part of the reply are
											// RESULT_OK; otherwise the HTTP 200 pair is returned
											// so onPostExecute can parse it and show which part
											// failed.
											if(resultEnvio.getResultCliente().getResult().equalsIgnoreCase(RESULT_OK) && resultEnvio.getResultVenda().getResult().equalsIgnoreCase(RESULT_OK)){

												/**
												 * CASO O COD_RETORNO SEJA RESULT_OK MUDA O ORCAMENTO PARA FALSE
												 * */

												daoVenda.updateNumero(lVendaToInsert.get(i).getIdVenda(), resultEnvio.getResultVenda().getCode());
												// Stores the server's sale number and flags the
												// record as no longer a budget ("F"), in that order,
												// for the budget at position i.
												daoVenda.updateOrcamento(lVendaToInsert.get(i).getIdVenda(), "F");
												// A client code is stored only when the server sent
												// a positive one; zero or negative leaves the local
												// person unchanged.
												if(resultEnvio.getResultCliente().getCode() > 0)
													daoPessoa.updateCodigo(lVendaToInsert.get(i).getCliente().getIdPessoa(), resultEnvio.getResultCliente().getCode());
												doFirebaseLog(lVendaToInsert.get(i), resultEnvio.getResultVenda().getCode());
												Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": Venda Sincronizada - " + resultEnvio.getResultVenda().getCode());

											}else{
												return result;
											}

										} else {

											/**
											 * CASO OCORRA ALGUMA FALHA NO ENVIO DO JSON
											 * */

											return result;

										}

									}

								}

						}

					} else {
						result[0] = RESULT_SERVER_ERROR;
					}

				} else {
					result[0] = RESULT_SERVER_ERROR;
				}

			} else {
				result[0] = RESULT_NO_INTERNET;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// After a full successful loop this is the last server reply, so onPostExecute shows that
		// sale's text and description.
		return result;
	}

	@Override
	protected void onPostExecute(String[] resultado) {

		// the progress dialog is only shown when mOrigem != 1
		if (indeterminateDialog != null) {
			indeterminateDialog.dismiss();
		}

		// Branch order follows the marker in slot 0; any value not listed, including the empty
		// string from a swallowed exception, falls through to the last generic failure dialog.
		if (resultado[0].equalsIgnoreCase(RESULT_NO_INTERNET)) {

			Timber.log(Log.VERBOSE,getClass().getSimpleName() + ": Sem conexão com a internet");
			new MaterialDialog.Builder(mContext)
					.title(R.string.title_no_internet_connection)
					.content(R.string.msg_no_internet_connection)
					.positiveText(R.string.ok)
					.show();

		} else if (resultado[0].equalsIgnoreCase(RESULT_SERVER_ERROR)) {

			Timber.log(Log.VERBOSE,getClass().getSimpleName() + ": Sem conexão com o servidor");
			new MaterialDialog.Builder(mContext)
					.title(R.string.title_no_server_connection)
					.content(R.string.msg_no_server_connection)
					.positiveText(R.string.ok)
					.show();

		} else if (resultado[0].equalsIgnoreCase(RESULT_UPDATE_WS)) {

			Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": Web service desatualizado");
			new MaterialDialog.Builder(mContext)
					.title("Web service desatualizado")
					.content("O web service está desatualizado, informe a empresa representada para que ela possa solicitar a atualização")
					.positiveText(R.string.ok)
					.show();

		} else if (resultado[0].equalsIgnoreCase(RESULT_NAO_CATALOGADO)) {

			// Shown only when slot 1 holds a message; with null nothing is displayed.
			if (resultado[1] != null) {
				Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": Não foi possível identificador o motivo do erro, entre em contato com a Acme Software");
				new MaterialDialog.Builder(mContext)
						.title("Falha no envio do orçamento")
						.content("Não foi possível identificador o motivo do erro, entre em contato com a Acme Software.\n\n" + resultado[1])
						.positiveText(R.string.ok)
						.show();
			}

		} else if(resultado[0].equalsIgnoreCase(RESULT_200)){

			// The body is parsed as a ResultEnvio only when it mentions ResultCliente; any other
			// 200 body is shown raw.
			if (resultado[1].contains("ResultCliente")) {

				ResultEnvio resultEnvio = new Gson().fromJson(new JsonParser().parse(resultado[1]).getAsJsonObject(), ResultEnvio.class);

				// The client error is checked first, so when both parts failed only the client's
				// error is shown; both error dialogs reload the fragment on retry.
				if(resultEnvio.getResultCliente().getResult().equalsIgnoreCase(RESULT_ERROR)){

					Timber.log(Log.VERBOSE,getClass().getSimpleName() + ": (Código: " + resultEnvio.getResultCliente().getErrorCode() + ") " + resultEnvio.getResultCliente().getDescription());
					new MaterialDialog.Builder(mContext)
							.title(resultEnvio.getResultCliente().getText())
							.content("(Código: " + resultEnvio.getResultCliente().getErrorCode() + ") " + resultEnvio.getResultCliente().getDescription())
							.positiveText("Tentar novamente")
							.onPositive((dialog, which) -> fragment.loadData())
							.show();

				}else if(resultEnvio.getResultVenda().getResult().equalsIgnoreCase(RESULT_ERROR)){
					Timber.log(Log.VERBOSE,getClass().getSimpleName() + ": (Código: " + resultEnvio.getResultVenda().getErrorCode() + ") " + resultEnvio.getResultVenda().getDescription());
					new MaterialDialog.Builder(mContext)
							.title(resultEnvio.getResultVenda().getText())
							.content("(Código: " + resultEnvio.getResultVenda().getErrorCode() + ") " + resultEnvio.getResultVenda().getDescription())
							.positiveText("Tentar novamente")
							.onPositive((dialog, which) -> fragment.loadData())
							.show();
				}else{
					// Both parts succeeded: shows the sale's text and description, and the OK
					// button reloads the fragment's list.
					new MaterialDialog.Builder(mContext)
							.title(resultEnvio.getResultVenda().getText())
							.content(resultEnvio.getResultVenda().getDescription())
							.onPositive((dialog, which) -> fragment.loadData())
							.positiveText(R.string.ok)
							.show();
				}

			}else{
				Timber.log(Log.VERBOSE,getClass().getSimpleName() + ": Falha no envio do orçamento 1, " + resultado[1]);
				new MaterialDialog.Builder(mContext)
						.title("Falha no envio do orçamento")
						.content(resultado[1])
						.positiveText(R.string.ok)
						.show();
			}

		}else{
			Timber.log(Log.VERBOSE,getClass().getSimpleName() + ": Falha no envio do orçamento 2, " + resultado[1]);
			new MaterialDialog.Builder(mContext)
					.title("Falha no envio do orçamento")
					.content(resultado[1])
					.positiveText(R.string.ok)
					.show();
		}


	}

	/**
	 * Reads the stored web-service version, user code and server URL that validarServidor,
	 * enviarJson and the logging methods rely on; must run before any of them.
	 */
	private void initPreferences() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		pref_config_ws_version_name = sharedPrefs.getString("pref_config_ws_version_name","");
		prefCodUsuario = Integer.parseInt(sharedPrefs.getString("pref_key_cod_usuario", ""));
		urlServidor = sharedPrefs.getString("pref_key_servidor", "");
	}

	/**
	 * A SQLException is only printed, leaving the affected DAO fields null, so later DAO calls
	 * fail inside doInBackground's catch.
	 */
	private void initDaos() {
		try {

			daoVenda = VendaDao.getInstance(mContext);
			daoVendaItem = VendaItemDao.getInstance(mContext);
			daoUsuario = UsuarioDao.getInstance(mContext);
			daoPessoa = PessoaDao.getInstance(mContext);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only prepares a builder with an empty title and message and an OK button that does nothing;
	 * nothing in this class shows it.
	 */
	public void buildAlertDialog() {
		builderMessage = new AlertDialog.Builder(mContext);
		builderMessage
				.setCancelable(false)
				.setTitle("")
				.setMessage("")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	/**
	 * Returns {json, sha1 of json} on success or {RESULT_ERROR, message} on failure;
	 * doInBackground tells them apart by checking slot 0 for RESULT_ERROR.
	 */
	public String[] gerarJson(Venda pVenda) {

		String[] resultado = { "", "" };

		try {

			/**
			 * CONVERSÃO DO BEAN PARA VENDA JSON
			 * */

			Gson gson = new Gson();
			VendaJson vendaJson = VendaKt.convertToVendaJson(pVenda);
			// The cast holds because getVendaItemToJson builds an ArrayList.
			ArrayList<VendaItemJson> itens = (ArrayList<VendaItemJson>) getVendaItemToJson(daoVendaItem.getVendaItemByVenda(pVenda.getIdVenda()));

			boolean noError = true;

			/**
			 * VALIDAÇÃO DAS SEQUENCIAS DOS PRODUTOS, NÃO DEVE EXISTIR SEQUÊNCIA 0
			 * */
			for (int i = 0; i < itens.size(); i++) {
				// One item with sequence "0" or empty rejects the whole budget; the loop stops at
				// the first such item and names its product in the message.
				if(itens.get(i).getSequencia().equalsIgnoreCase("0") || itens.get(i).getSequencia().equalsIgnoreCase("")){
					resultado[0] = RESULT_ERROR;
					resultado[1] = "O produto (" + itens.get(i).getProduto() + ")  está com a sequência zerada. Remova o item do orçamento e insira novamente";
					noError = false;
					break;
				}
			}

			if(noError){
				/**
				 * SETAR OS ITENS DO JSON
				 * */
				vendaJson.setItens(itens);
				// Carries the item count so the receiver can check how many items arrived.
				vendaJson.setValidacao(new ValidacaoVenda(itens.size()));

				/**
				 * GERA STRING JSON
				 * */
				resultado[0] = gson.toJson(vendaJson);
				// The hash covers the exact JSON text in slot 0, so both must be sent together
				// unchanged.
				resultado[1] = makeSHA1Hash(resultado[0]);

			}


		} catch (NoSuchAlgorithmException noE) {

			// Raised when the platform has no SHA1 digest.
			resultado[0] = RESULT_ERROR;
			resultado[1] = "Erro ao gerar arquivo de transferência: " + noE.getMessage();

		} catch (Exception e) {

			resultado[0] = RESULT_ERROR;
			resultado[1] = "Erro ao gerar arquivo de transferência: " + e.getMessage();

		}

		return resultado;

	}

	/**
	 * Converts each stored item in list order; an empty input gives an empty list, which passes
	 * the sequence check in gerarJson.
	 */
	public List<VendaItemJson> getVendaItemToJson(ArrayList<VendaItem> listItens) {
		ArrayList<VendaItemJson> itens = new ArrayList<>();
		for (VendaItem item : listItens)
		{
			itens.add(VendaItemKt.convertToVendaItemJson(item));
		}

		return itens;
	}

	/**
	 * Digest of the string's bytes in the platform's default charset, returned as 40 lowercase hex
	 * characters (20 bytes, two characters each).
	 */
	public static String makeSHA1Hash(String input) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.reset();
		md.update(input.getBytes());
		byte[] digest = md.digest();
		String result = "";
		for (int i = 0; i < digest.length; i++)
			result += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
		return result;
	}

	/**
	 * Returns {HTTP status, "true"/"false"}, where "true" means the first ApiInfo's version equals
	 * the stored preference, compared ignoring case.
	 */
	private String[] validarServidor() {

		/**
		 * VALIDA A VERSÃO DO PROJETO COM A VERSÃO DA API
		 * */

		String[] resultado = new String[2];

		try {

			UsuarioREST usuarioREST = new UsuarioREST(mContext);

			List<ApiInfo> listApiInfo = usuarioREST.getInfo("", prefCodUsuario, urlServidor);

			// getResposta supplies the status of the getInfo call just made, so it must follow
			// that call.
			resultado = usuarioREST.getResposta();

			if (resultado[0].equalsIgnoreCase(RESULT_200)) {

				if (!listApiInfo.get(0).getVersion().equalsIgnoreCase(pref_config_ws_version_name)) {
					resultado[1] = "false";
				} else {
					resultado[1] = "true";
				}

			} else {

				// Any non-200 status is also reported as "false" in slot 1.
				resultado[1] = "false";

			}

			return resultado;

		} catch (Exception e) {

			// Any exception, including an empty info list, sets slot 1 to "false", leaving slot 0
			// as whatever the REST object had returned.
			resultado[1] = "false";

			return resultado;

		}

	}

	/**
	 * Repeats the network, server and version checks just before posting, returning a marker pair
	 * for the first that fails; otherwise returns postVenda's pair, read by doInBackground as
	 * status and body.
	 */
	private String[] enviarJson(String[] resultado) {

		try {

			String[] retorno = new String[2];

			if (Utils.isNetworkAvailable(mContext)) {

				/**
				 * VERIFICAÇÃO DA CONEXÃO COM O SERVER
				 * */
				if (Utils.isConnectedToServer(urlServidor, 4000)) {

					/**
					 * VALIDAÇÃO DA VERSÃO DO SERVIÇO
					 * */

					String[] resultadoServer = validarServidor();

					if (resultadoServer[0].equalsIgnoreCase(RESULT_200)) {

						if (resultadoServer[0].equalsIgnoreCase(RESULT_200) && resultadoServer[1].equalsIgnoreCase("false")) {

							retorno[0] = RESULT_UPDATE_WS;
							return retorno;
						}

					} else {

						retorno[0] = RESULT_SERVER_ERROR;
						return retorno;

					}

				} else {

					retorno[0] = RESULT_SERVER_ERROR;
					return retorno;

				}

			} else {

				retorno[0] = RESULT_NO_INTERNET;
				return retorno;

			}

			// Slot 0 is the JSON body and slot 1 its SHA-1, as built by gerarJson.
			return new VendaREST().postVenda(resultado[0], resultado[1], urlServidor, prefCodUsuario);

		} catch (Exception noE) {

			// Writes into the task-wide result array and returns that same array, so slot 1 keeps
			// whatever text it already held.
			result[0] = RESULT_NAO_CATALOGADO;

			return result;

		}

	}

	/**
	 * Runs only after a budget is accepted: writes device and app details under the company and
	 * user path in Realtime Database, then adds the sale's totals to Firestore report documents.
	 */
	private void doFirebaseLog(Venda pVenda, int cod_venda) {

		String currentTime = "";
		String mes = "";

		UsuarioREST usuarioREST = new UsuarioREST(mContext);

		try {

			List<ApiInfo> listApiInfo = usuarioREST.getInfo("", prefCodUsuario, urlServidor);

			// Uses the server's clock when info is available, parsing MM-dd-yyyy:HH:mm:ss, and
			// otherwise the device clock, both formatted as dd/MM/yyyy HH:mm:ss.
			if (listApiInfo != null) {

				Date date = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss").parse(listApiInfo.get(0).getCurrentTime());

				SimpleDateFormat mActualPattern = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

				String dateString = mActualPattern.format(date);

				currentTime = dateString;
			} else {

				Date cDate = Calendar.getInstance().getTime();

				SimpleDateFormat mActualPattern = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

				String currentTimeOri = mActualPattern.format(cDate);

				currentTime = currentTimeOri;

			}

			if (listApiInfo != null && listApiInfo.size() > 0) {

				mFirebaseInstance = FirebaseDatabase.getInstance();
				mFirebaseDatabase = mFirebaseInstance.getReference("Logs/" + listApiInfo.get(0).getRazaoSocial() + "/Usuários/" + prefCodUsuario + ":" + listApiInfo.get(0).getUserName() + "/" + Build.MODEL);

				mFirebaseDatabase.child("Android Version Release").setValue(Build.VERSION.RELEASE);
				// Takes the VERSION_CODES field at index SDK_INT as the Android version name; an
				// out-of-range index throws and is caught below.
				mFirebaseDatabase.child("Android Version Name").setValue(Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
				mFirebaseDatabase.child("App Version Name").setValue(BuildConfig.VERSION_NAME);
				mFirebaseDatabase.child("App Version Code").setValue(BuildConfig.VERSION_CODE);
				mFirebaseDatabase.child("Device Model").setValue(Build.MODEL);
				mFirebaseDatabase.child("Device Brand").setValue(Build.BRAND).toString().toUpperCase();
				mFirebaseDatabase.child("Device Serial").setValue(Build.SERIAL);

				/**
				 * INSERT O RELATORIO DE VENDA POR DIA NO FIREBASE
				 * */

				String nEmpresa = Utils.unaccent(listApiInfo.get(0).getRazaoSocial());
				String nUsuario = Utils.unaccent(listApiInfo.get(0).getUserName());

				// Firestore reports are written only when the company name, after unaccent, is not
				// empty.
				if (!nEmpresa.equalsIgnoreCase("")) {

					FirebaseFirestore db = FirebaseFirestore.getInstance();

					Map<String, Object> venda = new HashMap<>();
					// FieldValue.increment combined with SetOptions.merge adds these amounts to
					// the existing counters, creating a document when it does not yet exist, so
					// each accepted sale is counted once per level.
					venda.put("quantidade", FieldValue.increment(pVenda.getQuantTotal()));
					venda.put("valor", FieldValue.increment(pVenda.getValorTotal()));

					// Expects the sale date as dd/MM/yyyy: characters 0–1 are the day, 3–4 the
					// month and 6 onward the year.
					String dia = pVenda.getDataVenda().substring(0, 2);
					String mesVenda = pVenda.getDataVenda().substring(3, 5);

					// Lowercase Portuguese month names for Firestore document ids; a month outside
					// 01–12 leaves mes empty.
					switch (mesVenda) {
						case "01": mes = "janeiro"; break;
						case "02": mes = "fevereiro"; break;
						case "03": mes = "março"; break;
						case "04": mes = "abril"; break;
						case "05": mes = "maio"; break;
						case "06": mes = "junho"; break;
						case "07": mes = "julho"; break;
						case "08": mes = "agosto"; break;
						case "09": mes = "setembro"; break;
						case "10": mes = "outubro"; break;
						case "11": mes = "novembro"; break;
						case "12": mes = "dezembro"; break;
					}

					String ano = pVenda.getDataVenda().substring(6);

					// Relatório Geral

					db.collection("relatorioDeVendas").document(ano).set(venda, SetOptions.merge());

					// Relatório por mês

					db.collection("relatorioDeVendas").document(ano).collection("meses").document(mes).set(venda, SetOptions.merge());
					// The day collection here is named "dias", while the company and user levels
					// below use "dia"; readers of these reports depend on these exact names.
					db.collection("relatorioDeVendas").document(ano).collection("meses").document(mes).collection("dias").document(dia).set(venda, SetOptions.merge());

					// Relatório por mês com empresas

					db.collection("relatorioDeVendas").document(ano).collection("empresas").document(nEmpresa).set(venda, SetOptions.merge());
					db.collection("relatorioDeVendas").document(ano).collection("empresas").document(nEmpresa).collection("meses").document(mes).set(venda, SetOptions.merge());
					db.collection("relatorioDeVendas").document(ano).collection("empresas").document(nEmpresa).collection("meses").document(mes).collection("dia").document(dia).set(venda, SetOptions.merge());

					// Relatório por mês com usuários

					db.collection("relatorioDeVendas").document(ano).collection("empresas").document(nEmpresa).collection("usuarios").document(nUsuario).set(venda, SetOptions.merge());
					db.collection("relatorioDeVendas").document(ano).collection("empresas").document(nEmpresa).collection("usuarios").document(nUsuario).collection("meses").document(mes).set(venda, SetOptions.merge());
					db.collection("relatorioDeVendas").document(ano).collection("empresas").document(nEmpresa).collection("usuarios").document(nUsuario).collection("meses").document(mes).collection("dia").document(dia).set(venda, SetOptions.merge());

				}


			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Logs one send attempt: appends "code: message" to a timestamped text file in external
	 * storage, then, when server info is available, writes the outcome to Realtime Database under
	 * the date and user.
	 */
	private void doFirebaseTriesLog(String[] resultadoEnvio) {

		String currentTime = "";

		UsuarioREST usuarioREST = new UsuarioREST(mContext);

		try {

			List<ApiInfo> listApiInfo = usuarioREST.getInfo("", prefCodUsuario, urlServidor);

			if (listApiInfo != null) {
				Date date = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss").parse(listApiInfo.get(0).getCurrentTime());
				SimpleDateFormat mActualPattern = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String dateString = mActualPattern.format(date);
				currentTime = dateString;
			} else {
				Date cDate = Calendar.getInstance().getTime();
				SimpleDateFormat mActualPattern = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String currentTimeOri = mActualPattern.format(cDate);
				currentTime = currentTimeOri;
			}

			/**
			 * ESCREVE O LOG DA TENTATIVA NO ARQUIVO DE TXT
			 * */
			File root = Environment.getExternalStorageDirectory();
			String packageName = mContext.getPackageName();
			File folder = new File(root, "/Android/data/" + packageName + "/logs/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// The file name is the timestamp with "/", ":" and " " replaced by "_", giving
			// dd_MM_yyyy_HH_mm_ss.txt, so attempts in the same second share one file.
			File outFile = new File(folder + "/" + currentTime.replace("/", "_").replace(":", "_").replace(" ", "_") + ".txt");
			if (!outFile.exists()) {
				try {
					outFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Once a file reaches 1048576 bytes (1024 × 1024) it is deleted; the append writer
				// below then creates it again empty.
				if (outFile.length() >= 1048576) {
					outFile.delete();
				} else {
					try {
						outFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {

				// Opened in append mode, so repeated attempts with the same name add lines instead
				// of replacing them.
				BufferedWriter outputBuffer = new BufferedWriter(new FileWriter(outFile, true));

				outputBuffer.append(resultadoEnvio[0] + ": " + resultadoEnvio[1]);
				outputBuffer.newLine();
				outputBuffer.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (listApiInfo != null && listApiInfo.size() > 0) {

				ResultEnvio resultEnvio = null;

				mFirebaseInstance = FirebaseDatabase.getInstance();

				// Only a 200 body is parsed into ResultEnvio; other outcomes are stored below as a
				// raw message.
				if(resultadoEnvio[0].equalsIgnoreCase(RESULT_200)){
					/**
					 * CASO O JSON SEJA ENVIADO VALIDA O COD DE RETORNO DO JSON
					 * */
					resultEnvio = new Gson().fromJson(new JsonParser().parse(resultadoEnvio[1]).getAsJsonObject(), ResultEnvio.class);
				}

				// The path splits the dd/MM/yyyy HH:mm:ss timestamp: characters 6–9 give the year,
				// 3–4 the month name from getMonth, and 0–9 the date with "/" turned to "-".
				mFirebaseDatabase = mFirebaseInstance.getReference("Logs/" + listApiInfo.get(0).getRazaoSocial() + "/Tentativas/" + currentTime.substring(6, 10) + "/" + getMonth(currentTime.substring(3, 5)) + "/" + currentTime.substring(0, 10).replace("/", "-") + "/" + prefCodUsuario + ":" + listApiInfo.get(0).getUserName());

				// Without ".txt" the name reads dd_MM_yyyy_HH_mm_ss; characters 11–18 are
				// HH_mm_ss, turned back into HH:mm:ss as the key for this attempt.
				String nomeArquivo = outFile.getName().replace(".txt", "").substring(11, 19).replace("_", ":");

				String nomeArquivoFirebase = nomeArquivo + "";

				if(resultEnvio != null){

					mFirebaseDatabase.child(nomeArquivoFirebase).child("resultCode").setValue(resultadoEnvio[0]);

					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultCliente").child("result").setValue(resultEnvio.getResultCliente().getResult());
					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultCliente").child("code").setValue(resultEnvio.getResultCliente().getCode());
					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultCliente").child("errorCode").setValue(resultEnvio.getResultCliente().getErrorCode());
					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultCliente").child("text").setValue(resultEnvio.getResultCliente().getText());
					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultCliente").child("description").setValue(resultEnvio.getResultCliente().getDescription());

					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultVenda").child("result").setValue(resultEnvio.getResultVenda().getResult());
					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultVenda").child("code").setValue(resultEnvio.getResultVenda().getCode());
					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultVenda").child("errorCode").setValue(resultEnvio.getResultVenda().getErrorCode());
					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultVenda").child("text").setValue(resultEnvio.getResultVenda().getText());
					mFirebaseDatabase.child(nomeArquivoFirebase + "/resultMessage/ResultVenda").child("description").setValue(resultEnvio.getResultVenda().getDescription());

				}else{
					mFirebaseDatabase.child(nomeArquivoFirebase).child("resultCode").setValue(resultadoEnvio[0]);
					// Backslashes are stripped from the raw message before it is stored.
					mFirebaseDatabase.child(nomeArquivoFirebase).child("resultMessage").setValue(resultadoEnvio[1].trim()
							.replaceAll("\\\\","")
							.replace("\\",""));
				}


			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps "01"–"12" (leading zeros allowed) to capitalised Portuguese month names; other numbers
	 * give "wrong", and non-numeric text throws NumberFormatException.
	 */
	public String getMonth(String month) {
		switch (Integer.parseInt(month)) {
			case 1: return "Janeiro";
			case 2: return "Fevereiro";
			case 3: return "Março";
			case 4: return "Abril";
			case 5: return "Maio";
			case 6: return "Junho";
			case 7: return "Julho";
			case 8: return "Agosto";
			case 9: return "Setembro";
			case 10: return "Outubro";
			case 11: return "Novembro";
			case 12: return "Dezembro";
			default: return "wrong";
		}
	}

}
