/*
 * Shows a list of sales (Venda) in a RecyclerView, filling each row with the order number, client
 * name, first email, sale day and month, status and total. Row taps and options-icon taps go to
 * the two single-method listeners. The constructor's list stays the full source. The Filter builds
 * a subset of it, and publishResults swaps that subset into filteredData, which is the list the
 * count and binding read. The status string given at construction decides whether each row shows
 * its options icon.
 */
package br.com.evvania.view.vendas.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.R
import br.com.evvania.kotlinext.formatCurrency
import br.com.evvania.models.database.Venda
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VendasAdapter(private var status: String, private var data: ArrayList<Venda>, private val itemClick: VendasAdapter.OnItemClickListener, private val optionClick: VendasAdapter.OnOptionItemClickListener) : RecyclerView.Adapter<VendasAdapter.ViewHolder>(), Filterable {

    private var filteredData = ArrayList<Venda>()

    init {
        // Starts with every sale, so the list shows all rows before any filter runs; without this
        // the count would be zero until the first filter.
        filteredData.addAll(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_row_venda, parent, false), itemClick, optionClick)
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // When filteredData is empty the adapter reports zero items, so this check only guards
            // binding.
            if (filteredData.isNotEmpty()) {
                val item = filteredData[position]
                holder.bindView(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun interface OnItemClickListener {
        fun invoke(venda: Venda)
    }

    fun interface OnOptionItemClickListener {
        fun invoke(venda: Venda, view: View)
    }

    inner class ViewHolder(val view: View, val itemClick: OnItemClickListener, val optionClick: OnOptionItemClickListener) : RecyclerView.ViewHolder(view) {

        private val txtCodigoPedido: AppCompatTextView = itemView.findViewById(R.id.txtCodigoPedido)
        private val txtDiaPedido: AppCompatTextView = itemView.findViewById(R.id.txtDiaPedido)
        private val txtMesPedido: AppCompatTextView = itemView.findViewById(R.id.txtMesPedido)
        private val txtRazaoSocial: AppCompatTextView = itemView.findViewById(br.com.evvania.financemobile.R.id.txtRazaoSocial)
        private val txtEmail: AppCompatTextView = itemView.findViewById(br.com.evvania.financemobile.R.id.txtEmail)
        private val txtValor: AppCompatTextView = itemView.findViewById(R.id.txtValor)
        private val txtSituacao: AppCompatTextView = itemView.findViewById(br.com.evvania.financemobile.R.id.txtSituacao)
        internal val imgViewOptions: AppCompatImageView = itemView.findViewById(R.id.imgViewOptions)

        fun bindView(item: Venda) {

            try {

                // Listeners are set again on every bind because holders are recycled; each lambda
                // captures the item bound this time.
                itemView.setOnClickListener { itemClick.invoke(item) }
                imgViewOptions.setOnClickListener {  optionClick.invoke(item, imgViewOptions) }

                txtCodigoPedido.text = "Código: ${item.numero}"
                txtRazaoSocial.text = if (item.cliente.razaoSocial != "") item.cliente.razaoSocial else "Cliente não localizado"
                txtEmail.text = if (item.cliente.enderecoInternet != "") { item.cliente.enderecoInternet.substringBefore(",", item.cliente.enderecoInternet).let { it.substringBefore(";", it) }.lowercase(Locale.getDefault()) } else { "email não informado" }

                var data: Date? = null
                try {

                    if (item.dataVenda.contains("-", ignoreCase = false)) {

                        // With a dash, the check at index 4 picks the year-first pattern,
                        // otherwise day-first. A date shorter than five characters throws there,
                        // not a ParseException, so the outer catch skips the rest of this bind.
                        data = if (verificaFormatoData(item)) {
                            val dataFormato = SimpleDateFormat("yyyy-MM-dd")
                            dataFormato.parse(item.dataVenda)
                        } else {
                            val dataFormato = SimpleDateFormat("dd-MM-yyyy")
                            dataFormato.parse(item.dataVenda)
                        }

                    } else {
                        val dataFormato = SimpleDateFormat("dd/MM/yyyy")
                        data = dataFormato.parse(item.dataVenda)
                    }

                    // The day is shown as two digits and the month as a short name in the default
                    // locale. On a ParseException these texts keep whatever an earlier bind of
                    // this recycled holder set.
                    txtDiaPedido.text = SimpleDateFormat("dd").format(data!!)
                    txtMesPedido.text = SimpleDateFormat("MMM").format(data!!)

                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                // Title-cases the status description, so "EM ABERTO" becomes "Em aberto". A null
                // situacao leaves the text null.
                txtSituacao.text = item.situacao?.descricao?.lowercase(Locale.getDefault())?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                txtValor.text = "R$ ${item.valorTotal.formatCurrency()}"

                // Both branches set the visibility, so a reused holder never keeps the previous
                // row's state.
                if(status == "STATUS_ONLINE") {
                    imgViewOptions.visibility = View.GONE
                } else {
                    imgViewOptions.visibility = View.VISIBLE
                }

            } catch (e : Exception) {
                e.printStackTrace()
            }

        }

        // A dash at index 4 means the date starts with the year (yyyy-MM-dd)
        private fun verificaFormatoData(venda: Venda) : Boolean {
            return venda.dataVenda.substring(4, 5) == "-"
        }

    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on a worker thread; publishResults then runs on the UI thread.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filterResults = FilterResults()
                if (charString.isEmpty()) {
                    // An empty query restores the full list, the same data reference.
                    filterResults.values = data
                } else {
                    val completa: ArrayList<Venda> = ArrayList<Venda>()
                    for (item in data) {
                        // Matches when the client name contains the query, ignoring case, or when
                        // the number's digits contain it as typed. For example, "12" matches
                        // number 3120.
                        if (item.cliente.razaoSocial.uppercase(Locale.getDefault()).contains(charString.uppercase(Locale.getDefault())) ||
                     item.numero.toString().contains(charString)
                        ) {
                            completa.add(item)
                        }
                    }
                    filterResults.values = completa
                }
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                if (filterResults.values != null) {
                    // A null result keeps the previous list. notifyDataSetChanged then redraws
                    // every row.
                    filteredData = filterResults.values as ArrayList<Venda>
                }
                notifyDataSetChanged()
            }
        }
    }

}
