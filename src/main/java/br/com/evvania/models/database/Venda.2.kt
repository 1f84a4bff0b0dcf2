package br.com.evvania.models.database

import br.com.evvania.models.json.VendaJson

/**
 * Builds a VendaJson from this sale. An absent payment form, brand or price table becomes 0, and
 * an absent situation or type becomes an empty string.
 */
fun Venda.convertToPessoaJson() =
    VendaJson(
        numero,
        cliente.codigo,
        cliente.convertToPessoaJson(),
        vendedor.codigo,
        formaPagamento?.codigo ?: 0,
        dataVenda,
        subTotal,
        valorTotal,
        valorTotalProdutos,
        acrescimosProdutos,
        descontosProdutos,
        descontosAdicional,
        quantTotal,
        obs,
        situacao?.codigo ?: "",
        dataEntrega,
        tipo?.siglaTipo ?: "",
        marca?.codigo ?: 0,
        tabelaPreco?.codigo ?: 0,
        descontos,
        acrescimos,
        valorTotalDesconto,
        valorTotalAcrescimo,
        acrescimosVenda,
        descontosVenda,
        online,
        emissaoNf
    )
