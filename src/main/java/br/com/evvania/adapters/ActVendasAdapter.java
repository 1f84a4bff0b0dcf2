/*
 * Shows each VendaItem of the given list as a read-only RecyclerView row in the same
 * item_row_orcamento_item layout. The row's button shows an info icon and gets no click listener.
 * The label format comes once from the pref_key_DESCRICAO_PRODUTO preference at construction.
 * mArrayList and mFilteredList both hold the caller's list, so the label and amounts (read from
 * mArrayList) and the row count and color (read from mFilteredList) describe the same items. The
 * color line shows the bare value, without the "Cor: " prefix.
 */
package br.com.evvania.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.R;
import br.com.evvania.models.database.VendaItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActVendasAdapter extends RecyclerView.Adapter<ActVendasAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<VendaItem> mArrayList;
    /**
     * Starts as the very same object as mArrayList. Row count and color text are read from it.
     */
    private ArrayList<VendaItem> mFilteredList;
    private final SharedPreferences mSharedPreferences;
    /**
     * Mode 0 to 5 selected in onBindViewHolder. The default "4" shows the description, a
     * non-numeric value throws in the constructor, and any other number leaves the label empty.
     */
    private final int prefDescricaoProduto;

        public ActVendasAdapter(Context mContext, List<VendaItem> arrayList) {
        super();
        this.mContext = mContext;
        this.mArrayList = (ArrayList<VendaItem>) arrayList;
        this.mFilteredList = (ArrayList<VendaItem>) arrayList;
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            prefDescricaoProduto = Integer.parseInt(mSharedPreferences.getString("pref_key_DESCRICAO_PRODUTO", "4"));
        }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_orcamento_item, parent,false);
        return new ViewHolder(view);
    }

    /**
     * Label and color use holder.getAdapterPosition(), and the three amounts use position.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // Positions past the list end leave the row untouched.
        if (position < mFilteredList.size()) {
            String displayProduto= "";
            // Example for mode 3: reference "A12" with color "Azul" gives "A12 - Azul". No color
            // gives "A12", and a null reference gives "Azul".
            switch (prefDescricaoProduto) {
                case 1: // Descricao - Cor
                    // Mode 1 shows the description, followed by " - " and the color description
                    // when a color is present.
                    if (mArrayList.get(holder.getAdapterPosition()).getCor() == null) {
                        displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao();
                    } else {
                        if (mArrayList.get(holder.getAdapterPosition()).getCor() == null) {
                            displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao() ;
                        } else {
                            displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao() + " - " + mArrayList.get(holder.getAdapterPosition()).getCor().getDescricaoCor();
                        }
                    }
                    break;
                case 0: // Descrição
                    displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao();
                    break;
                case 3: // Referencia - Cor
                    if (mArrayList.get(holder.getAdapterPosition()).getCor() == null) {
                        displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia();
                    } else {
                        if (mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia() == null) {
                            displayProduto = mArrayList.get(holder.getAdapterPosition()).getCor().getDescricaoCor() ;
                        } else {
                            displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia() + " - " + mArrayList.get(holder.getAdapterPosition()).getCor().getDescricaoCor();
                        }
                    }
                    break;
                case 2:// Referencia - Descrição
                    // Mode 2 drops the reference part when it is null, showing only the
                    // description.
                    if (mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia() == null) {
                        displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao() ;
                    } else {
                        displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia() + " - " + mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao();
                    }
                    break;
                case 4:// Descrição
                    displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao();
                    break;
                case 5: // Referencia
                    displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia();
                    break;
            }
            holder.txtProduto.setText(displayProduto);
            // A color description under 2 characters gives way to a reference longer than 2. Color
            // "X" with reference "R100" shows "R100", and with "R1" shows "Cor do produto: X".
            if (mFilteredList.get(holder.getAdapterPosition()).getCor() != null) {
                if (mFilteredList.get(holder.getAdapterPosition()).getCor().getDescricaoCor().length() < 2) {
                    if (mFilteredList.get(holder.getAdapterPosition()).getProduto().getReferencia() != null && mFilteredList.get(holder.getAdapterPosition()).getProduto().getReferencia().length() > 2) {
                        holder.txtCor.setText("" + mFilteredList.get(holder.getAdapterPosition()).getProduto().getReferencia());
                    } else {
                        holder.txtCor.setText("Cor do produto: " + mFilteredList.get(holder.getAdapterPosition()).getCor().getDescricaoCor());
                    }
                } else {
                    holder.txtCor.setText("" + mFilteredList.get(holder.getAdapterPosition()).getCor().getDescricaoCor());
                }
            } else {
                // A null color shows this fixed text instead of a color.
                holder.txtCor.setText("Não encontrada");
            }
            // Two decimals with grouping in the default locale's symbols, so a total of 1234.5
            // becomes "R$ 1,234.50" in an English locale.
            DecimalFormat df = new DecimalFormat("#,##0.00");
            holder.txtQuantidade.setText("Quantidade: "+df.format(mArrayList.get(position).getQuant()));
            holder.txtPreco.setText("Preço: "+df.format(mArrayList.get(position).getPrecoUnit()));
            holder.txtTotal.setText("R$ "+df.format(mArrayList.get(position).getPrecoTotal()));

            // Replaces the layout's button image with the info icon on every bind.
            holder.imgRemove.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_outline_info_24px));
        }
    }

    /**
     * Counts the rows from mFilteredList, and a null list yields zero rows.
     */
    @Override
    public int getItemCount() {
        if (mFilteredList != null) {
            return mFilteredList.size();
        } else {
            return 0;
        }
    }

    /**
     * Fields stay package-visible so the binding class can set them, and ButterKnife.bind runs in
     * the constructor to fill them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Views
        @BindView(R.id.imgRemove)
        AppCompatImageButton imgRemove;
        @BindView(R.id.txtProduto)
        AppCompatTextView txtProduto;
        @BindView(R.id.txtCor)
        AppCompatTextView txtCor;
        @BindView(R.id.txtQuantidade)
        AppCompatTextView txtQuantidade;
        @BindView(R.id.txtPreco)
        AppCompatTextView txtPreco;
        @BindView(R.id.txtTotal)
        AppCompatTextView txtTotal;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
