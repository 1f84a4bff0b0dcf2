/*
 * Downloads the colour list for the current company and user on a background thread, stores it in
 * the local colour table through CorDao, and then starts the next sync step. doInBackground maps
 * the web service's status array to a result code in resultado[1]. On a 200 it either bulk-inserts
 * into an empty table or updates-or-inserts each colour by code, collecting the downloaded codes
 * into a comma-separated list that can drive deletion of local colours not in it. onPostExecute
 * continues with SyncMedida on RESULT_OK or ListaVazia, passing the same progress dialog along;
 * other codes show an alert and dismiss the dialog.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.CorDao;
import br.com.evvania.models.database.Cor;
import br.com.evvania.models.json.CorJson;
import br.com.evvania.rest.CorREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

/**
 * Step 4 of 17 of the chain. Like the system-control step, it ignores the execute parameter and
 * works through the static mContext.
 */
public class SyncCor extends AsyncTask<Context, Void, String[]> {

	/**
	 * Static, so every instance shares it, and constructing a new task replaces the context used
	 * by earlier ones.
	 */
	private static Context mContext;
	private List<CorJson> listJson;
	private int CodUsuario;
	/**
	 * codigosListJson is built only in the update branch; the bulk-insert branch returns before it
	 * is read.
	 */
	private String prefIdEmp, Servidor, codigosListJson;
	private String[] resultado;
	private final MaterialDialog progressDialog;
	private AlertDialog.Builder builderMessage;

	public SyncCor(Context context, String ipServidor, int CodUsuario, String prefIdEmp, MaterialDialog progressDialog){
		mContext = context;
		this.Servidor = ipServidor;
		this.CodUsuario = CodUsuario;
		this.prefIdEmp = prefIdEmp;
        this.progressDialog = progressDialog;
	}

    @Override
    protected void onPreExecute(){
        // Progress is reset to 0 because the dialog comes in from the previous step with that
        // step's count.
        this.progressDialog.setProgress( 0 );
        this.progressDialog.setTitle( "Sincronizando dados, aguarde!" );
        this.progressDialog.setContent( "04/17 - sincronizando tabela CORES" );
    }

	@Override
	protected String[] doInBackground(Context... params) {

		CorREST webService = new CorREST();

        // prefIdEmp is passed to the service here and reused below to scope local lookups, updates
        // and deletions to the same company.
        listJson = webService.getCores( Servidor, CodUsuario, mContext, prefIdEmp );
		resultado = webService.getResposta();

        // result is a separate array from resultado. When result[1] is "1", local colours missing
        // from the download are deleted (all of them for an empty list), and an empty list is not
        // reported as ListaVazia.
        String[] result = webService.getResultado();

		// If recebeu 200 e codigo do usuario não existe, ou seja, lista vazia
		if (resultado[0].equals("200") && resultado[1].equals("[]") && !result[1].equalsIgnoreCase("1")) {
			resultado[1] = "ListaVazia";
			return resultado;
		}

		// If codigo 404, não foi possivel acessar o Servidor informado
		if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("SocketTimeoutException")) {
			// The 404 branches only rename exception text. Any other 404 text reaches the final
			// return unchanged and ends up in the unexpected-error alert.
			resultado[1] = "SocketTimeoutException";
			return resultado;
		}

		// If posivel acessar servidor, mas timeout
		if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception")) {
			resultado[1] = "TimeOut";
			return resultado;
		}

		// If não foi possivel acessar o Servidor informado
		if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
			resultado[1] = "IllegalArgumentException";
			return resultado;
		}

        // If recebeu 200 e lista Json diferente de vazia
        if ( resultado[0].equals("200") ) {

            try {
                // Unlike the checks above, this branch takes any 200, including an empty list when
                // the delete flag is set. The bar's maximum is the number of downloaded colours,
                // and each insert or update adds one, so the bar is full at the end. A null list
                // throws here and ends as RESULT_ERROR.
                this.progressDialog.setMaxProgress(listJson.size());

                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance( mContext );
                CorDao corDao = CorDao.getInstance( mContext );

                // Se tabela local não contem codigos para atualizar e
                // O webService retornou algum codigo para inserir.
                if ( corDao.getFirst() == null && listJson.size() > 0 ) {

                    // Fast path when getFirst finds no row: each colour is inserted without a
                    // lookup. The method then returns before codigosListJson is built and before
                    // the deletion step.
                    for ( CorJson corJson : listJson ) {

                        Cor cor = new Cor();

                        cor.setCodigo( corJson.getCodigo() );
                        cor.setDescricaoCor( corJson.getDescricaoCor() );
                        // getById is called once per colour with the same id, so every colour is
                        // linked to the same ControleSistema row.
                        cor.setIdControleSistema( controleSistemaDao.getById( Integer.parseInt( prefIdEmp )));

                        corDao.insert( cor );

                        this.progressDialog.incrementProgress(1);
                    }
                    resultado[1] = "RESULT_OK";

                    return resultado;
                }
                else {
                    // Starts empty; with an empty list it stays empty, and the deletion step then
                    // receives an empty string.
                    codigosListJson = "";

                        if ( listJson.size() > 0 ){
                            for ( CorJson corJson : listJson ){

                                Cor cor = new Cor();

                                cor.setCodigo( corJson.getCodigo() );
                                cor.setDescricaoCor( corJson.getDescricaoCor() );
                                cor.setIdControleSistema( controleSistemaDao.getById( Integer.parseInt( prefIdEmp )));

                                // Looks the colour up by code within the company. A missing row,
                                // or one whose id is 0, is treated as new and inserted; otherwise
                                // the existing row is updated under its own id.
                                Cor corExistente = corDao.getCorByCodigo( cor.getCodigo(), prefIdEmp );

                                // Every downloaded code is recorded, whether it is inserted or
                                // updated; for example, codes 3 and 7 give "3,7,".
                                codigosListJson += (Integer.toString( corJson.getCodigo() ))+",";

                                if ( corExistente != null && corExistente.getIdCor() != 0 ) {

                                    corDao.CorUpdate( corExistente.getIdCor(), cor, prefIdEmp);
                                    this.progressDialog.incrementProgress(1);
                                }
                                else {

                                    corDao.insert( cor );
                                    this.progressDialog.incrementProgress(1);
                                }
                            }
                        }
                }
                // Drops the trailing comma: "3,7," becomes "3,7" and a single "5," becomes "5",
                // while an empty string is left as is.
                if ( codigosListJson.length() > 1 ){
                    codigosListJson = codigosListJson.substring(0, codigosListJson.length() - 1);
                }
                if( result[1].equalsIgnoreCase( "1" )){
                    // Runs only after all inserts and updates, so the code list already holds
                    // every downloaded code when local colours are removed.
                    corDao.CorDeleteNotInCodigo( codigosListJson, prefIdEmp );
                }

                resultado[1] = "RESULT_OK";

                return resultado;
            }
            catch ( SQLiteConstraintException e ) {
                // Must stay before the general Exception handler, because
                // SQLiteConstraintException is a subclass of it.
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();

                return resultado;
            }
            catch ( Exception e ) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                resultado[1] = "RESULT_ERROR";

                return resultado;
            }
        }
        // This is reached for unmatched status codes. The raw value stays in resultado[1].
        return resultado;
	}

	@Override
	protected void onPostExecute( String[] result ) {

		// An empty colour list counts as success here, so the chain goes on to SyncMedida instead
		// of stopping.
		if ( resultado[1].equals( "RESULT_OK" ) || resultado[1].equalsIgnoreCase( "ListaVazia" )) {

			try {
				// The progress dialog stays open on this path and is handed on unchanged to the
				// next step.
				SyncMedida medidaSync = new SyncMedida( mContext, Servidor, CodUsuario, prefIdEmp, progressDialog );
                medidaSync.execute( mContext );
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
        else if ( resultado[1].equalsIgnoreCase( "CNPJOUCPFINVALIDOS" ) ) {
            // This task's doInBackground never assigns this code, so the branch matches only when
            // the service's own value in resultado[1] is this exact text. The same holds for
            // RESULT_SQLEXCEPTION and USER_INVALID below.
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "CPF ou CNPJ devem ser informados obrigatoriamente no cadastro do usuário no SIDI." );
            builderMessage.show();
            progressDialog.dismiss();
        }
		else if ( resultado[1].equals( "RESULT_ERROR" )) {
            // Every failure branch builds a fresh builder, shows the alert, and dismisses the
            // shared progress dialog, so no further step runs.
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "Erro ao preencher a tabela usuário. Informações não conferem." );
            builderMessage.show();
            progressDialog.dismiss();
		}
		else if ( resultado[1].equals( "RESULT_CONTRAINT_EXCEPTION" )) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "Tabela Pessoas ja contem valores inseridos, entre em contato com Acme Software." );
            builderMessage.show();
            progressDialog.dismiss();
		}
		else if ( resultado[1].equals( "RESULT_SQLEXCEPTION" )) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa." );
            builderMessage.show();
            progressDialog.dismiss();
		}
		// If codigo Usuario não corresponde a um vendedor.
		else if ( resultado[1].equals( "USER_INVALID" )) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "código de usuário não " +
                    "\ufffd correspondente a um vendedor. Entre em contato com sua empresa." );
            builderMessage.show();
            progressDialog.dismiss();
		}
		else if ( resultado[1].equals( "SocketTimeoutException" ) ) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "não foi possivel encontrar o servidor informado. Confira o Endereço informado" +
                    " acessando o menu de configurações do aplicativo ou entre em contato com sua empresa." );
            builderMessage.show();
            progressDialog.dismiss();
		}
		else if ( resultado[1].equalsIgnoreCase( "TimeOut" ) ) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            // Includes the configured server address so the user can see which setting to check.
            builderMessage.setMessage( "impossível acessar o servidor informado " + Servidor + ". verifique o Endereço." );
            builderMessage.show();
            progressDialog.dismiss();

		}
		else if ( resultado[1].equalsIgnoreCase( "IllegalArgumentException" ) ) {
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "não foi possivel acessar o servidor com o Endereço informado." );
            builderMessage.show();
            progressDialog.dismiss();

		}
		else {

            // Fallback for any other code, such as a raw status or body left by the fall-through
            // return, which is shown verbatim.
            buildAlertDialog();
            builderMessage.setTitle( "Atenção" );
            builderMessage.setMessage( "Erro inesperado: " + resultado[1] );
            builderMessage.show();
            progressDialog.dismiss();
		}
	}

    public void buildAlertDialog(){
        // A new builder is created on each call so no earlier title or message is reused. The
        // empty OK listener adds nothing to the dialog's normal dismissal on button press.
        builderMessage = new AlertDialog.Builder( mContext );
        builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {

            }
        });
    }

    private static class builderMessage {
        private static String message;
        private static String title;

        public static void setTitle (String titleParam){
            title = titleParam;
        }

        public static void setMessage (String msgParam){
            message = msgParam;
        }


        public static void show (){
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .theme(Theme.LIGHT)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
