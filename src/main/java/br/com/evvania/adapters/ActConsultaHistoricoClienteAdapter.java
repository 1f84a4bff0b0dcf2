/*
 * Displays a client's sales history per product in a RecyclerView, one row per HistoricoCliente.
 * The constructor reads the product-description preference once, and onBindViewHolder uses it to
 * build each row's title before filling last sale, quantity and currency-formatted price and
 * total. The nested ViewHolder gets its TextViews from ButterKnife through the generated
 * ViewHolder_ViewBinding class. Binding and item count both read mFilteredList, which starts as
 * the very list passed in.
 */
package br.com.evvania.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.R;
import br.com.evvania.models.apiResponse.HistoricoCliente;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActConsultaHistoricoClienteAdapter extends RecyclerView.Adapter<ActConsultaHistoricoClienteAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, since the constructor only casts it; the
     * argument must really be an ArrayList or the cast throws ClassCastException.
     */
    private ArrayList<HistoricoCliente> mArrayList;
    private ArrayList<HistoricoCliente> mFilteredList;
    /**
     * Formats amounts with a grouping separator and exactly two decimals using the default
     * locale's symbols, e.g. 1234.5 becomes 1,234.50 under US symbols or 1.234,50 under Brazilian
     * ones.
     */
    DecimalFormat decimal = new DecimalFormat("#,##0.00");
    private final SharedPreferences mSharedPreferences;
    private final int prefDescricaoProduto;

    public ActConsultaHistoricoClienteAdapter(Context context, List<HistoricoCliente> pedidosArrayList) {
        mContext = context;
        mArrayList = (ArrayList<HistoricoCliente>) pedidosArrayList;
        mFilteredList = mArrayList;

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a string and parsed once here, so a changed setting only
        // shows in adapters built afterwards; a missing key falls back to 4 (Codigo + Descricao),
        // and a non-numeric value makes parseInt throw NumberFormatException.
        prefDescricaoProduto = Integer.parseInt(mSharedPreferences.getString("pref_key_DESCRICAO_PRODUTO","4"));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_historico_cliente, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActConsultaHistoricoClienteAdapter.ViewHolder mHolder = holder;
        // The row index comes from the holder's adapter position rather than the position
        // argument; rows at or past the end of mFilteredList are left as they are.
        if (mHolder.getAdapterPosition() < mFilteredList.size()) {

            String descricao = "";
            // Selects the title format from the preference; any value outside 0 to 5 matches no
            // case and leaves the title as the empty string.
            switch (prefDescricaoProduto){
                case 0://Descricao

                    descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoDescricao();

                    break;
                case 1://Descricao + Cor

                    //verifica se a cor ta preenchida seguindo a referencia do arquivo de configuraçao
                    if (mFilteredList.get(holder.getAdapterPosition()).getProdutoCor()  != null) {
                        // An empty colour is treated like a null one, so the title never ends with
                        // a dangling separator: description Shirt with colour Blue gives Shirt -
                        // Blue, with an empty colour just Shirt.
                        if (mFilteredList.get(holder.getAdapterPosition()).getProdutoCor().isEmpty()) {
                            descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoDescricao();
                        } else {
                            descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoDescricao() + " - " + mFilteredList.get(holder.getAdapterPosition()).getProdutoCor();
                        }

                    } else {
                        descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoDescricao();
                    }

                    break;
                case 2://Referencia + Descricao

                    //verifica se a referencia ta preenchida seguindo a referencia do arquivo de configuraçao
                    if (mFilteredList.get(holder.getAdapterPosition()).getProdutoReferencia().isEmpty()) {
                        descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoDescricao();
                    } else {
                        descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoReferencia() + " - " + mFilteredList.get(holder.getAdapterPosition()).getProdutoDescricao();
                    }

                    break;
                case 3://Referencia + Cor

                    //verifica se a cor ta preenchida seguindo a referencia do arquivo de configuraçao
                    if (mFilteredList.get(holder.getAdapterPosition()).getProdutoCor() != null) {
                        // When a colour is present but the reference is empty the title is the
                        // colour alone; reference R10 with colour Blue gives R10 - Blue, and with
                        // no colour the title falls back to the reference alone.
                        if (mFilteredList.get(holder.getAdapterPosition()).getProdutoReferencia().isEmpty()) {
                            descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoCor();
                        } else {
                            descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoReferencia() + " - " + mFilteredList.get(holder.getAdapterPosition()).getProdutoCor();
                        }
                    } else {
                        descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoReferencia();
                    }

                    break;
                case 4://Codigo + Descricao

                    descricao =  mFilteredList.get(holder.getAdapterPosition()).getProdutoCodigo() + " - " + mFilteredList.get(holder.getAdapterPosition()).getProdutoDescricao();

                    break;
                case 5://Referencia

                    descricao = mFilteredList.get(holder.getAdapterPosition()).getProdutoReferencia();

                    break;
            }

            holder.txtDescricao.setText(descricao);
            // These fields read the row through getPosition instead of getAdapterPosition; each
            // price and total gets the R$ prefix plus the two-decimal format above.
            holder.txtUltimaVenda.setText("" + mFilteredList.get(holder.getPosition()).getUltimaVenda());
            holder.txtPrecoMedio.setText("R$ " + decimal.format(mFilteredList.get(holder.getPosition()).getPrecoMedio()));
            holder.txtUltimoPreco.setText("R$ " + decimal.format(mFilteredList.get(holder.getPosition()).getUltimoPreco()));
            holder.txtQteVendida.setText("" + mFilteredList.get(holder.getPosition()).getQuantVendida());
            holder.txtTotalVendido.setText("R$ " + decimal.format(mFilteredList.get(holder.getPosition()).getValorTotalVendido()));

        }

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (mFilteredList != null)
            return mFilteredList.size();
        else
            return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txtDescricao)
        TextView txtDescricao;
        @BindView(R.id.txtUltimaVenda)
        TextView txtUltimaVenda;
        @BindView(R.id.txtPrecoMedio)
        TextView txtPrecoMedio;
        @BindView(R.id.txtUltimoPreco)
        TextView txtUltimoPreco;
        @BindView(R.id.txtQteVendida)
        TextView txtQteVendida;
        @BindView(R.id.txtTotalVendido)
        TextView txtTotalVendido;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind looks up the generated ViewHolder_ViewBinding and fills the six
            // TextViews from itemView; until it returns every field is null.
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
