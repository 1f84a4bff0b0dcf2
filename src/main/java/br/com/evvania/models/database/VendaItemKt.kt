@file:JvmName("VendaItemKt")

package br.com.evvania.models.database

import br.com.evvania.models.json.VendaItemJson

/**
 * Arguments are positional, so their order must match VendaItemJson's constructor. Missing
 * references become 0 or an empty string, never null; cor is null when the COR column is.
 */
fun VendaItem.convertToVendaItemJson() = VendaItemJson(
    this.venda?.numero ?: 0,
    this.sequencia,
    this.produto.codigo,
    this.cor?.codigo ?: 0,
    this.medida?.siglaMedida ?: "",
    this.quant,
    this.precoUnit,
    this.descontos,
    this.acrescimos,
    this.obs,
    this.situacao?.codigo ?: "",
    this.precoTotal,
    this.totalAcrescimos,
    this.tipo?.siglaTipo ?: "",
    this.totalDescontos,
    this.precoUnitDesconto,
    this.valorTotalDesconto,
    this.notaFiscal,
    this.estoque,
    this.tabelaPrecoItem?.codigo ?: 0
)
