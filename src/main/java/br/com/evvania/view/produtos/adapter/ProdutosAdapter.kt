/*
 * Shows Produto rows in a RecyclerView and narrows them by a search text. data holds the full list
 * and filteredData the visible subset. Counting and binding read only filteredData, which the
 * Filter from getFilter replaces before redrawing every row. Each row's title follows
 * prefDescricaoProduto and its price follows condicaoAVista. Taps on the row or its options button
 * go back to the caller through itemClick and optionClick.
 */
package br.com.evvania.view.produtos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import br.com.evvania.R
import br.com.evvania.models.database.Produto

import java.text.DecimalFormat
import java.util.Locale

class ProdutosAdapter(private var context: Context, private var data: ArrayList<Produto>, private var prefDescricaoProduto: Int,
                    private var condicaoAVista: Boolean = false,
                    var itemClick: (Produto) -> Unit, var optionClick: (Produto, View) -> Unit
) :
    RecyclerView.Adapter<ProdutosAdapter.ViewHolder>(), Filterable {

    /**
     * This starts as a copy of data. After a filter with empty text it becomes the data list
     * object itself, not a copy.
     */
    private var filteredData: ArrayList<Produto> = ArrayList()
    /**
     * The grouping and decimal symbols come from the default locale, so 1234.5 formats as 1,234.50
     * with English symbols.
     */
    private val decimal: DecimalFormat = DecimalFormat("#,##0.00")

    init {
        filteredData.addAll(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_row_produto,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    /**
     * Any exception while binding is printed, and the row keeps whatever it last showed.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val list = filteredData
            if (list.isNotEmpty()) {
                val item = list[position]
                holder.bindView(item)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android runs this off the main thread. Empty text returns the full list. Otherwise a
             * row matches if its description, color description or reference contains the text,
             * with both sides uppercased so case is ignored. A row also matches if its code's
             * decimal string contains the text exactly, so "12" matches code 3120.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val charString = constraint.toString()
                val results = FilterResults()
                val list = if (constraint.isEmpty()) {
                    data
                } else {
                    val filteredList = ArrayList<Produto>()
                    for (row in data) {
                        // A product with no color, or a color with no description, gives an empty
                        // string, which never contains a non-empty search text.
                        if (row.descricao.uppercase(Locale.getDefault()).contains(
                                charString.uppercase(Locale.getDefault()),
                                false
                            ) || row.codigo.toString().contains(constraint, false) ||
                            row.cor?.descricaoCor?.uppercase(Locale.getDefault()).orEmpty().contains(
                                charString.uppercase(Locale.getDefault()),
                                false
                            ) ||
                            row.referencia.uppercase(Locale.getDefault())
                                .contains(charString.uppercase(Locale.getDefault()), false)
                        ) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                results.values = list

                return results
            }

            /**
             * This runs on the main thread with the list from performFiltering.
             * notifyDataSetChanged redraws all rows because the visible list may have changed in
             * any way.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                if (results.values != null) {
                    filteredData = results.values as ArrayList<Produto>
                }
                notifyDataSetChanged()
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val txtProduto: AppCompatTextView = view.findViewById(R.id.txtProduto)
        private val txtTagProduto: AppCompatTextView = view.findViewById(R.id.txtTagProduto)
        private val txtCor: AppCompatTextView = view.findViewById(R.id.txtCor)
        private val txtSituacao: AppCompatTextView = view.findViewById(br.com.evvania.financemobile.R.id.txtSituacao)
        private val imgSituacao: AppCompatImageView = view.findViewById(R.id.imgSituacao)
        private val txtValor: AppCompatTextView = view.findViewById(R.id.txtValor)
        val imgViewOptions: AppCompatImageButton = view.findViewById(R.id.imgViewOptions)


        /**
         * Listeners are set again on every bind because holders are recycled. This makes each
         * click report the item currently shown, not the one first bound to the holder.
         */
        fun bindView(item: Produto) {
            try {
                itemView.setOnClickListener {
                    itemClick.invoke(item)
                }

                imgViewOptions.setOnClickListener {
                    optionClick.invoke(item, imgViewOptions)
                }

                // The preference picks the title format. For example, mode 3 with reference "A1"
                // and no color gives "A1 - " plus the description. Any unknown value falls back to
                // the description alone, and the whole result is uppercased.
                txtProduto.text = when (prefDescricaoProduto) {
                    // Descricao
                    0 -> {
                        "${item.descricao}"
                    }
                    // Descricao + Cor
                    1 -> {
                        if (item.cor != null) {
                            "${item.descricao} - ${item.cor?.descricaoCor}"
                        } else {
                            "${item.descricao}"
                        }
                    }
                    // Referencia + Descricao
                    2 -> {
                        if (item.referencia != "") {
                            "${item.referencia} - ${item.descricao}"
                        } else {
                            "${item.descricao}"
                        }
                    }
                    // Referencia + Cor
                    3 -> {
                        if (item.referencia != "") {
                            if (item.cor != null) {
                                "${item.referencia} - ${item.cor?.descricaoCor}"
                            } else {
                                "${item.referencia} - ${item.descricao}"
                            }
                        } else {
                            "${item.descricao}"
                        }
                    }
                    // Codigo + Descricao
                    4 -> {
                        "${item.codigo} - ${item.descricao}"
                    }
                    // Referencia
                    5 -> {
                        // Mode 5 shows only the reference, which leaves the title empty when the
                        // reference is empty.
                        item.referencia
                    }
                    else -> "${item.descricao}"
                }.uppercase(Locale.getDefault())

                // The badge is the first character of the displayed name, empty for an empty name.
                txtTagProduto.text = txtProduto.text.take(1).toString()

                // With a color, a description shorter than three characters gets a label, so "AZ"
                // shows "Cor do produto: AZ" while "AZUL" shows on its own. With no color at all
                // the text is "Não encontrada".
                txtCor.text = if (item.cor != null)
                    ((if ((item.cor?.descricaoCor ?: "").length < 3) {
                        "Cor do produto: ${item.cor?.descricaoCor}"
                    } else {
                        item.cor?.descricaoCor
                    }
                        ?:""))
                else {
                    "Não encontrada"
                }

                // The cash flag picks vendaUnitVista instead of vendaUnit for the displayed price.
                txtValor.text = if (condicaoAVista) {
                    "R$ ${decimal.format(item.vendaUnitVista)}"
                } else {
                    "R$ ${decimal.format(item.vendaUnit)}"
                }

                // Zero and negative quantities both count as out of stock.
                txtSituacao.text = if (item.qteAtu <= 0.0) "Sem estoque" else "Em estoque"
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
