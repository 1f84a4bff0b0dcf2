/*
 * An activity that lists a customer's sales history, fetched from a remote API, with a search box
 * in the toolbar. onCreate reads the customer code from the intent, builds the Retrofit service,
 * loads preferences and requests the unfiltered list. GetResultPesquisa finds the current user
 * from the company id stored in preferences to get the seller code, then queues the call. The
 * callback hides the progress bar, shows a snackbar when the result is empty or fails, and
 * replaces the adapter. Submitting a search queries with the text, and clearing the box after a
 * search reloads the full list.
 */
package br.com.evvania.view;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.R;
import br.com.evvania.adapters.ActConsultaHistoricoClienteAdapter;
import br.com.evvania.api.ApiClient;
import br.com.evvania.api.ApiInterface;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.apiResponse.HistoricoCliente;
import br.com.evvania.models.database.Usuario;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import java.sql.SQLException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActConsultaHistoricoCliente extends AppCompatActivity {

    /**
     * Set by GetPrerences. It must be set before GetResultPesquisa reads the company id from it.
     */
    private SharedPreferences mSharedPreferences;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private ActConsultaHistoricoClienteAdapter adapter;
    private List<HistoricoCliente> mListHistoricoProdutosVendidos;
    private ApiInterface apiService;
    private SearchView searchView;
    /**
     * Records whether a search has been submitted, so that clearing the box reloads the list only
     * after a search.
     */
    private Boolean Pesquisado;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    private ApiClient apiClient;
    private int codCliente;
    /**
     * Intent extra key that carries the customer code.
     */
    private String CODIGO_PESSOA = "CODIGO_PESSOA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_consulta_historico_vendas_cliente);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(br.com.evvania.financemobile.R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // codCliente stays 0 when the intent has no extras.
            codCliente = extras.getInt(CODIGO_PESSOA);
        }

        apiClient = new ApiClient(this);
        apiService = apiClient.getClient(10000L).create(ApiInterface.class);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerLayoutManager);

        // Must run before GetResultPesquisa, which reads mSharedPreferences.
        GetPrerences();
        GetResultPesquisa("");

        Pesquisado = false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home/up button is handled here; it acts as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_pesquisa, menu);

        final MenuItem itemSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);

        searchView.setQueryHint("Código, descrição, referência");
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String texto) {

                // Fires only when the box becomes empty after a submitted search. Returning false
                // keeps SearchView's default handling.
                if (texto.equalsIgnoreCase("") && Pesquisado) {
                    GetResultPesquisa("");
                }

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String texto) {

                // An empty string means no filter, as in the first load from onCreate.
                Pesquisado = true;
                GetResultPesquisa(texto);

                return false;
            }
        });

        return true;
    }

    private void GetPrerences() {

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActConsultaHistoricoCliente.this);

    }

    private void GetResultPesquisa(String pesquisa) {

        // The progress bar shows and the list is hidden until a callback runs.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        Usuario usuario = new Usuario();

        try {
            // The current company id is stored as a string preference and parsed to an int to find
            // the user.
            usuario = UsuarioDao.getInstance(this).getUsuarioByIdEmp(Integer.parseInt(mSharedPreferences.getString("pref_key_EMPRESA_ATUAL_id", "")));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The request sends the customer code, the user's seller code and the search text.
        Call<List<HistoricoCliente>> call = apiService.getHistoricoVendasCliente(codCliente, usuario.getVendedor().getCodigo(), pesquisa);
        call.enqueue(new Callback<List<HistoricoCliente>>() {

            @Override
            public void onResponse(Call<List<HistoricoCliente>> call, Response<List<HistoricoCliente>> response) {

                progressBar.setVisibility(View.GONE);

                // isSuccessful reflects the HTTP status. A non-2xx reply lands in the else branch,
                // with its message shown in the details dialog.
                if (response.isSuccessful()) {
                    mListHistoricoProdutosVendidos = response.body();
                    if (mListHistoricoProdutosVendidos.size() > 0) {
                    } else {

                        Snackbar.make(coordinatorLayout, "Nenhum produto localizado", Snackbar.LENGTH_LONG)
                                .setAction("OK", null).show();

                        if (mListHistoricoProdutosVendidos != null) {
                            mListHistoricoProdutosVendidos.clear();
                        }
                    }
                } else {

                    Snackbar.make(coordinatorLayout, "Erro ao buscar lista de produtos", Snackbar.LENGTH_LONG)

                            .setAction("DETALHES", view -> new MaterialDialog.Builder(ActConsultaHistoricoCliente.this)
                                    .title("Erro")
                                    .content(response.message())
                                    .positiveText("OK")
                                    .show()).show();

                    if (mListHistoricoProdutosVendidos != null) {
                        mListHistoricoProdutosVendidos.clear();
                    }

                }

                // Reached on both success and error. On error the previous list, if any, was
                // cleared above, so the new adapter shows no stale rows.
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built for each response instead of updating the existing one.
                adapter = new ActConsultaHistoricoClienteAdapter(ActConsultaHistoricoCliente.this, mListHistoricoProdutosVendidos);
                recyclerView.setAdapter(adapter);


            }

            @Override
            public void onFailure(Call<List<HistoricoCliente>> call, Throwable t) {

                // On a network failure the list stays hidden and keeps its old adapter. Only the
                // progress bar is cleared, and the error is offered through the snackbar action.
                progressBar.setVisibility(View.GONE);

                Snackbar.make(coordinatorLayout, "Erro ao buscar lista de produtos", Snackbar.LENGTH_LONG)

                        .setAction("DETALHES", view -> new MaterialDialog.Builder(ActConsultaHistoricoCliente.this)
                                .title("Erro")
                                .content(t.getMessage())
                                .positiveText("OK")
                                .show()).show();
            }
        });
    }

}
