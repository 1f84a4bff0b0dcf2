/*
 * Shows a list of Venda records in a RecyclerView, one row each, with client name, first e-mail
 * address, order day and month, and quantity and value, and lets the user narrow the list by text.
 * The adapter keeps the full list in data and the shown list in filteredData. The filter builds a
 * new list from data, and publishResults swaps it in and redraws. Tapping a row, its options icon
 * or its status chip passes that row's Venda to one of the three listeners.
 */
package br.com.evvania.view.orcamentos.adapter

import android.annotation.SuppressLint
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
import com.google.android.material.chip.Chip
import java.text.ParseException
import java.text.SimpleDateFormat

class OrcamentosAdapter(private var data: ArrayList<Venda>,
                        private var itemClick : OnItemClickListener,
                        private var optionClick : OnOptionItemClickListener,
                        private var sincronizarClick: SincronizarClickListener):
    RecyclerView.Adapter<OrcamentosAdapter.ViewHolder>(), Filterable {

    interface OnItemClickListener {
        operator fun invoke(venda: Venda)
    }
    interface OnOptionItemClickListener {
        operator fun invoke(venda: Venda, view : View)
    }
    interface SincronizarClickListener {
        operator fun invoke(venda: Venda)
    }

    /**
     * Starts as a copy of data. Counting and binding read only this list, so data stays whole for
     * the next filter.
     */
    private var filteredData = ArrayList<Venda>()

    init {
        filteredData.addAll(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_orcamento, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Any exception while binding is printed and swallowed, so one bad record does not
            // stop the list from drawing.
            if (filteredData.isNotEmpty()) {
                val item = filteredData[position]
                holder.bindView(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filteredList: ArrayList<Venda>
                // An empty query returns data itself, not a copy, so after clearing the filter
                // filteredData and data refer to the same list object.
                if (charString.isEmpty()) {
                    filteredList = data
                } else {
                    filteredList = ArrayList()
                    for (row in data) {
                        // Names are matched case-insensitively, and the id is matched on its
                        // decimal digits, so the query "12" matches idVenda 312 and 1200.
                        if (row.cliente.razaoSocial.toUpperCase()
                                .contains(charString.toUpperCase()) ||
                            row.idVenda.toString()
                                .contains(charString.toUpperCase()) ||
                            row.cliente.nomeFantasia.toUpperCase()
                                .contains(charString.toUpperCase())
                        ) {
                            filteredList.add(row)
                        }
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // A null result keeps the current list, but notifyDataSetChanged still redraws
                // every row.
                if (filterResults.values != null){
                    filteredData = filterResults.values as ArrayList<Venda>
                }
                notifyDataSetChanged()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val txtDiaPedido: AppCompatTextView = itemView.findViewById(R.id.txtDiaPedido)
        val txtMesPedido: AppCompatTextView = itemView.findViewById(R.id.txtMesPedido)
        val txtRazaoSocial: AppCompatTextView = itemView.findViewById(br.com.evvania.financemobile.R.id.txtRazaoSocial)
        val txtEmail: AppCompatTextView = itemView.findViewById(br.com.evvania.financemobile.R.id.txtEmail)
        val chipStatus: Chip = itemView.findViewById(R.id.chipEnviar)
        val txtValor: AppCompatTextView = itemView.findViewById(R.id.txtValor)
        val imgViewOptions: AppCompatImageView = itemView.findViewById(R.id.imgViewOptions)

        fun bindView(item: Venda) {
            try {

                // The listeners are set again on every bind, so a recycled holder passes on the
                // Venda it now shows and not an earlier one.
                itemView.setOnClickListener {
                    itemClick.invoke(item)
                }

                imgViewOptions.setOnClickListener {
                    optionClick.invoke(item, imgViewOptions)
                }
                chipStatus.setOnClickListener {
                    sincronizarClick.invoke(item)
                }
                item.apply {
                    // An empty razaoSocial shows a placeholder instead of a blank line.
                    if (cliente.razaoSocial != "") {
                        txtRazaoSocial.text = cliente.razaoSocial
                    } else {
                        txtRazaoSocial.text = "Cliente não localizado"
                    }

                    // only the first address of a "," or ";" separated list is shown
                    txtEmail.text =
                        if (cliente.enderecoInternet != ""
                        ) cliente.enderecoInternet.substringBefore(
                            ",",
                            cliente.enderecoInternet
                        ).let { it.substringBefore(";", it) }.lowercase()
                        else "email não informado"

                    // Clearing these first stops a recycled row from keeping an earlier row's day
                    // and month when this date is empty or cannot be parsed.
                    txtDiaPedido.text = ""
                    txtMesPedido.text = ""
                    try {
                        if (item.dataVenda.isNotEmpty()) {
                            // dataVenda must be in "dd/MM/yyyy" form. If it is empty or fails to
                            // parse, the day and month views stay empty.
                            val date = SimpleDateFormat("dd/MM/yyyy").parse(item.dataVenda)

                            txtDiaPedido.text = SimpleDateFormat("dd").format(date!!)
                            // Both formatters use the device's default locale, so the short month
                            // name follows the phone's language.
                            txtMesPedido.text = SimpleDateFormat("MMM").format(date)
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    // With quantTotal 3, this shows "x 3 | R$ " followed by whatever
                    // formatCurrency returns for valorTotal.
                    txtValor.text = "x ${item.quantTotal} | R$ ${item.valorTotal.formatCurrency()}"
                }
            } catch (e: Exception) {
                // A failure here leaves the rest of the row's views as an earlier bind set them.
                e.printStackTrace()
            }
        }
    }
}
