/*
 * Downloads the company's clients for a user from the server and mirrors them into the local
 * Pessoa table as one step of a chained sync. onPreExecute labels the shared progress dialog.
 * doInBackground calls PessoaREST, maps each PessoaJson to a Pessoa by resolving UF, city, payment
 * condition, price table and company records through the DAOs, and stores a status code in
 * resultado[1]. onPostExecute reads that code: on RESULT_OK or RESULT_PESSOA_TAB_PRECO_NULL it
 * starts SyncUsuario with the same server, user, company and dialog, and on any other code it
 * shows an alert and dismisses the dialog. The context is kept in a static field shared by every
 * instance and by the nested helper class.
 */
package br.com.evvania.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The Context passed to execute is not read; doInBackground uses the static mContext set by the
 * constructor. The String[] result is the REST response array: element 0 is the HTTP status, and
 * element 1 holds a status code or payload text that this task overwrites.
 */
public class SyncPessoa extends AsyncTask<Context, Void, String[]> {

    //ATRIBUTOS
    private static Context mContext;
    /**
     * Rebuilt by buildAlertDialog before every alert, so each message gets a fresh builder with
     * its own OK button.
     */
    private AlertDialog.Builder builderMessage;
    /**
     * Passed in by the caller and handed on to SyncUsuario, so one dialog carries progress across
     * the whole chain.
     */
    private final MaterialDialog progressDialog;
    private List<PessoaJson> listJson;
    /**
     * Collects "codigo : RAZAO SOCIAL" labels of clients whose price table code is 0. Any entry
     * turns the result into RESULT_PESSOA_TAB_PRECO_NULL, which onPostExecute still treats as
     * success.
     */
    private List<String> listPessoaTabelaPrecoNull;
    /**
     * Comma-separated codes of every received client, used to delete local clients that are absent
     * from the server list.
     */
    private String codigosListJson;
    /**
     * Same array as returned by PessoaREST.getResposta. doInBackground overwrites element 1, and
     * onPostExecute reads this field rather than its parameter, which holds the same array.
     */
    private String[] resultado;
    private String Servidor;
    private int CodUsuario;
    /**
     * Company id as text. It is passed to every DAO lookup and parsed with Integer.parseInt for
     * the ControleSistema record, so a non-numeric value makes the 200 branch end in RESULT_ERROR.
     */
    private String prefIdEmp;

    //FIM ATRIBUTOS
    public SyncPessoa(Context context, String server, int CodUser, String idEmp, MaterialDialog progress) {
        // This is a static assignment, so a newer instance replaces the context seen by all
        // existing ones.
        mContext = context;
        this.Servidor = server;
        this.CodUsuario = CodUser;
        this.prefIdEmp = idEmp;
        this.progressDialog = progress;
    }


    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; the counter is reset because the dialog is
        // reused from the previous sync step.
        progressDialog.setProgress(0);
        progressDialog.setTitle("Sincronizando dados, aguarde!");
        progressDialog.setContent("11/17 - sincronizando tabela PESSOA");
    }

    @Override
    protected String[] doInBackground(Context... params) {
        // getResposta and getResultado are read after getPessoaJson, since they report what that
        // call produced. Element 1 of getResultado is the sync flag: "1" enables deleting local
        // clients that are not in the list.
        PessoaREST pessoaREST = new PessoaREST();
        listJson = pessoaREST.getPessoaJson(Servidor, CodUsuario, mContext, prefIdEmp);
        resultado = pessoaREST.getResposta();
        String[] resultadoArquivoSincronizado = pessoaREST.getResultado();
        // An empty list counts as "ListaVazia" only when the sync flag is not "1". With "[]" and
        // flag "1", the 200 branch below deletes every local client of the company.
        if (resultado[0].equals("200") && resultado[1].equals("[]") && !resultadoArquivoSincronizado[1].equalsIgnoreCase("1")) {
            resultado[1] = "ListaVazia";
            return resultado;
        }
        // Error responses are mapped to the codes that onPostExecute matches;
        // connectTimeoutexception is matched case-insensitively and renamed TimeOut.
        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("SocketTimeoutException")) {
            resultado[1] = "SocketTimeoutException";
            return resultado;
        }
        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("connectTimeoutexception")) {
            resultado[1] = "TimeOut";
            return resultado;
        }
        if (resultado[0].equals("404") && resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
            resultado[1] = "IllegalArgumentException";
            return resultado;
        }
        // Any other status falls through to the final return with resultado[1] untouched, so
        // server texts such as USER_INVALID reach onPostExecute as they came.
        if (resultado[0].equals("200")) {
            try {
                // The dialog counts one step per received client, and each insert or update adds
                // 1.
                this.progressDialog.setMaxProgress(listJson.size());
                ControleSistemaDao controleSistemaDao = ControleSistemaDao.getInstance(mContext);
                CidadeDao cidadeDao = CidadeDao.getInstance(mContext);
                CondicaoPagamentoDao condicaoPagamentoDao = CondicaoPagamentoDao.getInstance(mContext);
                UFDao mufDao = UFDao.getInstance(mContext);
                PessoaDao pessoaDao = PessoaDao.getInstance(mContext);
                TabelaPrecoDao tabelaPrecoDao = TabelaPrecoDao.getInstance(mContext);
                listPessoaTabelaPrecoNull = new ArrayList<String>();
                // An empty local table is treated as the first sync, and every record is inserted
                // without a lookup by code. Otherwise, and also when the received list is empty,
                // each record is updated or inserted and stale rows may be deleted.
                if (pessoaDao.getFirst() == null && listJson.size() > 0) {
                    // Clients with price table code 0 are gathered in a separate pass before
                    // inserting; for example, code 42 named "Loja Sol" is listed as "42 : LOJA
                    // SOL".
                    for (PessoaJson m : listJson) {
                        if (m.getTabelaPreco() == 0) {
                            listPessoaTabelaPrecoNull.add(m.getCodigo() + " : " + m.getRazaoSocial().toString().toUpperCase());

                        }
                    }
                    for (PessoaJson m : listJson) {
                        Pessoa x = new Pessoa();
                        x.setBairro(m.getBairro());
                        x.setCep(m.getCep());
                        x.setCgc(m.getCgc());
                        // UF is resolved first because the city lookup needs its id; a missing UF
                        // or an empty city name leaves the city unset.
                        x.setSiglaUf(mufDao.getUFSigla(m.getSiglaUf(), prefIdEmp));
                        if (m.getCidade() != null && !m.getCidade().equalsIgnoreCase("") && x.getSiglaUf() != null) {
                            x.setCidade(cidadeDao.getCidadeByWithNomeAndUf(m.getCidade(), x.getSiglaUf().getIdUf(), prefIdEmp));
                        }
                        x.setCodigo(m.getCodigo());
                        x.setBloqueado(m.getBloqueado());
                        x.setCondicaoPagamento(condicaoPagamentoDao.getCondicaoByCodigo(m.getCodigoPagto(), prefIdEmp));
                        if (m.getEndereco() != null) {
                            // Endereco, e-mail, trade name and notes may come null; each is then left
                            // at its default. A null RAZAO_SOCIAL throws, and the outer catch turns
                            // it into RESULT_ERROR.
                            x.setEndereco(m.getEndereco().replace("'", " "));
                        }
                        if (m.getEnderecoInternet() != null)
                            x.setEnderecoInternet(m.getEnderecoInternet().replace("'", " "));
                        x.setFone1(m.getFone1());
                        x.setFone2(m.getFone2());
                        // Looked up again for each client, always with the same company id.
                        x.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                        x.setInscEstadual(m.getInscEstadual());
                        if (m.getNomeFantasia() != null)
                            x.setNomeFantasia(m.getNomeFantasia().replace("'", " "));
                        if (m.getObservacoes() != null)
                            x.setObservacoes(m.getObservacoes().replace("'", " "));
                        x.setRazaoSocial(m.getRazaoSocial().replace("'", " "));
                        x.setSuframa(m.getSuframa());
                        // A code of 0 is still passed to the lookup; such clients are also listed
                        // in listPessoaTabelaPrecoNull.
                        x.setTabelaPreco(tabelaPrecoDao.getTabelaPrecoByCodigo(m.getTabelaPreco(), prefIdEmp));
                        x.setVendedorCliente(m.getVendedorCliente());
                        x.setNomeVendedor(m.getNomeVendedor());
                        x.setFiltrarProdutosTabelaPreco(m.getFiltrarProdutosTabelaPreco());
                        // An insert that breaks a database constraint raises
                        // SQLiteConstraintException, which is caught below as
                        // RESULT_CONTRAINT_EXCEPTION and stops the loop at that record.
                        pessoaDao.insert(x);
                        this.progressDialog.incrementProgress(1);
                    }
                    // When labels were collected, execution falls through to the final return;
                    // both codes lead onPostExecute to start SyncUsuario.
                    if (listPessoaTabelaPrecoNull.size() == 0) {
                        resultado[1] = "RESULT_OK";
                        return resultado;
                    } else {
                        resultado[1] = "RESULT_PESSOA_TAB_PRECO_NULL";
                    }

                } else {
                    // Reset on each run; it stays empty when the received list is empty.
                    codigosListJson = "";
                    if (listJson.size() > 0) {
                        for (PessoaJson m : listJson) {
                            Pessoa x = new Pessoa();
                            x.setBairro(m.getBairro());
                            x.setCep(m.getCep());
                            x.setCgc(m.getCgc());
                            x.setSiglaUf(mufDao.getUFSigla(m.getSiglaUf(), prefIdEmp));
                            if (m.getCidade() != null && !m.getCidade().equalsIgnoreCase("") && x.getSiglaUf() != null) {
                                x.setCidade(cidadeDao.getCidadeByWithNomeAndUf(m.getCidade(), x.getSiglaUf().getIdUf(), prefIdEmp));
                            }
                            x.setCodigo(m.getCodigo());
                            x.setBloqueado(m.getBloqueado());
                            x.setCondicaoPagamento(condicaoPagamentoDao.getCondicaoByCodigo(m.getCodigoPagto(), prefIdEmp));
                            if (m.getEndereco() != null) {
                                x.setEndereco(m.getEndereco().replace("'", " "));
                            }
                            if (m.getEnderecoInternet() != null)
                                x.setEnderecoInternet(m.getEnderecoInternet().replace("'", " "));
                            x.setFone1(m.getFone1());
                            x.setFone2(m.getFone2());
                            x.setIdControleSistema(controleSistemaDao.getById(Integer.parseInt(prefIdEmp)));
                            x.setInscEstadual(m.getInscEstadual());
                            if (m.getNomeFantasia() != null)
                                x.setNomeFantasia(m.getNomeFantasia().replace("'", " "));
                            if (m.getObservacoes() != null)
                                x.setObservacoes(m.getObservacoes().replace("'", " "));
                            x.setRazaoSocial(m.getRazaoSocial().replace("'", " "));
                            x.setSuframa(m.getSuframa());
                            x.setTabelaPreco(tabelaPrecoDao.getTabelaPrecoByCodigo(m.getTabelaPreco(), prefIdEmp));
                            x.setVendedorCliente(m.getVendedorCliente());
                            x.setNomeVendedor(m.getNomeVendedor());
                            x.setFiltrarProdutosTabelaPreco(m.getFiltrarProdutosTabelaPreco());
                            // Existing rows are found by client code within the company; an id of
                            // 0 is handled as if no row existed.
                            Pessoa oPessoa = pessoaDao.getPessoaByCodigo(x.getCodigo(), prefIdEmp);
                            // Codes are appended with a trailing comma, so codes 5 and 12 give
                            // "5,12,".
                            codigosListJson += Integer.toString(m.getCodigo()) + ",";
                            if (m.getTabelaPreco() == 0) {
                                listPessoaTabelaPrecoNull.add(m.getCodigo() + " : " + m.getRazaoSocial().toString().toUpperCase());
                            }
                            if (oPessoa == null || oPessoa.getIdPessoa() == 0) {
                                pessoaDao.insert(x);
                                this.progressDialog.incrementProgress(1);
                            } else {
                                pessoaDao.PessoaUpdate(oPessoa.getIdPessoa(), x, prefIdEmp);
                                this.progressDialog.incrementProgress(1);
                            }
                        }
                    }
                    // Drops the last comma, so "5,12," becomes "5,12"; an empty string is left as
                    // it is.
                    if (codigosListJson.length() > 1) {
                        codigosListJson = codigosListJson.substring(0, (codigosListJson.length() - 1));
                    }
                    // Deletion runs after all upserts, so the list holds every received code; it
                    // needs the sync flag "1".
                    if (resultadoArquivoSincronizado[1].equalsIgnoreCase("1")) {
                        pessoaDao.PessoaDeleteNotInCodigo(codigosListJson, prefIdEmp);
                    }
                    if (listPessoaTabelaPrecoNull.size() == 0) {
                        resultado[1] = "RESULT_OK";
                        return resultado;
                    } else {
                        resultado[1] = "RESULT_PESSOA_TAB_PRECO_NULL";
                    }
                }
            } catch (SQLiteConstraintException e) {
                resultado[1] = "RESULT_CONTRAINT_EXCEPTION";
                Log.i("Exception", "RESULT_CONTRAINT_EXCEPTION:\n " + e.getMessage());
                e.printStackTrace();
                return resultado;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Exception:\n " + e.getMessage());
                resultado[1] = "RESULT_ERROR";
                return resultado;
            }
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(String[] resultado) {
        // Runs on the UI thread. RESULT_OK and RESULT_PESSOA_TAB_PRECO_NULL both continue the
        // chain, and the collected clients without a price table are not shown here.
        if (!this.resultado[1].equals("RESULT_OK") && !this.resultado[1].equalsIgnoreCase("RESULT_PESSOA_TAB_PRECO_NULL")) {
            // Each error code gets its own message, followed in every branch by the same three
            // steps: build the alert, show it, then dismiss the progress dialog.
            if (this.resultado[1].equalsIgnoreCase("ListaVazia") || this.resultado[1].equalsIgnoreCase("[]")) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Não foi encontrado nenhum cliente vinculado ao representante.");
                builderMessage.show();
                progressDialog.dismiss();
            } else if (this.resultado[1].equalsIgnoreCase("CNPJOUCPFINVALIDOS")) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("CPF ou CNPJ devem ser informados obrigatoriamente no cadastro do usuário no SIDI.");
                builderMessage.show();
                progressDialog.dismiss();
            } else if (this.resultado[1].equals("RESULT_ERROR")) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao preencher a tabela usuário. Informações não conferem.");
                builderMessage.show();
                progressDialog.dismiss();
            } else if (this.resultado[1].equals("RESULT_CONTRAINT_EXCEPTION")) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Tabela Pessoas ja contem valores inseridos, entre em contato com Exemplo Software.");
                builderMessage.show();
                progressDialog.dismiss();
            } else if (this.resultado[1].equals("RESULT_SQLEXCEPTION")) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro ao fazer inserção no banco de dados. Inconsistencia nos dados informado na empresa.");
                builderMessage.show();
                progressDialog.dismiss();
            } else if (this.resultado[1].equals("USER_INVALID")) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("código de usuário não \ufffd respondente a um vendedor. Entre em contato com sua empresa.");
                builderMessage.show();
                progressDialog.dismiss();
            } else if (this.resultado[1].equals("SocketTimeoutException")) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("não foi possivel encontrar o servidor informado. Confira o Endereço informado acessando o menu de configurações do aplicativo ou entre em contato com sua empresa.");
                builderMessage.show();
                progressDialog.dismiss();
            } else if (this.resultado[1].equalsIgnoreCase("TimeOut")) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("impossível acessar o servidor informado " + Servidor + ". verifique o Endereço.");
                builderMessage.show();
                progressDialog.dismiss();
            } else if (this.resultado[1].equalsIgnoreCase("IllegalArgumentException")) {
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("não foi possivel acessar o servidor com o Endereço informado.");
                builderMessage.show();
                progressDialog.dismiss();
            } else {
                // Unknown codes are shown raw, so any server text ends up in the message.
                buildAlertDialog();
                builderMessage.setTitle("Atenção");
                builderMessage.setMessage("Erro inesperado: " + this.resultado[1]);
                builderMessage.show();
                progressDialog.dismiss();
            }
        } else {
            try {
                // The next step starts only after this one reported success; an exception while
                // starting it is printed and no alert is shown.
                SyncUsuario syncUsuario = new SyncUsuario(mContext, Servidor, CodUsuario, prefIdEmp, progressDialog);
                syncUsuario.execute(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates a fresh builder each time; the OK button only closes the dialog, because its
     * listener does nothing.
     */
    public void buildAlertDialog() {
        builderMessage = new AlertDialog.Builder(mContext);
        builderMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Static helper that keeps a title and a message in static fields and shows them as a light
     * MaterialDialog with an OK button, using the shared mContext.
     */
    private static class builderMessage {
        /**
         * Shared by all callers, so show uses whatever values were set last.
         */
        private static String title, message;

        public static void setTitle(String title2) {
            title = title2;
        }

        public static void setMessage(String message2) {
            message = message2;
        }

        /**
         * setTitle and setMessage must be called first; otherwise the previous values are shown.
         */
        public static void show() {
            new MaterialDialog.Builder(mContext)
                    .title(title)
                    .content(message)
                    .theme(Theme.LIGHT)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }
}
