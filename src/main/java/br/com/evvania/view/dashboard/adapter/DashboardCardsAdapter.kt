/*
 * Shows dashboard cards in a RecyclerView, inflating item_row_dashboard_card for each
 * DashboardViewModel.Card in data. The card id picks how valor is shown: id 1 as currency with an
 * R$ prefix, id 2 as a whole number, and any other id as currency without a prefix. Exceptions
 * while binding are printed, so that row keeps the text a recycled holder last showed.
 */
package br.com.evvania.view.dashboard.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.R
import br.com.evvania.kotlinext.formatCurrency
import br.com.evvania.view.dashboard.model.DashboardViewModel

class DashboardCardsAdapter(
    private var context: Context,
    private var data: ArrayList<DashboardViewModel.Card>,
) : RecyclerView.Adapter<DashboardCardsAdapter.ViewHolder>() {

    inner class ViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
        val txtTitulo: AppCompatTextView = itemView.findViewById(R.id.txtTitulo)
        val txtValor: AppCompatTextView = itemView.findViewById(R.id.txtValor)
        val imgCard: AppCompatImageView = itemView.findViewById(R.id.imgCard)

        fun bindView(item: DashboardViewModel.Card) {
            try {
                when (item.id) {
                    1 -> {
                        txtTitulo.text = item.indice
                        txtValor.text = "R$ ${item.valor.formatCurrency()}"
                    }
                    // toInt drops the fraction, so a valor of 12.9 shows as "12".
                    2 -> {
                        txtTitulo.text = item.indice
                        txtValor.text = item.valor.toInt().toString()
                    }
                    else -> {
                        txtTitulo.text = item.indice
                        txtValor.text = item.valor.formatCurrency()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the returned view itself.
        val view: View =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_row_dashboard_card,
                parent,
                false
            )
        return ViewHolder(context, view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // getItemCount is data.size, so position stays in range while data is unchanged. The
            // empty check returns early and leaves the holder unbound.
            val item: DashboardViewModel.Card = if (data.isNotEmpty()) {
                data[position]
            } else {
                return
            }

            holder.apply {
                bindView(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
