/*
 * Downloads the sales (Venda) of the current company from the REST service, saves them in the
 * local SQLite tables, and then starts the sales-item sync. doInBackground first works out the
 * seller code with getCodVendedor, because the REST call needs it. It then maps each VendaJson to
 * a Venda, looking up related rows through the DAOs, and inserts or updates each record. It writes
 * an outcome token into resultado[1], which onPostExecute reads on the UI thread to pick an alert
 * or the next step. The static context and the progress dialog are shared with the dialogs and
 * passed on to SyncVendaItem.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.MarcaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.SituacaoProducaoDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.TipoVendaDao;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.dao.VendaDao;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.database.Venda;
import br.com.evvania.models.json.VendaJson;
import br.com.evvania.rest.VendaREST;
import br.com.evvania.tasks.TaskAtualizaDataSinc;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.sql.SQLException;
import java.util.List;

/**
 * Takes Context as its parameter type and returns a two-element String array: index 0 holds the
 * status code text and index 1 holds the response body or an outcome token.
 */
public class SyncVenda extends AsyncTask<Context, Void, String[]> {
	
	/**
	 * Static, so each new SyncVenda replaces the context used by every instance for DAO lookups
	 * and dialogs.
	 */
	private static Context mContext;
	
	private VendaDao daoVenda;
	/**
	 * Same array that VendaREST.getResposta returns; doInBackground overwrites index 1 with tokens
	 * such as "RESULT_OK" or "TimeOut", and onPostExecute reads this field.
	 */
	private String [] resultado;
	private String Servidor;
	private int CodUsuario;
	private String prefIdEmp;
	private List<VendaJson> ListVendaJson;
	private Pessoa pessoa = null;
	private CondicaoPagamentoDao daoCondPagto;
	private SituacaoProducaoDao daoSituacaoProd;
	private TipoVendaDao daoTipoVenda;
	private MarcaDao daoMarca;
	private TabelaPrecoDao daoTabelaPreco;
	private ControleSistemaDao daoControl;
	
	private AlertDialog.Builder builderMessage;
	private UsuarioDao daoUsuario;
	private List<Usuario> ListUsuario;
	private PessoaDao daoPessoa;
	/**
	 * Stays 0 unless getCodVendedor finds the seller's Pessoa; it is sent to the REST call as the
	 * seller filter.
	 */
	private int CodVendedor;
	
	/**
	 * Shared along the sync chain; here it is dismissed only on an error or an empty list,
	 * otherwise it is handed on to SyncVendaItem.
	 */
	private final MaterialDialog progressDialog;

	/**
	 * Only stores the settings; nothing is fetched until execute is called.
	 */
	public SyncVenda(Context context, String sERVIDOR, int codUsuario, String pREFIDEMP, MaterialDialog progress) {
		SyncVenda.mContext = context;
		this.Servidor = sERVIDOR;
		this.CodUsuario = codUsuario;
		this.prefIdEmp = pREFIDEMP;
		this.progressDialog = progress;
	}
	
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, relabelling the shared dialog for the VENDA
		// step.
		progressDialog.setTitle("Sincronizando dados, aguarde!");
		progressDialog.setContent("16/17 - sincronizando tabela VENDA");
	}

	
	@Override
	protected String[] doInBackground(Context... context) {
		
		
		//instanciando os DAO
		try {
			// If any getInstance throws, the error is only logged and that DAO stays null, so a
			// later use inside the 200 branch ends in the generic catch as RESULT_ERROR.
			daoVenda = VendaDao.getInstance(SyncVenda.mContext);
			daoUsuario = UsuarioDao.getInstance(SyncVenda.mContext);
			daoPessoa = PessoaDao.getInstance(SyncVenda.mContext);
			daoCondPagto = CondicaoPagamentoDao.getInstance(SyncVenda.mContext);
			daoSituacaoProd = SituacaoProducaoDao.getInstance(SyncVenda.mContext);
			daoTipoVenda = TipoVendaDao.getInstance(SyncVenda.mContext);
			daoMarca = MarcaDao.getInstance(SyncVenda.mContext);
			daoTabelaPreco = TabelaPrecoDao.getInstance(SyncVenda.mContext);
			daoControl = ControleSistemaDao.getInstance(SyncVenda.mContext);
			
		} catch (Exception e1) {
			
			e1.printStackTrace();
			Log.i("ApiInfo", "Erro ao instanciar dao");
		}
		
		
		// acessando a REST para obter a lista
		VendaREST vendaRest = new VendaREST();
		// Must run before getVendaJsons, because CodVendedor is one of its arguments.
		getCodVendedor();
		ListVendaJson = vendaRest.getVendaJsons(Servidor, CodUsuario, mContext, CodVendedor, prefIdEmp);
		resultado = vendaRest.getResposta();
		
		// A 200 status with body "[]" is an empty JSON array, reported as "ListaVazia" instead of
		// being processed.
		if(resultado[0].equals("200") && (resultado[1].equals("[]"))){
			
			resultado[1] = "ListaVazia";
			return resultado;
		}
		
		//respota do acesso
		else if((resultado[0].equals("404")) && (resultado[1].equalsIgnoreCase("EnderecoInvalido"))){
			
			resultado[1] = "EnderecoInvalido";
			return resultado;
			
		}
		else if((resultado[0].equals("404")) && (resultado[1].equalsIgnoreCase("connectTimeoutexception"))){
			
			resultado[1] = "TimeOut";
			return resultado;
			
		}
		else if((resultado[0].equals("404")) && (resultado[1].equalsIgnoreCase("IllegalArgumentException"))){
			
			resultado[1] = "IllegalArgumentException";
			return resultado;
			
		}
		else if((resultado[0].equals("200")) && (!resultado[1].equals("[]"))){
			
			try {
				
				// The bar is sized to the list, e.g. 25 sales give a maximum of 25, and each saved
				// record adds 1.
				progressDialog.setMaxProgress(ListVendaJson.size());
				
				// caso seja a primeira atualizacao
				if(daoVenda.getFirst() == null){
					
					for(VendaJson vendaJson : ListVendaJson){
						
						Venda venda = new Venda();
						
						venda.setNumero(vendaJson.getNumero());
						// Every related lookup is scoped by prefIdEmp, so the code from the JSON
						// is resolved inside the current company only.
						venda.setCliente(daoPessoa.getPessoaByCodigo(vendaJson.getCliente(), prefIdEmp));
						venda.setVendedor(daoPessoa.getPessoaByVendedor(vendaJson.getVendedor(), prefIdEmp));
						venda.setFormaPagamento(daoCondPagto.getCondicaoByCodigo(vendaJson.getFormaPagamento(), prefIdEmp));
						venda.setDataVenda(vendaJson.getDataVenda());
						venda.setSubTotal(vendaJson.getSubTotal());
						venda.setValorTotal(vendaJson.getValorTotal());
						venda.setValorTotalProdutos(vendaJson.getValorTotalProdutos());
						venda.setAcrescimosProdutos(vendaJson.getAcrescimosProdutos());
						venda.setDescontosProdutos(vendaJson.getDescontosProdutos());
						venda.setDescontosAdicional(vendaJson.getDescontosAdicional());
						venda.setQuantTotal(vendaJson.getQuantTotal());
						venda.setObs(vendaJson.getObs());
						venda.setSituacao(daoSituacaoProd.getSituacaoProducaoByCodigo(vendaJson.getSituacao(), prefIdEmp));
						venda.setDataEntrega(vendaJson.getDataEntrega());
						venda.setTipo(daoTipoVenda.getTipoVendaBySiglaTipo(vendaJson.getTipo(), prefIdEmp));
						venda.setMarca(daoMarca.getMarcaByCodigo(vendaJson.getMarca(), prefIdEmp));
						venda.setTabelaPreco(daoTabelaPreco.getTabelaPrecoByCodigo(vendaJson.getTabelaPreco(), prefIdEmp));
						venda.setDescontos(vendaJson.getDescontos());
						venda.setAcrescimos(vendaJson.getAcrescimos());
						venda.setValorTotalDesconto(vendaJson.getValorTotalDesconto());
						venda.setValorTotalAcrescimo(vendaJson.getValorTotalAcrescimo());
						venda.setAcrescimosVenda(vendaJson.getAcrescimosVenda());
						venda.setDescontosVenda(vendaJson.getDescontosVenda());
						venda.setOnline(vendaJson.getOnline());
						venda.setEmissaoNf(vendaJson.getEmissaoNf());
						// prefIdEmp must be numeric; a NumberFormatException here falls into the
						// generic catch and yields RESULT_ERROR.
						venda.setIdControleSistema(daoControl.getById(Integer.parseInt(prefIdEmp)));
						
						daoVenda.insert(venda);
						progressDialog.incrementProgress(1);
						
					}
					
					resultado[1] = "RESULT_OK";
					return resultado;
				}
				
				// caso nao seja a primeira atualizacao
				else{
					
					// Same mapping as the first-load loop, but each sale is checked against the
					// table before it is saved.
					for(VendaJson vendaJson : ListVendaJson){
						
						Venda venda = new Venda();
						
						venda.setNumero(vendaJson.getNumero());
						venda.setCliente(daoPessoa.getPessoaByCodigo(vendaJson.getCliente(), prefIdEmp));
						venda.setVendedor(daoPessoa.getPessoaByVendedor(vendaJson.getVendedor(), prefIdEmp));
						venda.setFormaPagamento(daoCondPagto.getCondicaoByCodigo(vendaJson.getFormaPagamento(), prefIdEmp));
						venda.setDataVenda(vendaJson.getDataVenda());
						venda.setSubTotal(vendaJson.getSubTotal());
						venda.setValorTotal(vendaJson.getValorTotal());
						venda.setValorTotalProdutos(vendaJson.getValorTotalProdutos());
						venda.setAcrescimosProdutos(vendaJson.getAcrescimosProdutos());
						venda.setDescontosProdutos(vendaJson.getDescontosProdutos());
						venda.setDescontosAdicional(vendaJson.getDescontosAdicional());
						venda.setQuantTotal(vendaJson.getQuantTotal());
						venda.setObs(vendaJson.getObs());
						venda.setSituacao(daoSituacaoProd.getSituacaoProducaoByCodigo(vendaJson.getSituacao(), prefIdEmp));
						venda.setDataEntrega(vendaJson.getDataEntrega());
						venda.setTipo(daoTipoVenda.getTipoVendaBySiglaTipo(vendaJson.getTipo(), prefIdEmp));
						venda.setMarca(daoMarca.getMarcaByCodigo(vendaJson.getMarca(), prefIdEmp));
						venda.setTabelaPreco(daoTabelaPreco.getTabelaPrecoByCodigo(vendaJson.getTabelaPreco(), prefIdEmp));
						venda.setDescontos(vendaJson.getDescontos());
						venda.setAcrescimos(vendaJson.getAcrescimos());
						venda.setValorTotalDesconto(vendaJson.getValorTotalDesconto());
						venda.setValorTotalAcrescimo(vendaJson.getValorTotalAcrescimo());
						venda.setAcrescimosVenda(vendaJson.getAcrescimosVenda());
						venda.setDescontosVenda(vendaJson.getDescontosVenda());
						venda.setOnline(vendaJson.getOnline());
						venda.setEmissaoNf(vendaJson.getEmissaoNf());
						venda.setIdControleSistema(daoControl.getById(Integer.parseInt(prefIdEmp)));
						
						// verifica se nota ja existe no DB
						Venda vendaByCodigo = daoVenda.getVendaByCodigo(venda.getNumero(), prefIdEmp);
						
						// nao existe nota, insere
						if(vendaByCodigo == null || (vendaByCodigo.getIdVenda() == 0)){
							
							daoVenda.insert(venda);
							progressDialog.incrementProgress(1);
							
						}else {// venda ja existe no DB, atualiza
							
							// Overwrites the stored row identified by its local id with the
							// freshly mapped values.
							daoVenda.VendaUpdateVenda(vendaByCodigo.getIdVenda(), venda, prefIdEmp);
							progressDialog.incrementProgress(1);
							
						}
						
					}
					
					resultado[1] = "RESULT_OK";
					return resultado;
					
				}
					
			} 
			catch (SQLiteConstraintException e1) {
				
				resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
				Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e1.getMessage());
				e1.printStackTrace();
				return resultado;
			}
			
			catch (Exception e) {
				
				e.printStackTrace();
				Log.i("Exception", "Exception:\n " + e.getMessage());
				resultado[1] = "RESULT_ERROR";
				return resultado;
				
			}
		}
		else{
			
			// Any other status is returned with its raw body, which onPostExecute shows under
			// "Erro inesperado".
			return resultado;
			
			}
		
	
	}//fim DoInBackground
	
	
	@Override
	protected void onPostExecute(String[] result) {
		
		if(!resultado[1].equals("RESULT_OK") && (!resultado[1].equalsIgnoreCase("ListaVazia"))){
			
			if(resultado[1].equals("RESULT_ERROR")){
				
				// Called before each message so that every alert starts from a new builder with
				// only an OK button.
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				builderMessage.setMessage("Erro ao preencher a tabela Venda. Informações não conferem.");
				builderMessage.show();
				progressDialog.dismiss();
				
			}
			else if(resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")){
				
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Vertex Informática.");
				builderMessage.show();
				progressDialog.dismiss();
				
			}
			else if(resultado[1].equals("RESULT_SQLEXCEPTION")){
				
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
				builderMessage.show();
				progressDialog.dismiss();
				
			}
			else if(resultado[1].equals("USER_INVALID")){
				
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				builderMessage.setMessage("código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
				builderMessage.show();
				progressDialog.dismiss();
				
			}
			else if(resultado[1].equals("ListaVazia")){
				
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				builderMessage.setMessage("código de usuário invalido, confira acessando o menu de configurações do aplicativo.");
				builderMessage.show();
				progressDialog.dismiss();
				
			}
			
			else if(resultado[1].equals("EnderecoInvalido")){
				
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				builderMessage.setMessage("Endereço de ip informado é inválido. Confira acessando o menu de configurações do aplicativo.");
				builderMessage.show();
				progressDialog.dismiss();
				
			}
			else if(resultado[1].equalsIgnoreCase("TimeOut")){
				
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				// Includes the configured server address so the user can see which address timed
				// out.
				builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o Endereço.");
				builderMessage.show();
				progressDialog.dismiss();
				
			}
			else if(resultado[1].equalsIgnoreCase("IllegalArgumentException")){
				
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				builderMessage.setMessage("impossível acessar o servidor informado, Endereço informado não \ufffd valido");
				builderMessage.show();
				progressDialog.dismiss();
				
			}else if(resultado[1].equalsIgnoreCase("ListIndexOfCodigoVendedor")){
				
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				builderMessage.setMessage("usuário importado não corresponde a um vendedor.");
				builderMessage.show();
				progressDialog.dismiss();
				
			}
			else{
				
				buildAlertDialog();
				builderMessage.setTitle("Atenção");
				// Fallback for tokens not matched above, such as the raw body of a non-200,
				// non-404 response.
				builderMessage.setMessage("Erro inesperado: " + resultado[1]);
				builderMessage.show();
				progressDialog.dismiss();
				}
			
		}
		
		else { // sem erros
			
			// An empty list ends the whole sync here: it shows the completion dialog, updates the
			// company's sync date and closes the progress dialog.
			if(resultado[1].equalsIgnoreCase("ListaVazia")){
				
				new MaterialDialog.Builder(mContext)
				.title("Sincronização completa")
				.content("Seu aplicativo esta pronto para uso")
				.theme(Theme.LIGHT)
				.positiveText(android.R.string.ok)
				.show();
				
				new TaskAtualizaDataSinc();
				// atualiza a dataSinc da empresa atual
	    		TaskAtualizaDataSinc.AtualizarDataSinc(mContext);
	    		progressDialog.dismiss();
				
			}else if (resultado[1].equals("RESULT_OK")){
				//inicia sync Venda_itens
				
				try {
					
					// Continues the chain with the same settings and the still-open progress
					// dialog; an exception while creating or starting the task is only printed.
					SyncVendaItem itens = new SyncVendaItem(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog);
					itens.execute(mContext);
					
				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				
			}else{
				
				return;
				
			}
			
		}
		
	}
	
/**
 * Reads the user of the current company, finds the Pessoa for that user's seller code, and stores
 * that Pessoa's codigo in CodVendedor; a SQLException is printed and leaves CodVendedor unchanged.
 */
public void getCodVendedor(){
		
		Pessoa pessoaDB = new Pessoa();
		Usuario usuario = new Usuario();
		
		try {
			
			UsuarioDao usuarioDao = UsuarioDao.getInstance(SyncVenda.mContext);
			
			//coleta o usuario da empresa atual
			usuario = usuarioDao.getUsuarioByIdEmp((Integer.parseInt(prefIdEmp)));
			// Without a user or seller CodVendedor keeps its value, as when the lookup throws.
			if (usuario == null || usuario.getVendedor() == null) return;
			//coleta o codigo do vendedor associado a esse usuario
			pessoaDB = PessoaDao.getInstance(SyncVenda.mContext).getPessoaByCodigo(usuario.getVendedor().getCodigo(), prefIdEmp);
			//seta a variavel com o codigo do vendedor atual
			if (pessoaDB != null) CodVendedor = pessoaDB.getCodigo(); 
			
		} catch (SQLException e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	
public void buildAlertDialog(){
		
		// A new builder each call, so no title or message carries over; the OK listener does
		// nothing because the dialog closes when its button is pressed.
		builderMessage = new AlertDialog.Builder(SyncVenda.mContext);
		
		builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// fecha automaticamente
			}
		});
		
	}

	private static class builderMessage{

		private static String title;
		private static String message;

		public static void setTitle(String t){

			title = t;

		}

		public static void setMessage(String m){

			message = m;

		}

		public static void show(){

			new MaterialDialog.Builder(mContext)
			.title(title)
			.content(message)
			.theme(Theme.LIGHT)
			.positiveText(android.R.string.ok)
			.show();

		}

	}
	
}// fim public class
