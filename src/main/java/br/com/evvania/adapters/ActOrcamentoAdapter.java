/*
 * Shows each VendaItemTemp of the given list as a RecyclerView row. onCreateViewHolder inflates
 * item_row_orcamento_item, the ViewHolder binds its six views through ButterKnife, and
 * onBindViewHolder writes the label, color, quantity, unit price and total into them. The label
 * format is read once from the shared preference pref_key_DESCRICAO_PRODUTO in the constructor, so
 * a changed setting only applies to a new adapter. Tapping a row's remove button hands that item
 * to validarExclusao on the context, which must therefore be an ActOrcamento.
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
import br.com.evvania.models.database.VendaItemTemp;
import br.com.evvania.view.ActOrcamento;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActOrcamentoAdapter extends RecyclerView.Adapter<ActOrcamentoAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Same list object the caller passed, not a copy. The constructor casts it, so a List that is
     * not an ArrayList throws ClassCastException.
     */
    private ArrayList<VendaItemTemp> mArrayList;
    private final SharedPreferences mSharedPreferences;
    /**
     * Label mode 0 to 5 used by the switch in onBindViewHolder. The default "4" shows the
     * description only. A non-numeric stored value makes parseInt throw here, and a number outside
     * 0 to 5 leaves the label empty.
     */
    private final int prefDescricaoProduto;

        public ActOrcamentoAdapter(Context mContext, List<VendaItemTemp> arrayList) {
        super();
        this.mContext = mContext;
        this.mArrayList = (ArrayList<VendaItemTemp>) arrayList;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefDescricaoProduto = Integer.parseInt(mSharedPreferences.getString("pref_key_DESCRICAO_PRODUTO", "4"));
    }
    @Override
    public ActOrcamentoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_orcamento_item, parent,false);
        return new ActOrcamentoAdapter.ViewHolder(view);
    }

    /**
     * Label and color come from the item at holder.getAdapterPosition(), while the amounts and the
     * remove click use the bound position.
     */
    @Override
    public void onBindViewHolder(ActOrcamentoAdapter.ViewHolder holder, final int position) {


        // An out-of-range position skips all updates, so that row keeps the text it showed before.
        if (position < mArrayList.size()) {
            String displayProduto= "";
            // Example for mode 2: reference "A12" and description "Item" give "A12 - Item", and a
            // null reference gives "Item" alone.
            switch (prefDescricaoProduto) {
                case 1: // Descricao - Cor
                    // Mode 1 appends " - " and the color description only when the item has a
                    // color.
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
                    // Mode 3 falls back to the reference alone when there is no color, and to the
                    // color alone when the reference is null.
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
                case 2: // Referencia - Descrição
                    if (mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia() == null) {
                        displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao() ;
                    } else {
                        displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia() + " - " + mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao();
                    }
                    break;
                case 4: // Descrição
                    displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getDescricao();
                    break;
                case 5: // Referencia
                    displayProduto = mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia();
                    break;
            }
            holder.txtProduto.setText(displayProduto);
            // A color description shorter than 2 characters is replaced by the product reference
            // if that is longer than 2. Color "X" with reference "R100" shows "Cor: R100", while
            // reference "R1" shows "Cor do produto: X".
            if (mArrayList.get(holder.getAdapterPosition()).getCor() != null) {
                if (mArrayList.get(holder.getAdapterPosition()).getCor().getDescricaoCor().length() < 2) {
                    if (mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia() != null && mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia().length() > 2) {
                        holder.txtCor.setText("Cor: " + mArrayList.get(holder.getAdapterPosition()).getProduto().getReferencia());
                    } else {
                        holder.txtCor.setText("Cor do produto: " + mArrayList.get(holder.getAdapterPosition()).getCor().getDescricaoCor());
                    }
                } else {
                    holder.txtCor.setText("Cor: " + mArrayList.get(holder.getAdapterPosition()).getCor().getDescricaoCor());
                }
            } else {
                holder.txtCor.setText("Cor não encontrada");
            }
            // Grouping with two decimals, using the default locale's separators. For example,
            // 1234.5 becomes "1,234.50" in an English locale.
            DecimalFormat df = new DecimalFormat("#,##0.00");
            holder.txtQuantidade.setText("Quantidade: "+df.format(mArrayList.get(position).getQuant()));
            holder.txtPreco.setText("Preço: "+df.format(mArrayList.get(position).getPrecoUnit()));
            holder.txtTotal.setText("R$ "+df.format(mArrayList.get(position).getPrecoTotal()));

            // The lambda reads mArrayList.get(position) when tapped, so it passes whatever item
            // sits at that index at that moment. The cast throws unless mContext is an
            // ActOrcamento.
            holder.imgRemove.setOnClickListener(v -> ((ActOrcamento)mContext).validarExclusao(mArrayList.get(position)));
        }
    }

    /**
     * A null list is reported as zero rows, so nothing is bound.
     */
    @Override
    public int getItemCount() {
        if (mArrayList != null) {
            return mArrayList.size();
        } else {
            return 0;
        }
    }

    /**
     * Package-visible fields let the binding class assign them, and ButterKnife.bind fills them as
     * each holder is built.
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
