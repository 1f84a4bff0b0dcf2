package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.evvania.models.apiResponse.ApiInfo;
import br.com.evvania.rest.UsuarioREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * SyncGetInfo Esta classe é responsável pela tarefa de validar o
 * aparelho com usuário junto ao servidor, antes de iniciar a sincronização
 * dos dados.
 * 
 */

public class SyncGetInfo extends AsyncTask<Context, Void, String[]> {
	private static Context mContext;
	private AlertDialog.Builder builderMessage;
	private final MaterialDialog progressDialog;

	private String Servidor;			//Endereço ou ip do servidor.
	private int CodUsuario;				//código do usuário que estar tentando saber as informações. responsável pela validação.
	private String prefIdEmp;

	private SharedPreferences pref;
	private String prefNumeroSerial;	//número serial do aparelho

	// resposta do serviço rest
	private String[] resultado;
	private List<ApiInfo> listApiInfo;
	private String admUser;				//usuário informado pelo usuário, com usuário administrador da versão. sobrepoem qualquer outro usuário.
	private String admPass;				//senha do usuário administrador da versão, com usuário administrador da versão. sobrepoem qualquer outro usuário.

	private String wsVersion;			//versão do web service
	private String systemVersion;		//versão exigida do sistema

	/**
	 * Construtor da Classe SyncGetInfo
	 * 
	 * @param context
	 *            contexto da activity;
	 * @param servidor
	 *            endereço ou ip do servidor;
	 * @param iCodUsuario
	 *            código do usuário que estar tentando saber as informações.
	 *            responsável pela validação;
	 * @param sPrefIdEmp
	 *            Id da empresa;
	 * @param ladmUser
	 *            usuário informado pelo usuário, com usuário administrador da versão. sobrepoem qualquer outro usuário.
	 * @param ladmPass
	 *            senha do usuário administrador da versão, com usuário administrador da versão. sobrepoem qualquer outro usuário.
	 * @param wsVersion
	 *            			versão do web service.
	 * @param systemVersion
	 *            			versão exigida do sistema.
	 * @param progressDialog
	 *            atributo progressDialog;
	 */
	public SyncGetInfo(Context context, String servidor, int iCodUsuario,
			String sPrefIdEmp,String ladmUser, String ladmPass,String wsVersion, String systemVersion,
			MaterialDialog progressDialog) {
		mContext = context;
		Servidor = servidor;
		CodUsuario = iCodUsuario;
		this.prefIdEmp = sPrefIdEmp;

		this.admUser = ladmUser;
		this.admPass = ladmPass;

		this.wsVersion = wsVersion;
		this.systemVersion = systemVersion;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		/*
		 * Consultando número de série do aparelho.
		 */
		progressDialog.setContent("Verificando registro de usuário");
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefNumeroSerial = pref.getString("pref_key_NUMERO_SERIAL", "");
	}

	@Override
	protected String[] doInBackground(Context... params) {
		UsuarioREST usuarioREST = new UsuarioREST(mContext);
		listApiInfo = new ArrayList<ApiInfo>();
		resultado = new String[2];
		try {
			listApiInfo = usuarioREST.getInfo(prefNumeroSerial, CodUsuario,
					Servidor);
			resultado = usuarioREST.getResposta();
			/*
			 * Essas linhas de comando só são necessarias caso queira que o usuário
			 * administrador logue com validação falsa, ou seja ele sempre logará
			 * como usuário válido.
			 */
			if (makeSHA1Hash(admUser).equalsIgnoreCase("8f4d63c0afc5016c2c1988ca517d3acf75e34873")  && 
				makeSHA1Hash(admPass).equalsIgnoreCase("2633034d605ac51099a75129b1c11da53e694f6b")){
				listApiInfo.get(listApiInfo.size()-1).setUserValidation(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultado;
	}

	@Override
	protected void onPostExecute(String[] result) {

		if (resultado[0].equals("200")) {
			try {
				/*
				 * responsavel pela verificação da validação do usuário.
				 * sendo válida, são verificadas a versão do web service
				 * e a validação do banco de dados.
				 */
				if (!listApiInfo.get((listApiInfo.size() - 1))
						.getUserValidation()) {
					buildAlertDialog();
					builderMessage.setTitle("Atenção");
					builderMessage.setMessage("Aperelho não registrado.");
					builderMessage.show();
					progressDialog.dismiss();
				} else if (!listApiInfo.get((listApiInfo.size() - 1))
						.getVersion().equalsIgnoreCase(this.wsVersion)){
					buildAlertDialog();
					builderMessage.setTitle("Atenção");
					builderMessage.setMessage("Por favor, entre em contato com a Acme Softwares e"
							+ " solicite a atualização do WebService para a versão " + wsVersion);
					builderMessage.show();
					progressDialog.dismiss();
				}else if (!listApiInfo.get((listApiInfo.size() - 1))
						.getDbValidation()) {
					buildAlertDialog();
					builderMessage.setTitle("Atenção");
					builderMessage
							.setMessage("O Sistema FINANCE está desatualizado, é necessário efetuar "
									+ "uma atualização para versão "+ systemVersion + " para continuar utilizando o aplicativo."
											+" Entre em contato com a empresa representada e informe da atualização.");
					builderMessage.show();
					progressDialog.dismiss();

				} else {
					/* 
					 * Validação permitida.
					 * Manda instância para class SyncControleSistema.
					 */
					SyncControleSistema SyncControleSistema = new SyncControleSistema(
							mContext, Servidor, CodUsuario, prefIdEmp,
							progressDialog);
					SyncControleSistema.execute(new Context[] {});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (resultado[0].equalsIgnoreCase("403")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("Servidor Offline.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equalsIgnoreCase("ListaVazia")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage
					.setMessage("Código de usuário informado no aparelho não é um usuário válido.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equalsIgnoreCase("TimeOut")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("Servidor Offline ou endereço informado é inválido.");
			builderMessage.show();
			progressDialog.dismiss();
		} else if (resultado[1].equalsIgnoreCase("EnderecoInvalido")) {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("Endereço informado é inválido.");
			builderMessage.show();
			progressDialog.dismiss();
		} else {
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage(resultado[1]);
			builderMessage.show();
			progressDialog.dismiss();
		}
	}

	/**
	 * Método para montar o AlertDialog
	 */
	public void buildAlertDialog() {
		builderMessage = new AlertDialog.Builder(mContext);
		builderMessage
				.setCancelable(false)
				.setTitle("")
				.setMessage("")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
	}

	/**
	 * Cria um hash de um texto usando SHA-1
	 * 
	 * @param textToHash
	 *            - texto para ser convertido em SHA-1
	 * @return hash
	 */
	public static String makeSHA1Hash(String textToHash)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.reset();
		byte[] buffer = textToHash.getBytes();
		md.update(buffer);
		byte[] digest = md.digest();

		String hexStr = "";
		for (int i = 0; i < digest.length; i++) {
			hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16)
					.substring(1);
		}
		return hexStr;
	}

	/**
	 * Classe estatica responsavel pela customização do AlertDiolog
	 * 
	 */
	private static class builderMessage {
		private static String title;
		private static String message;

		public static void setTitle(String title1) {
			title = title1;

		}

		public static void setMessage(String message1) {
			message = message1;
		}

		public static void show() {
			new MaterialDialog.Builder(mContext).title(title).content(message)
					.theme(Theme.LIGHT).positiveText(android.R.string.ok)
					.show();
		}

	}

}
