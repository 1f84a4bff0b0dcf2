/*
 * Shows a list of deliveries in a RecyclerView, one row per Entrega, with date, quantity, invoice,
 * driver and driver phone. The adapter inflates each row, and the nested holder looks up its text
 * views once and fills them in bindItem on every bind. The listener passed to the adapter is
 * handed to each holder and fires only when the tapped row has a driver phone.
 */
package br.com.evvania.view.venda.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.R
import br.com.evvania.kotlinext.formatarTelefone
import br.com.evvania.models.apiResponse.Entrega

class VendaEntregasAdapter(private var mContext: Context, private val data: List<Entrega>, private var telefoneClick: OnItemClickListener) : RecyclerView.Adapter<VendaEntregasAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_row_venda_entregas, viewGroup, false) as ViewGroup
        return ViewHolder(view, telefoneClick, mContext)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(mView: View, internal val telefoneClick: OnItemClickListener, private val mContext: Context) : RecyclerView.ViewHolder(mView) {
        var txtDataEntrega: AppCompatTextView
        var txtQuantidade: AppCompatTextView
        var txtNotaFiscal: AppCompatTextView
        var txtMotorista: AppCompatTextView
        var txtTelefoneMotorista: AppCompatTextView

        init {
            txtDataEntrega = mView.findViewById(R.id.txtDataEntrega)
            txtQuantidade = mView.findViewById(R.id.txtQuantidade)
            txtNotaFiscal = mView.findViewById(br.com.evvania.financemobile.R.id.txtNotaFiscal)
            txtMotorista = mView.findViewById(R.id.txtMotorista)
            txtTelefoneMotorista = mView.findViewById(R.id.txtTelefoneMotorista)
        }

        fun bindItem(item: Entrega) {
            // fone1 is used when it is non-empty. fone2 is used only when fone1 is null or empty.
            // With neither, the placeholder "Sem telefone" is shown.
            val telefoneMotorista: String =
                if (item.motorista?.fone1.isNullOrEmpty().not())
                    item.motorista?.fone1?.formatarTelefone() ?: ""
                else if (item.motorista?.fone2.isNullOrEmpty().not())
                    item.motorista?.fone2?.formatarTelefone() ?: ""
                else "Sem telefone"

            txtDataEntrega.text = if (item.dataEntrega.length > 0) item.dataEntrega else "Sem data"
            // With quantTotal 3.5 this reads "x 3.50", using the default locale's decimal
            // separator.
            txtQuantidade.text = java.lang.String.format("x %.2f", item.quantTotal)
            txtNotaFiscal.text = if (item.notaFiscal.length > 0) item.notaFiscal else "Não emitida"
            txtMotorista.text = if (item.motorista?.razaoSocial.isNullOrEmpty()) "Não identificado" else item.motorista?.razaoSocial
            txtTelefoneMotorista.text = telefoneMotorista

            // The click state depends on this exact placeholder text, so it must match the one set
            // above. Both branches set the color and the listener because holders are recycled.
            // Without clearing the listener, a row with no phone could keep the listener from a
            // previous row.
            if (telefoneMotorista != "Sem telefone") {
                txtTelefoneMotorista.setTextColor(mContext.resources.getColor(R.color.colorAccent))
                txtTelefoneMotorista.setOnClickListener { telefoneClick.invoke(item) }
            } else {
                txtTelefoneMotorista.setTextColor(mContext.resources.getColor(R.color.primaryLightTextColor))
                txtTelefoneMotorista.setOnClickListener(null)
            }
        }
    }

    interface OnItemClickListener {
        fun invoke(entrega: Entrega)
    }
}
