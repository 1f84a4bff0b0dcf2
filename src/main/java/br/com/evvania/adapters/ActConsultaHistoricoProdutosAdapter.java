/*
 * Lists HistoricoProduto entries in a RecyclerView using the person-row layout, showing a company
 * name, city and e-mail per row. onCreateViewHolder inflates item_row_pessoa, the
 * ButterKnife-bound ViewHolder exposes its views, and onBindViewHolder fills them from
 * mFilteredList, which starts as the very list handed to the constructor. The status chip and
 * options icon of that layout are hidden on every bind.
 */
package br.com.evvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.R;
import br.com.evvania.models.apiResponse.HistoricoProduto;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.chip.Chip;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActConsultaHistoricoProdutosAdapter extends RecyclerView.Adapter<ActConsultaHistoricoProdutosAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    private ArrayList<HistoricoProduto> mArrayList;
    private ArrayList<HistoricoProduto> mFilteredList;
    DecimalFormat decimal = new DecimalFormat("#,##0.00");

    public ActConsultaHistoricoProdutosAdapter(Context context, List<HistoricoProduto> pedidosArrayList) {
        mContext = context;
        // The list is cast, not copied, so it must be an ArrayList and later changes the caller
        // makes to it are the ones the adapter reads.
        mArrayList = (ArrayList<HistoricoProduto>) pedidosArrayList;
        mFilteredList = mArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_pessoa, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActConsultaHistoricoProdutosAdapter.ViewHolder mHolder = holder;
        // Rows at or beyond the list size are skipped; within range the row comes from the
        // holder's position, not the position argument.
        if (mHolder.getAdapterPosition() < mFilteredList.size()) {
            holder.txtRazaoSocial.setText(mFilteredList.get(holder.getPosition()).getRazaoSocial());
            // Concatenating with an empty string turns a null city or e-mail into the text null
            // instead of throwing.
            holder.txtLocalizacao.setText("" + mFilteredList.get(holder.getPosition()).getCidade());
            holder.chipEmail.setText("" + mFilteredList.get(holder.getPosition()).getEmail());

            holder.chipSituacao.setVisibility(View.GONE);
            holder.imgViewOptions.setVisibility(View.GONE);

            // The tag shows the first character of the company name, e.g. Acme gives A; a null
            // name leaves the tag untouched.
            if (mFilteredList.get(holder.getPosition()).getRazaoSocial() != null)
                holder.txtTag.setText(mFilteredList.get(holder.getPosition())
                        .getRazaoSocial().substring(0, 1));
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

        @BindView(R.id.txtTag)
        AppCompatTextView txtTag;
        /**
         * This id comes from the br.com.evvania.financemobile R class, unlike the others. The
         * generated binding uses the same class.
         */
        @BindView(br.com.evvania.financemobile.R.id.txtRazaoSocial)
        AppCompatTextView txtRazaoSocial;

        @BindView(R.id.chipEmail)
        Chip chipEmail;

        @BindView(R.id.txtLocalizacao)
        AppCompatTextView txtLocalizacao;

        @BindView(R.id.chipSituacao)
        Chip chipSituacao;

        @BindView(R.id.imgViewOptions)
        AppCompatImageView imgViewOptions;

        /**
         * ButterKnife.bind fills all six fields through the generated binding before
         * onBindViewHolder ever touches them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
