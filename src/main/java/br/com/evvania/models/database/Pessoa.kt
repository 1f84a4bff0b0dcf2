/*
 * Maps PESSOA table rows to objects through ORMLite and turns them into the PessoaJson form.
 * Cidade, UF, TabelaPreco, CondicaoPagamento and ControleSistema are stored as foreign key
 * columns, and foreignAutoRefresh makes ORMLite fill those objects in when a Pessoa is read. That
 * lets the conversion read nested fields such as cidade.nome and siglaUf.siglaUf straight from the
 * loaded objects.
 */
package br.com.evvania.models.database

import br.com.evvania.models.json.PessoaJson
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * RAZAO_SOCIAL is the only indexed column. The nullable foreign fields start as new empty objects
 * rather than null, so code that reads a freshly built Pessoa finds objects there. CODIGO_PAGTO is
 * explicitly marked canBeNull. BLOQUEADO, NOME_VENDEDOR and FILTRAR_PRODUTOS_TAB_PRECO declare no
 * column default, while VENDEDOR_CLIENTE defaults to 0.
 */
@DatabaseTable(tableName = "PESSOA")
data class Pessoa(

        @DatabaseField(columnName = "idPESSOA", generatedId = true)
        var idPessoa: Int = 0,

        @DatabaseField(columnName = "CODIGO")
        var codigo: Int = 0,

        @DatabaseField(columnName = "BLOQUEADO")
        var bloqueado: String = "",

        @DatabaseField(columnName = "RAZAO_SOCIAL", index = true, defaultValue = "")
        var razaoSocial: String = "",

        @DatabaseField(columnName = "NOME_FANTASIA", defaultValue = "")
        var nomeFantasia: String = "",

        @DatabaseField(columnName = "CGC", defaultValue = "")
        var cgc: String = "",

        @DatabaseField(columnName = "INSC_ESTADUAL", defaultValue = "")
        var inscEstadual: String = "",

        @DatabaseField(columnName = "SUFRAMA", defaultValue = "")
        var suframa: String = "",

        @DatabaseField(columnName = "ENDERECO_INTERNET", defaultValue = "")
        var enderecoInternet: String = "",

        @DatabaseField(columnName = "FONE1", defaultValue = "")
        var fone1: String = "",

        @DatabaseField(columnName = "FONE2", defaultValue = "")
        var fone2: String = "",

        @DatabaseField(columnName = "ENDERECO", defaultValue = "")
        var endereco: String = "",

        @DatabaseField(columnName = "CEP", defaultValue = "")
        var cep: String = "",

        @DatabaseField(columnName = "BAIRRO", defaultValue = "")
        var bairro: String = "",

        @DatabaseField(columnName = "CIDADE", foreign = true, foreignAutoRefresh = true)
        var cidade: Cidade? = Cidade(),

        @DatabaseField(columnName = "OBSERVACOES", defaultValue = "")
        var observacoes: String = "",

        @DatabaseField(columnName = "SIGLA_UF", foreign = true, foreignAutoRefresh = true)
        var siglaUf: UF? = UF(),

        @DatabaseField(columnName = "TABELA_PRECO", foreign = true, foreignAutoRefresh = true)
        var tabelaPreco: TabelaPreco? = TabelaPreco(),

        @DatabaseField(columnName = "VENDEDOR_CLIENTE", defaultValue = "0")
        var vendedorCliente: Int = 0,

        @DatabaseField(columnName = "CODIGO_PAGTO", foreign = true, foreignAutoRefresh = true, canBeNull = true)
        var condicaoPagamento: CondicaoPagamento? = CondicaoPagamento(),

        @DatabaseField(columnName = "NOME_VENDEDOR")
        var nomeVendedor: String = "",

        @DatabaseField(columnName = "FILTRAR_PRODUTOS_TAB_PRECO")
        var filtrarProdutosTabelaPreco: String = "",

        @DatabaseField(columnName = "idEMP", foreign = true, foreignAutoRefresh = true )
        var idControleSistema: ControleSistema = ControleSistema())

/**
 * Builds the JSON view field by field and changes the case of some text along the way. The
 * address, both names, observations, state registration, suframa, city name and UF code are
 * upper-cased, and the web address is lower-cased. Bairro, cep, cgc, the phones, the vendor fields
 * and the filter flag are copied unchanged. Only the TabelaPreco code is passed on, and
 * condicaoPagamento and idControleSistema are not carried over. For example, a razaoSocial of
 * "loja central" becomes "LOJA CENTRAL".
 */
fun Pessoa.convertToPessoaJson(): PessoaJson {
    // Null cidade, siglaUf or tabelaPreco becomes empty text or 0.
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
        filtrarProdutosTabelaPreco = filtrarProdutosTabelaPreco
    )
}
