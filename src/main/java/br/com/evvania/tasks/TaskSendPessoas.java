/*
 * Uploads customer records that were created on the device and not yet assigned a code by the
 * server, then shows the outcome to the user. onPreExecute gets the DAO singletons and shows a
 * progress dialog that cannot be cancelled. doInBackground loads the current company's records,
 * turns each uncoded one into a PessoaJson through getJsonPessoa, posts it with PessoaREST and
 * saves the returned code locally. Every step writes to the shared two-slot resultado array, and
 * onPostExecute reads that array to pick the dialog.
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

import br.com.evvania.dao.CidadeDao;
import br.com.evvania.dao.CondicaoPagamentoDao;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.dao.PessoaDao;
import br.com.evvania.dao.TabelaPrecoDao;
import br.com.evvania.dao.UFDao;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.json.PessoaJson;
import br.com.evvania.rest.PessoaREST;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskSendPessoas extends
		AsyncTask<Context, Void, String[]> {

    /**
     * The DAO fields are filled in onPreExecute; of these, doInBackground uses only daoPessoa.
     */
    CidadeDao daoCidade;

    ControleSistemaDao daoControleSistema;

    UFDao daoUf;

    TabelaPrecoDao daoTabelaPreco;

    CondicaoPagamentoDao daoCondPagto;

    PessoaDao daoPessoa;
    private ProgressDialog dialog;
	private Context Context;
	/**
	 * Slot 0 holds the response status text and slot 1 holds the response text or an outcome tag.
	 * onPostExecute reads this field rather than its parameter, so both must stay the same array.
	 */
	private String resultado[]= new String[2];
	/**
	 * Set by getJsonPessoa to the record it last converted; the code update in doInBackground
	 * reads it to get the local id.
	 */
	private Pessoa pessoa;
	private int CodUsuario;
	private String CgcRepresentante; 
	private String Servidor;
	private List<Pessoa> ListPessoaInsert;
	private List<PessoaJson> ListJson;
	private PessoaJson pessoaJson;
	private SharedPreferences pref;
	private String prefIdEmp;
	/**
	 * The context must be an Activity, because onPostExecute casts it to Activity to finish the
	 * screen after a successful upload.
	 */
	public TaskSendPessoas(Context context, String servidor, int codUsuario){
		this.Context = context;
		this.Servidor = servidor;
		this.CodUsuario = codUsuario;
	}
	private AlertDialog.Builder builderMessage;
	

	@Override
	protected void onPreExecute() {
        try {
            daoPessoa = PessoaDao.getInstance(Context);
            daoUf = UFDao.getInstance(Context);
            daoCidade = CidadeDao.getInstance(Context);
            daoTabelaPreco = TabelaPrecoDao.getInstance(Context);
            daoCondPagto = CondicaoPagamentoDao.getInstance(Context);
            daoControleSistema = ControleSistemaDao.getInstance(Context);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        dialog = new ProgressDialog(Context);
		dialog.setTitle("Sincronizando... Aguarde!");
		dialog.setMessage("Enviando clientes cadastrados\n");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected String[] doInBackground(Context... params) {
		// A missing preference key reads as an empty string.
		pref = PreferenceManager.getDefaultSharedPreferences(Context);
		PessoaREST pessoaREST = new PessoaREST();

        prefIdEmp = pref.getString("pref_key_EMPRESA_ATUAL_id","");
        CgcRepresentante = pref.getString("pref_key_CGC_REPRESENTANTE", "");
		ListPessoaInsert = new ArrayList<Pessoa>();
		ListPessoaInsert = daoPessoa.getPessoasToSend(prefIdEmp);
		if (ListPessoaInsert.size() > 0) {
			for (int i = 0; i < ListPessoaInsert.size(); i++) {
				// The maximum is the count of all fetched records, but progress grows only for
				// uploaded ones; with 5 records of which 3 have codigo 0 and all succeed, the bar
				// ends at 3 of 5.
				dialog.setMax(ListPessoaInsert.size());
				// A codigo of 0 marks a record the server has not coded yet; records with any
				// other codigo are skipped.
				if (ListPessoaInsert.get(i).getCodigo()== 0) {
					pessoaJson = new PessoaJson();
					// getJsonPessoa fills the pessoaJson field in place, so the new instance above
					// must be assigned first; the call also sets this.pessoa, which the update at
					// the end of the loop uses.
					pessoaJson = getJsonPessoa(ListPessoaInsert.get(i));
					try {
						// Any exception stops the loop with a TimeOut tag; records sent earlier in
						// the loop keep the codes already stored for them.
						resultado = pessoaREST.PostListPessoas(pessoaJson, Servidor);
					} catch (Exception e) {
						e.printStackTrace();
						resultado[1] = "TimeOut";
						return resultado;
					}
					
					// The -101 text ends the upload at once with the array unchanged, so
					// onPostExecute shows its generic message for it.
					if (resultado[1].equalsIgnoreCase("Erro: -101")) {
						return resultado;
					} else if (resultado[0].equalsIgnoreCase("0")) {
						// Status "0" is the post's own failure (server unreachable or timeout), whose
						// text is no codigo.
						resultado[1] = "TimeOut";
						return resultado;
					} else if (resultado[1].equalsIgnoreCase("Erro: -201")) {
						if (resultado[0].equalsIgnoreCase("200")) {
							resultado[1] = "Erro: -201";
						} else {
							resultado[1] = "Result_error";
						}
					} else {
						// The response text is parsed as the record's new codigo and stored
						// against its local id, so the next run skips it at the codigo check. This
						// happens before the status is checked.
						daoPessoa.updateCodigo(pessoa.getIdPessoa(), Integer.parseInt(resultado[1]));
				
						if (resultado[0].equalsIgnoreCase("200")) {
							dialog.incrementProgressBy(1); 
							resultado[1] = "RESULT_OK";
						} else {
							resultado[1] = "Result_error";
						}
					}
				}
			}
			// Only the outcome of the last uploaded record is returned; if A uploads fine and a
			// later B ends in Result_error, the result is Result_error, while a trailing record
			// that already has a codigo leaves A's RESULT_OK in place.
			return resultado;
		
		} else {
			resultado[1] = "ListaVazia";
			return resultado;
		}
	}

    @Override
    protected void onPostExecute(String[] s) {
        // Tags are compared case-sensitively except TimeOut and IllegalArgumentException; any tag
        // with no matching branch gets the generic unexpected-error message.
        if (resultado[1].equals("RESULT_OK")){
            dialog.setMessage("Sincronizado!");
            dialog.dismiss();
            ((Activity) Context).finish();
        } else if (resultado[1].equals("ListaVazia")){
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Cadastro de clientes está sincronizado!");
            builderMessage.show();
            dialog.dismiss();
        } else if (resultado[1].equals("RESULT_ERROR")){
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
            builderMessage.show();
            dialog.dismiss();
        } else if (resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");
            builderMessage.show();
            dialog.dismiss();
        } else if (resultado[1].equals("RESULT_SQLEXCEPTION")){
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
            builderMessage.show();
            dialog.dismiss();
        } else if (resultado[1].equals("USER_INVALID ")){
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("código de usuário não \ufffd correspondente a um vendedor. Entre em contato com sua empresa.");
            builderMessage.show();
            dialog.dismiss();
        } else if (resultado[1].equals("SocketTimeoutException")){
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
            builderMessage.show();
            dialog.dismiss();
        } else if (resultado[1].equalsIgnoreCase("TimeOut")){
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o Endereço.");
            builderMessage.show();
            dialog.dismiss();
        } else if (resultado[1].equalsIgnoreCase("IllegalArgumentException")){
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado.");
            builderMessage.show();
            dialog.dismiss();
        } else {
            buildAlertDialog();
            builderMessage.setTitle("Atenção");
            builderMessage.setMessage("Erro não esperado.");
            builderMessage.show();
            dialog.dismiss();
        }
    }
	
	
	/**
	 * Copies the record's fields into the existing pessoaJson field rather than a new object. City
	 * and company control must be non-null, since both are dereferenced without a check, while
	 * payment condition, state and price table are copied only when present.
	 */
	public PessoaJson getJsonPessoa(Pessoa pessoa){
		this.pessoa =pessoa;
		
		this.CgcRepresentante = PreferenceManager.getDefaultSharedPreferences(Context).getString("pref_key_CGC_REPRESENTANTE", "");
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
		pessoaJson.setIdEMP(this.pessoa.getIdControleSistema().getIdControleSistema());
		pessoaJson.setInscEstadual(this.pessoa.getInscEstadual());
		pessoaJson.setNomeFantasia(this.pessoa.getNomeFantasia());
		pessoaJson.setObservacoes(this.pessoa.getObservacoes());
		pessoaJson.setRazaoSocial(this.pessoa.getRazaoSocial());
		if (this.pessoa.getSiglaUf() != null ) {
			pessoaJson.setSiglaUf(this.pessoa.getSiglaUf().getSiglaUf());
		}
		pessoaJson.setSuframa(this.pessoa.getSuframa());
		if (this.pessoa.getTabelaPreco() != null) {
			pessoaJson.setTabelaPreco(this.pessoa.getTabelaPreco().getCodigo());
		}
		// A seller of 0 means none, so the JSON seller field is left unset.
		if (this.pessoa.getVendedorCliente() != 0) {
			pessoaJson.setVendedorCliente(this.pessoa.getVendedorCliente());
		}
		return pessoaJson;
	}
	

    /**
     * Builds a fresh builder with an empty title and message and an OK button whose handler does
     * nothing. Callers then set the real title and message and call show.
     */
    public void buildAlertDialog(){
        builderMessage = new AlertDialog.Builder(Context);
        builderMessage.setCancelable(false)
                .setTitle("")
                .setMessage("")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
    }
	
}
