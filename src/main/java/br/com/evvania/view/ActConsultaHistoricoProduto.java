/*
 * Shows a product's sales history, fetched from a remote API, as a list with a search box.
 * onCreate reads the product code from the launching intent, builds the Retrofit service once and
 * loads the unfiltered list at once. The options menu's SearchView then sends the same request
 * again with the typed text. GetResultPesquisa is the only path to the network: it swaps the
 * spinner for the list, and its callback installs a new adapter on each response. The Pesquisado
 * flag, shared by onCreate and the search listener, records whether a filtered search has been
 * submitted.
 */
package br.com.evvania.view;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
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
import br.com.evvania.adapters.ActConsultaHistoricoProdutosAdapter;
import br.com.evvania.api.ApiClient;
import br.com.evvania.api.ApiInterface;
import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.apiResponse.HistoricoProduto;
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
import retrofit2.Retrofit;

public class ActConsultaHistoricoProduto extends AppCompatActivity {
    /**
     * True once the user has submitted a query, so clearing the search box reloads the full list
     * only after a filtered search. It is null until onCreate sets it to false.
     */
    private Boolean Pesquisado;
    private ApiInterface apiService;
    private ApiClient apiClient;
    /**
     * Product code from the "COD_PRODUTO" extra; it stays 0 when the activity starts without
     * extras.
     */
    private int codProduto;
    private ActConsultaHistoricoProdutosAdapter adapter;
    private SearchView searchView;
    /**
     * List from the last successful response, handed to each new adapter; empty or failed
     * responses clear it.
     */
    private List<HistoricoProduto> mListHistoricoProduto;
    /**
     * These fields are filled by ButterKnife.bind through ActConsultaHistoricoProduto_ViewBinding
     * and are null before that call.
     */
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    public ActConsultaHistoricoProduto() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_consulta_historico_vendas_produto);

        // Must follow setContentView so the bound ids exist in the inflated layout;
        // GetResultPesquisa below touches progressBar and recyclerView right away.
        ButterKnife.bind(this);

        // The toolbar id comes from br.com.evvania.financemobile.R, not br.com.evvania.R like the
        // other views here.
        Toolbar toolbar = findViewById(br.com.evvania.financemobile.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent.
            codProduto = bundle.getInt("COD_PRODUTO");
        }
        this.apiClient = new ApiClient(this);
        Retrofit retrofit = apiClient.getClient(10000L);
        // The same apiService serves the first load and every later search.
        this.apiService = retrofit.create(ApiInterface.class);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(mLayoutManager);
        // The first load uses empty text. Pesquisado is set to false only afterwards, so only a
        // search submitted by the user turns on reload-on-clear.
        GetResultPesquisa("");
        this.Pesquisado = false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_pesquisa, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        this.searchView = (SearchView)MenuItemCompat.getActionView(item);
        this.searchView.setQueryHint("Razão social, nome fantasia, código");
        SearchManager searchManager = (SearchManager)this.getSystemService(Context.SEARCH_SERVICE);
        // Ties the SearchView to the searchable configuration declared for this activity's
        // component.
        SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
        this.searchView.setSearchableInfo(info);

        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView's default submit handling in place after
                // the request is queued.
                ActConsultaHistoricoProduto.this.Pesquisado = true;
                ActConsultaHistoricoProduto.this.GetResultPesquisa(query);
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Typing text sends no request; only an emptied box after a submitted search
                // reloads everything. Pesquisado stays true, so each later clear reloads again.
                if(newText.equalsIgnoreCase("") && ActConsultaHistoricoProduto.this.Pesquisado) {
                    ActConsultaHistoricoProduto.this.GetResultPesquisa("");
                }

                return false;
            }
        });
        return true;
    }

    /**
     * Hides the list and shows the spinner until the callback runs. The request uses the
     * salesperson code of the current company's user (0 when none is stored), plus the product
     * code and search text.
     */
    private void GetResultPesquisa(final String strPesq) {
        this.progressBar.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        Usuario usu = new Usuario();
        try {
            // The preference holds the company id as text and is parsed to an int. On SQLException
            // the empty Usuario created above is kept.
            usu = UsuarioDao.getInstance(this).getUsuarioByIdEmp(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_key_EMPRESA_ATUAL_id", "")));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Call<List<HistoricoProduto>> call = this.apiService.getHistoricoVendasProduto(usu.getVendedor().getCodigo(), codProduto, strPesq);
        // enqueue is asynchronous; Retrofit on Android delivers the callback on the main thread,
        // which is why it can touch views directly.
        call.enqueue(new Callback<List<HistoricoProduto>>() {
            public void onResponse(Call<List<HistoricoProduto>> call, Response<List<HistoricoProduto>> response) {
                progressBar.setVisibility(View.GONE);
                if ((response.isSuccessful())) {
                    // The body becomes the shared list; an empty list shows "Nenhuma venda
                    // localizada" and is cleared before display.
                    mListHistoricoProduto = response.body();
                    if(mListHistoricoProduto.size() <= 0) {
                        Snackbar.make(coordinatorLayout, "Nenhuma venda localizada", Snackbar.LENGTH_LONG).setAction("OK", null).show();
                        if(mListHistoricoProduto != null) {
                            mListHistoricoProduto.clear();
                        }
                    }
                } else {
                    // On an HTTP error, the DETALHES action opens a dialog with the response's
                    // status message. Any earlier list is cleared, so the list shows empty rather
                    // than stale rows.
                    Snackbar.make(coordinatorLayout, "Erro ao buscar lista de vendas", Snackbar.LENGTH_LONG).setAction("DETALHES", view -> {
                        new MaterialDialog.Builder(ActConsultaHistoricoProduto.this).title("Erro").content(response.message()).positiveText("OK").show();
                    }).show();
                    if(mListHistoricoProduto != null) {
                        mListHistoricoProduto.clear();
                    }
                }

                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built each time over the current list reference.
                adapter = new ActConsultaHistoricoProdutosAdapter(ActConsultaHistoricoProduto.this, mListHistoricoProduto);
                recyclerView.setAdapter(adapter);
            }

            // The list was hidden when the request started, and only onResponse shows it again, so
            // after a failure only the snackbar stays visible.
            public void onFailure(Call<List<HistoricoProduto>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(coordinatorLayout, "Erro ao buscar lista de vendas", Snackbar.LENGTH_LONG).setAction("DETALHES", view -> {
                    new MaterialDialog.Builder(ActConsultaHistoricoProduto.this).title("Erro").content(t.getMessage()).positiveText("OK").show();
                }).show();
            }
        });
    }

}
