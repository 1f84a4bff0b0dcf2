/*
 * Runs as an Android background task that first uploads locally created clients to a web service
 * and then downloads the company's client list into the local database, with a progress dialog
 * shown meanwhile. onPreExecute opens the dialog on the UI thread. doInBackground reads the server
 * address, company id and user code from the default shared preferences, posts each pending record
 * built by getJsonPessoa, then merges the downloaded list. The outcome travels in the resultado
 * array, a status in index 0 and a message or code in index 1, which onPostExecute turns into a
 * dismissal or an alert. getJsonPessoa and the upload loop share the pessoa and pessoaJson fields,
 * so pessoaJson must exist before each call.
 */
package br.com.evvania.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.dao.CidadeDao;
import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.json.PessoaJson;
import br.com.evvania.rest.PessoaREST;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskSincPessoas extends AsyncTask<Context, Void, String[]> {

	// db
	PessoaDao daoPessoa;
	UFDao daoUf;
	CidadeDao daoCidade;
	ControleSistemaDao daoControleSistema;
	TabelaPrecoDao daoTabelaPreco;
	CondicaoPagamentoDao daoCondPagto;
	//
	private static Context mContext;
	private String servidor;
	private String prefIdEmp, CgcRepresentante;
	/**
	 * Status pair reused by every step: index 0 holds a status such as "200", "404" or "0", and
	 * index 1 holds a message, a server code or one of this class's result keys.
	 */
	private String[] resultado;
	private SharedPreferences pref;
	private MaterialDialog progressDialog;
	private AlertDialog.Builder builderMessage;
	private PessoaJson pessoaJson;
	private Pessoa pessoa;
	private List<PessoaJson> ListJson;
	private int codUsuario;
	private List<Pessoa> ListPessoaInsert;
	
	/**
	 * The context is kept in a static field, so each new task replaces it for every instance and
	 * for the nested builderMessage class, which reads it in show.
	 */
	public TaskSincPessoas(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		// A determinate bar with max 1 that cannot be dismissed by the user; the max is reset to
		// the downloaded list size before the merge.
		progressDialog = new MaterialDialog.Builder(mContext)
				.title("Por favor, aguarde")
				.content("O aplicativo esta sincronizando a lista de clientes")
				.theme(Theme.LIGHT).progress(false, 1, true)
				.canceledOnTouchOutside(false).cancelable(false).show();
	}

	@Override
	protected String[] doInBackground(Context... params) {
		try {
			daoPessoa = PessoaDao.getInstance(mContext);
			daoUf = UFDao.getInstance(mContext);
			daoCidade = CidadeDao.getInstance(mContext);
			daoTabelaPreco = TabelaPrecoDao.getInstance(mContext);
			daoCondPagto = CondicaoPagamentoDao.getInstance(mContext);
			daoControleSistema = ControleSistemaDao.getInstance(mContext);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		PessoaREST pessoaRest = new PessoaREST();
		prefIdEmp = pref.getString("pref_key_EMPRESA_ATUAL_id", "");
		servidor = pref.getString("pref_key_servidor", "");		
		// The user code must be stored as an integer; with the empty default, parseInt throws
		// NumberFormatException.
		codUsuario = Integer.parseInt(pref.getString("pref_key_cod_usuario", ""));
		CgcRepresentante = pref.getString("pref_key_CGC_REPRESENTANTE", "");
		
		//acessando a lista de clientes locais
		ListPessoaInsert = new ArrayList<Pessoa>();
		ListPessoaInsert = daoPessoa.getPessoasToSend(prefIdEmp);
		
		//verifica se recebeu uma lista de clientes
		if(ListPessoaInsert.size() > 0 ){
			
			//passa numa lista de todos os clientes
			for(int i=0; i<ListPessoaInsert.size(); i++){
				
				// Only records whose codigo is still 0 are posted; after a successful post, the
				// number returned by the server is stored as their codigo.
				if(ListPessoaInsert.get(i).getCodigo()==0){
					pessoaJson = new PessoaJson();
					// getJsonPessoa fills the pessoaJson field rather than creating one, so the
					// new instance on the line above is what gets filled and returned; it also
					// sets the pessoa field used later by updateCodigo.
					pessoaJson = getJsonPessoa(ListPessoaInsert.get(i));
					
					// If the post throws, the upload stops as on a network failure.
					try {
						//envia para o webservice
						resultado = PessoaREST.PostListPessoas(pessoaJson, servidor);
					} catch (Exception e) {
						e.printStackTrace();
						resultado = new String[]{"0", "Falha de rede!"};
						return resultado;
					}

					//se o servidor apresentar exeçao
					if (resultado[1].equalsIgnoreCase(("Erro: -101"))) {
						return resultado;
					}else{
						//verifica requisiçao
						    //se for igual a 0 = o cadastro nao foi efetuado
							if(resultado[0].equalsIgnoreCase("0")){									
								// A status of "0" is rewritten to RESULT_ERROR, which
								// onPostExecute shows as the table-filling error dialog.
								resultado[1] = "RESULT_ERROR";
								return resultado;
							}
							//se for falha de rede
							else if (resultado[1].equalsIgnoreCase("Falha de rede!")) {
								return resultado;
							}
							//se for erro -201
							else if(resultado[1].equalsIgnoreCase("Erro: -201")){
                              // For "Erro: -201" the loop does not return and moves to the next
                              // record; this record's codigo is not updated locally.
                              if(resultado[0].equalsIgnoreCase("200")){
                            	  resultado[1] = "Erro: -201";
                              }
                              else{
                            	  resultado[1] = "Result_error";
                              	 }	
							}
							//se o cadastro for efetuado
							else {
								//atualiza no bd
								daoPessoa.updateCodigo(pessoa.getIdPessoa(), Integer.parseInt(resultado[1]));
								//e depois o resultado
								if(resultado[0].equalsIgnoreCase("200")){
	                                	  // By now updateCodigo has parsed resultado[1] as an int,
	                                	  // e.g. {"200","345"} sets codigo 345 on the row of the
	                                	  // pessoa field; a non-numeric body throws
	                                	  // NumberFormatException, which nothing here catches.
	                                	  // Whatever these upload branches leave in resultado is
	                                	  // replaced by the download response below.
	                                	  resultado[1] = "result_ok";
	                                  }
	                                  else{
	                                	  resultado[1] = "Result_error";
	                                  	 }										
							}										
					}
				}
				
				
			}
			
			
		}
		
		
       
		
		// Downloads the client list for this user and company; getResposta then supplies the
		// status pair that all checks below read.
		ListJson = pessoaRest.getPessoaJson(servidor, codUsuario, mContext, prefIdEmp);
		resultado = pessoaRest.getResposta();

		//verifica a resposta
		if (resultado[0].equals("200") && resultado[1].equals("[]")) {
			resultado[1] = "ListaVazia";
			return resultado;
		}
		if (resultado[0].equals("404")
				&& resultado[1].equalsIgnoreCase("SocketTimeoutException")) {
			resultado[1] = "SocketTimeoutException";
			return resultado;
		}
		// Because && binds tighter than ||, this reads (404 and connect timeout) or "Falha de
		// rede!", so a network-failure message maps to TimeOut whatever the status is.
		if (resultado[0].equals("404")
				&& resultado[1].equalsIgnoreCase("connectTimeoutexception")||resultado[1].equalsIgnoreCase("Falha de rede!")) {
			resultado[1] = "TimeOut";
			return resultado;
		}

		if (resultado[0].equals("404")
				&& resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
			resultado[1] = "IllegalArgumentException";
			return resultado;
		}

		// Only a 200 with a non-empty body reaches the merge; any other status falls to the final
		// else and is returned unchanged.
		if (resultado[0].equals("200") && !resultado[1].equals("[]")) {			
			try {

				// preenche a tabela pessoa caso esteja vazia
				progressDialog.setMaxProgress(ListJson.size());
				// An empty table (getFirst returns null) takes the insert-only path with no
				// per-record lookup; otherwise each record is looked up by codigo.
				if (daoPessoa.getFirst() == null) {
					for (int i = 0; i < ListJson.size(); i++) {
						Pessoa pessoa = new Pessoa();
						pessoa.setBairro(ListJson.get(i).getBairro());
						pessoa.setCep(ListJson.get(i).getCep());
						pessoa.setCgc(ListJson.get(i).getCgc());
						// busca ID vindo do servidor
						pessoa.setSiglaUf(daoUf.getUFSigla(ListJson.get(i).getSiglaUf(), prefIdEmp));
						// busca ID vindo do servidor
						pessoa.setCidade(daoCidade.getCidadeByWithNomeAndUf(ListJson.get(i).getCidade(),pessoa.getSiglaUf().getIdUf(), prefIdEmp));
						pessoa.setCodigo(ListJson.get(i).getCodigo());
						//preenchendo campo bloqueado
						pessoa.setBloqueado(ListJson.get(i).getBloqueado());
						// faz a busca local da Condicao de pagamento por codigo
						pessoa.setCondicaoPagamento(daoCondPagto.getCondicaoByCodigo(ListJson.get(i).getCodigoPagto(),prefIdEmp));
						// Each apostrophe becomes a space, so "D'Avila" is stored as "D Avila";
						// the same applies to the other text fields below that call replace.
						pessoa.setEndereco(ListJson.get(i).getEndereco().replace("'", " "));
						pessoa.setEnderecoInternet(ListJson.get(i).getEnderecoInternet().replace("'", " "));
						pessoa.setFone1(ListJson.get(i).getFone1());
						pessoa.setFone2(ListJson.get(i).getFone2());
						// The company id preference must parse as an int here, or the generic
						// catch below reports RESULT_ERROR.
						pessoa.setIdControleSistema(daoControleSistema.getById(Integer.parseInt(prefIdEmp)));
						pessoa.setInscEstadual(ListJson.get(i).getInscEstadual());
						pessoa.setNomeFantasia(ListJson.get(i).getNomeFantasia().replace("'", " "));
						pessoa.setObservacoes(ListJson.get(i).getObservacoes().replace("'", " "));
						pessoa.setRazaoSocial(ListJson.get(i).getRazaoSocial().replace("'", " "));
						pessoa.setSuframa(ListJson.get(i).getSuframa());
						pessoa.setTabelaPreco(daoTabelaPreco.getTabelaPrecoByCodigo(ListJson.get(i).getTabelaPreco(),prefIdEmp));
						pessoa.setVendedorCliente(ListJson.get(i).getVendedorCliente());
						pessoa.setNomeVendedor(ListJson.get(i).getNomeVendedor());
						// Insere os itens no bd
						
						daoPessoa.insert(pessoa);												
						// One step per inserted record, so the bar reaches the list size set
						// before the loop.
						progressDialog.incrementProgress(1);
					}
					resultado[1] = "RESULT_OK";
					return resultado;
				} else {
					// atualiza os clientes existentes e insere os novos
					for (int i = 0; i < ListJson.size(); i++) {
						Pessoa pessoa = new Pessoa();
						pessoa.setBairro(ListJson.get(i).getBairro());
						pessoa.setCep(ListJson.get(i).getCep());
						pessoa.setCgc(ListJson.get(i).getCgc());
						// busca ID vindo do servidor
						pessoa.setSiglaUf(daoUf.getUFSigla(ListJson.get(i).getSiglaUf(), prefIdEmp));
						// busca ID vindo do servidor
						pessoa.setCidade(daoCidade.getCidadeByWithNomeAndUf(ListJson.get(i).getCidade(),pessoa.getSiglaUf().getIdUf(), prefIdEmp));
						pessoa.setCodigo(ListJson.get(i).getCodigo());
						//preenchendo campo bloqueado
						pessoa.setBloqueado(ListJson.get(i).getBloqueado());
						// faz a busca local da Condicao de pagamento por codigo
						pessoa.setCondicaoPagamento(daoCondPagto.getCondicaoByCodigo(ListJson.get(i).getCodigoPagto(),prefIdEmp));
						pessoa.setEndereco(ListJson.get(i).getEndereco().replace("'", " "));
						pessoa.setEnderecoInternet(ListJson.get(i).getEnderecoInternet().replace("'", " "));
						pessoa.setFone1(ListJson.get(i).getFone1());
						pessoa.setFone2(ListJson.get(i).getFone2());
						pessoa.setIdControleSistema(daoControleSistema.getById(Integer.parseInt(prefIdEmp)));
						pessoa.setInscEstadual(ListJson.get(i).getInscEstadual());
						pessoa.setNomeFantasia(ListJson.get(i).getNomeFantasia().replace("'", " "));
						pessoa.setObservacoes(ListJson.get(i).getObservacoes().replace("'", " "));
						pessoa.setRazaoSocial(ListJson.get(i).getRazaoSocial().replace("'", " "));
						pessoa.setSuframa(ListJson.get(i).getSuframa());
						pessoa.setTabelaPreco(daoTabelaPreco.getTabelaPrecoByCodigo(ListJson.get(i).getTabelaPreco(),prefIdEmp));
						pessoa.setVendedorCliente(ListJson.get(i).getVendedorCliente());
						pessoa.setNomeVendedor(ListJson.get(i).getNomeVendedor());

						// Insere os itens no bd
						Pessoa pe = daoPessoa.getPessoaByCodigo(pessoa.getCodigo(), prefIdEmp);
						// A missing row, or one whose idPessoa is 0, is inserted; otherwise the
						// existing row is updated by its local id, keeping that id.
						if (pe == null || pe.getIdPessoa() == 0) {
							daoPessoa.insert(pessoa);
							progressDialog.incrementProgress(1);
						} else {
							daoPessoa.PessoaUpdate(pe.getIdPessoa(), pessoa,prefIdEmp);
							progressDialog.incrementProgress(1);
						}

					}
					
					resultado[1] = "RESULT_OK";
					return resultado;
					
				}
				
				
			} catch (SQLiteConstraintException e) {
				// SQLiteConstraintException is caught ahead of the general Exception clause; it
				// maps to the dialog saying the Pessoas table already has values.
				resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
				Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n "
						+ e.getMessage());
				e.printStackTrace();
				return resultado;
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("Exception", "Exception:\n " + e.getMessage());
				resultado[1] = "RESULT_ERROR";
				return resultado;
			}

		}// fim do if de recebimento do json

		else {
			return resultado;
		}

	}

	@Override
	protected void onPostExecute(String[] result) {

		// Reads the resultado field instead of the result parameter; each return in doInBackground
		// returns that same array, so both hold the same values.
		if (resultado[1].equals("RESULT_OK")
				|| resultado[1].equals("ListaVazia")) {
			progressDialog.dismiss();

		}
		
		
		else if (resultado[1].equals("RESULT_ERROR")) {
			progressDialog.dismiss();
			// buildAlertDialog must run before setTitle because it replaces the builderMessage
			// field with a fresh builder holding only the OK button.
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
			builderMessage.show();
		}
		
		else if (resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
			progressDialog.dismiss();
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");
			builderMessage.show();
		}
		
		else if (resultado[1].equals("RESULT_SQLEXCEPTION")) {
			progressDialog.dismiss();
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
			builderMessage.show();
		}
		
		else if (resultado[1].equals("USER_INVALID ")) {
			progressDialog.dismiss();
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
			builderMessage.show();
		}
		
		else if (resultado[1].equals("SocketTimeoutException")) {
			progressDialog.dismiss();
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
			builderMessage.show();
		}
		
		else if (resultado[1].equalsIgnoreCase("TimeOut") || resultado[1].equalsIgnoreCase("Falha de rede!")) {
			progressDialog.dismiss();
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			// The configured server address from preferences is shown in the message, so the user
			// can check it.
			builderMessage.setMessage("impossível acessar o servidor informado "+ servidor+ ". verifique se o mesmo esta ativo.");
			builderMessage.show();
		}
		else if (resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
			progressDialog.dismiss();
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado.");
			builderMessage.show();
		}
		else {
			progressDialog.dismiss();
			buildAlertDialog();
			builderMessage.setTitle("Atenção");
			builderMessage.setMessage("Erro inesperado: " +resultado[1]);
			builderMessage.show();
		}

	}//fim do result
	
	/**
	 * Copies the local client into the pessoaJson field and returns it. Cidade and the
	 * ControleSistema reference are dereferenced without checks, so both must be non-null; payment
	 * condition, UF and price table are optional and leave their JSON fields unset when null. A
	 * vendedorCliente of 0 is not copied.
	 */
	public PessoaJson getJsonPessoa(Pessoa pessoa) {

		this.pessoa = pessoa;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		CgcRepresentante = pref.getString("pref_key_CGC_REPRESENTANTE", "");

		pessoaJson.setBairro(this.pessoa.getBairro());
		pessoaJson.setCep(this.pessoa.getCep());
		pessoaJson.setCgc(this.pessoa.getCgc());
		pessoaJson.setCidade(this.pessoa.getCidade().getNome());
		pessoaJson.setCodigo(this.pessoa.getCodigo());
		if (this.pessoa.getCondicaoPagamento() != null) {
			pessoaJson.setCodigoPagto(this.pessoa.getCondicaoPagamento().getCodigo());
		}
		pessoaJson.setEndereco(this.pessoa.getEndereco());
		pessoaJson.setEnderecoInternet(this.pessoa.getEnderecoInternet());
		pessoaJson.setFone1(this.pessoa.getFone1());
		pessoaJson.setFone2(this.pessoa.getFone2());
		pessoaJson.setIdEMP(this.pessoa.getIdControleSistema()
				.getIdControleSistema());
		pessoaJson.setInscEstadual(this.pessoa.getInscEstadual());
		pessoaJson.setNomeFantasia(this.pessoa.getNomeFantasia());
		pessoaJson.setObservacoes(this.pessoa.getObservacoes());
		pessoaJson.setRazaoSocial(this.pessoa.getRazaoSocial());
		if (this.pessoa.getSiglaUf()!= null) {
			pessoaJson.setSiglaUf(this.pessoa.getSiglaUf().getSiglaUf());
		}
		pessoaJson.setSuframa(this.pessoa.getSuframa());
		if (this.pessoa.getTabelaPreco() != null) {
			pessoaJson.setTabelaPreco(this.pessoa.getTabelaPreco().getCodigo());
		}
		if(this.pessoa.getVendedorCliente()!=0){
			pessoaJson.setVendedorCliente(this.pessoa.getVendedorCliente());
		}	

		return pessoaJson;

	}

	public void buildAlertDialog() {
		// A new builder per alert keeps the title and message of an earlier alert from carrying
		// over.
		builderMessage = new AlertDialog.Builder(mContext);
		builderMessage.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					// The empty listener only adds the OK button; the dialog closes on that click
					// on its own.
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Cria dialog de mensagens utilizando lib
	// global
	// //////////////////////////////////////////////////////////////////////////////////
	private static class builderMessage {
		/**
		 * Title and message are static, so they are shared by all callers, and show displays
		 * whichever values were set last.
		 */
		private static String title;
		private static String message;

		public static void setTitle(String newTitle) {
			title = newTitle;
		}

		public static void setMessage(String newMessage) {
			message = newMessage;
		}

		/**
		 * Builds a light-themed MaterialDialog on the static context, with the platform's OK text
		 * as the positive button.
		 */
		public static void show() {
			new MaterialDialog.Builder(
					mContext).title(title).content(message)
					.theme(Theme.LIGHT).positiveText(android.R.string.ok)
					.show();
		}
	}
	
}
