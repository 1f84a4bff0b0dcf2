/*
 * Shows the items of a sale in a RecyclerView, one row per VendaItem, with product label, color,
 * status, quantity, unit price, line total and notes. The adapter reads a product-label preference
 * once, when it is built. onBindViewHolder then uses that value to choose how the product name is
 * composed. Rows with no color or notes hide those views instead of leaving them blank.
 */
package br.com.evvania.view.venda.adapters

import android.content.Context
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.R
import br.com.evvania.models.database.VendaItem
import java.sql.SQLException

class VendaItensAdapter(private var mContext: Context, private val data: List<VendaItem>) : RecyclerView.Adapter<VendaItensAdapter.ViewHolderPedidoItemTemp>() {
    /**
     * Holds the label mode from the preference. It stays 0, which shows plain descricao, when the
     * preference is missing. It is not reread while this adapter lives.
     */
    private var prefDescricaoProduto: Int = 0

    init {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            prefDescricaoProduto = Integer.parseInt(prefs.getString("pref_key_DESCRICAO_PRODUTO", "0") ?: "0")
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VendaItensAdapter.ViewHolderPedidoItemTemp {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_row_venda_item, viewGroup, false) as ViewGroup
        return ViewHolderPedidoItemTemp(view)
    }

    override fun onBindViewHolder(holder: VendaItensAdapter.ViewHolderPedidoItemTemp, position: Int) {
        val itemTemp = data[position]
        // Mode 3 uses referencia with the product color, or referencia with descricao when there
        // is no color. An empty referencia falls back to descricao in modes 2 and 3. Any value
        // outside 1 to 5 shows descricao. The chosen text is uppercased, so mode 4 with codigo 12
        // and descricao "camisa" gives "12 - CAMISA".
        holder.txtProduto.text = when (prefDescricaoProduto) {
            1 -> itemTemp.produto.cor?.let { itemTemp.produto.descricao + " - " + it.descricaoCor } ?: itemTemp.produto.descricao
            2 -> if (itemTemp.produto.referencia != "") itemTemp.produto.referencia + " - " + itemTemp.produto.descricao else itemTemp.produto.descricao
            3 -> if (itemTemp.produto.referencia != "") itemTemp.produto.cor?.let { itemTemp.produto.referencia + " - " + it.descricaoCor } ?: itemTemp.produto.referencia + " - " + itemTemp.produto.descricao else itemTemp.produto.descricao
            4 -> itemTemp.produto.codigo.toString() + " - " + itemTemp.produto.descricao
            5 -> itemTemp.produto.referencia
            else -> itemTemp.produto.descricao
        }.toUpperCase()

        // A color description of one character or less hides the view. Otherwise the text is
        // lowercased and then capitalized, so "AZUL" becomes "Cor: Azul".
        if (itemTemp.cor.descricaoCor.length > 1) {
            holder.txtCor.text = "Cor: " + itemTemp.cor.descricaoCor.toLowerCase().capitalize()
            holder.txtCor.visibility = View.VISIBLE
        } else holder.txtCor.visibility = View.GONE
        // Without a situacao the text is cleared.
        holder.txtSituacao.text = itemTemp.situacao?.let { "Situação : " + it.descricao.toLowerCase().capitalize() } ?: ""

        holder.txtQuantidade.text = java.lang.String.format("Totais: %.2f", itemTemp.quant)
        // The closing parenthesis is appended after formatting, so a precoUnit of 10.5 reads "x
        // (R$ 10.50)".
        holder.txtValor.text = String.format("x (R$ %.2f", itemTemp.precoUnit) + ")"
        // The line total is computed at bind time rather than stored. A precoUnit of 10.5 with
        // quant 2 shows "= R$ 21.00".
        holder.txtValorTotal.text = String.format("= R$ %.2f", itemTemp.precoUnit * itemTemp.quant)

        // Each branch sets visibility, so a recycled row never keeps a previous item's notes
        // visible.
        if (itemTemp.obs.isNotEmpty()) {
            holder.txtObs.text = "Observações: " + itemTemp.obs.toLowerCase().capitalize()
            holder.txtObs.visibility = View.VISIBLE
        } else holder.txtObs.visibility = View.GONE
    }

    override fun getItemCount(): Int = data.size

    inner class ViewHolderPedidoItemTemp(mView: View) : RecyclerView.ViewHolder(mView) {
        var txtProduto: AppCompatTextView
        var txtCor: AppCompatTextView
        var txtSituacao: AppCompatTextView
        var txtValor: AppCompatTextView
        var txtValorTotal: AppCompatTextView
        var txtQuantidade: AppCompatTextView
        var txtObs: AppCompatTextView

        init {
            txtProduto = mView.findViewById(R.id.txtProduto)
            txtCor = mView.findViewById(R.id.txtCor)
            txtSituacao = mView.findViewById(br.com.evvania.financemobile.R.id.txtSituacao)
            txtQuantidade = mView.findViewById(R.id.txtQuantidade)
            txtValor = mView.findViewById(R.id.txtValor)
            txtValorTotal = mView.findViewById(br.com.evvania.financemobile.R.id.txtValorTotal)
            txtObs = mView.findViewById(R.id.txtObs)
        }
    }
}
