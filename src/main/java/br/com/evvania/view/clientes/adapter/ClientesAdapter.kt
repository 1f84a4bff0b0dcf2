/*
 * Shows Pessoa rows in a RecyclerView and filters them by text. The constructor list is the full
 * source, and filteredData is the list that getItemCount and onBindViewHolder read. It starts as a
 * copy made at init, and each filter run rebuilds it from the source and redraws the list. Each
 * row passes a tap to itemClick, and a tap on its options icon to optionClick together with that
 * icon view.
 */
package br.com.evvania.view.clientes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.R
import br.com.evvania.models.database.Pessoa

class ClientesAdapter(private var data: ArrayList<Pessoa>,
                      private val itemClick: OnItemClickListener,
                      private val optionClick: OnOptionItemClickListener) :
    RecyclerView.Adapter<ClientesAdapter.ViewHolder>(), Filterable {

  /**
   * Matches data until the first filter. After a filter with an empty query it is the data list
   * itself, not a copy.
   */
  private var filteredData = ArrayList<Pessoa>()

  init {
    this.filteredData.addAll(data)
  }

  fun interface OnItemClickListener {
    fun invoke(pessoa: Pessoa)
  }

  fun interface OnOptionItemClickListener {
    fun invoke(pessoa: Pessoa, view: View)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row_cliente, parent, false)
    return ViewHolder(view, itemClick, optionClick)
  }

  override fun getItemCount() = filteredData.size

  /**
   * The empty check and the catch keep a failed bind from crashing; the row then keeps whatever it
   * showed before.
   */
  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    try {
      if(filteredData.isNotEmpty()) holder.bindView(filteredData[position])
    }catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

  override fun getFilter() = object: Filter() {

    // Inside the when, data means the adapter's full list, not the local being declared. A row
    // matches when razaoSocial, cgc or nomeFantasia contains the query, ignoring case, or when the
    // digits of codigo contain it; for example, query "12" keeps codigo 4123. These three fields
    // must be non-null here.
    override fun performFiltering(s: CharSequence): Filter.FilterResults {
      val constraint = s.toString()
      val result = Filter.FilterResults()

      val data = when {
        constraint.isEmpty() -> data
        else -> ArrayList<Pessoa>().apply {
          data.forEach {
            when {
              it.razaoSocial!!.toUpperCase().contains(constraint.toUpperCase()) ||
                  it.codigo.toString().contains(constraint) ||
                  it.cgc!!.toUpperCase().contains(constraint.toUpperCase()) ||
                  it.nomeFantasia!!.toUpperCase().contains(constraint.toUpperCase()) -> {
                this.add(it)
              }
            }
          }
        }
      }

      result.values = data
      return result
    }

    // Runs on the UI thread after performFiltering, swaps in its result list, then redraws every
    // row.
    override fun publishResults(s: CharSequence, filterResults: Filter.FilterResults) {
      filterResults.values?.let { filteredData = it as ArrayList<Pessoa> }
      notifyDataSetChanged()
    }
  }

  inner class ViewHolder(
    val view: View,
    val itemClick: OnItemClickListener,
    val optionClick: OnOptionItemClickListener):
      RecyclerView.ViewHolder(view) {

    val txtTag: AppCompatTextView = itemView.findViewById(R.id.txtTag)
    val txtRazaoSocial: AppCompatTextView = itemView.findViewById(br.com.evvania.financemobile.R.id.txtRazaoSocial)
    val txtLocalizacao: AppCompatTextView = itemView.findViewById(R.id.txtLocalizacao)
    val txtEmail: AppCompatTextView = itemView.findViewById(br.com.evvania.financemobile.R.id.txtEmail)
    val imgViewOptions: AppCompatImageView = itemView.findViewById(R.id.imgViewOptions)

    fun bindView(item: Pessoa) {
      try {
        itemView.setOnClickListener {
          itemClick.invoke(item)
        }

        imgViewOptions.setOnClickListener {
          optionClick.invoke(item, imgViewOptions)
        }


        // The tag shows the first character of razaoSocial, empty for an empty name.
        txtTag.text = item.razaoSocial!!.take(1)
        txtRazaoSocial.text = item.razaoSocial!!.toUpperCase()

        // An empty city name shows a placeholder. An empty state description shows the name alone;
        // otherwise the name and state code are shown, so "SAO PAULO" with "sp" gives "Sao paulo,
        // SP".
        txtLocalizacao.text = when {
          item.cidade?.nome == "" -> "Cidade não informada"
          item.cidade?.uf?.descricao == "" -> (item.cidade?.nome?.toLowerCase() ?: "").capitalize()
          else -> "${(item.cidade?.nome?.toLowerCase() ?: "").capitalize()}, ${item.cidade?.uf?.siglaUf?.toUpperCase()}"
        }

        txtEmail.text = if (item.enderecoInternet.isNullOrEmpty()) "email não informado" else item.enderecoInternet!!
            .substringBefore(",", item.enderecoInternet!!)
            .substringBefore(";",
                item.enderecoInternet!!.substringBefore(",", item.enderecoInternet!!))
            .toLowerCase()

      }catch (ex: Exception) {
        ex.printStackTrace()
      }
      
    }
  }
}
