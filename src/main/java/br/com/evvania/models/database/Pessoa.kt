package br.com.evvania.models.database

import br.com.evvania.models.json.PessoaJson

/**
 * Text fields are uppercased and the web address lowercased; bairro, cep and phones pass through
 * unchanged.
 */
fun Pessoa.convertToPessoaJson(): PessoaJson {
    // Null cidade, siglaUf or tabelaPreco becomes empty text or 0; vendedorRepresentante and
    // status are always 0.
    return PessoaJson(
        bairro = bairro,
        cep = cep,
        cgc = cgc,
        cidade = cidade?.nome?.toUpperCase() ?: "",
        endereco = endereco.toUpperCase(),
        enderecoInternet = enderecoInternet.toLowerCase(),
        fone1 = fone1,
        fone2 = fone2,
        inscEstadual = inscEstadual.toUpperCase(),
        nomeFantasia = nomeFantasia.toUpperCase(),
        observacoes = observacoes.toUpperCase(),
        razaoSocial = razaoSocial.toUpperCase(),
        siglaUf = siglaUf?.siglaUf?.toUpperCase() ?: "",
        suframa = suframa.toUpperCase(),
        tabelaPreco = tabelaPreco?.codigo ?: 0,
        vendedorCliente = vendedorCliente,
        nomeVendedor = nomeVendedor,
        filtrarProdutosTabelaPreco = filtrarProdutosTabelaPreco,
        vendedorRepresentante = 0,
        status = 0
    )
}
