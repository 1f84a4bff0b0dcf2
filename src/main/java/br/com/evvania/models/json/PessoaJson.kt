/*
 * Holds one person record received as JSON. Gson maps each upper-case key, such as CODIGO or
 * RAZAO_SOCIAL, onto the matching Kotlin property through @SerializedName. Every property has a
 * default, so a key absent from the JSON leaves 0 or an empty string rather than null, because
 * Gson builds the object through the generated no-argument constructor. Implementing Serializable
 * lets whole instances be written with Java serialization.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Flags such as bloqueado and filtrarProdutosTabelaPreco stay as raw strings, so callers must
 * compare the text itself. idEMP has no annotation, so Gson reads and writes it under the key
 * idEMP.
 */
data class PessoaJson(
        @SerializedName("CODIGO")
        var codigo: Int = 0,
        @SerializedName("BLOQUEADO")
        var bloqueado: String = "",
        @SerializedName("RAZAO_SOCIAL")
        var razaoSocial: String = "",
        @SerializedName("NOME_FANTASIA")
        var nomeFantasia: String = "",
        @SerializedName("CGC")
        var cgc: String = "",//CNPJ ou CPF
        @SerializedName("INSC_ESTADUAL")
        var inscEstadual: String = "",//RG ou Inscrição Estadual
        @SerializedName("SUFRAMA")
        var suframa: String = "",
        @SerializedName("ENDERECO_INTERNET")
        var enderecoInternet: String = "",
        @SerializedName("FONE1")
        var fone1: String = "",
        @SerializedName("FONE2")
        var fone2: String = "",
        @SerializedName("ENDERECO")
        var endereco: String = "",
        @SerializedName("CEP")
        var cep: String = "",
        @SerializedName("BAIRRO")
        var bairro: String = "",
        @SerializedName("CIDADE")
        var cidade: String = "",
        @SerializedName("OBSERVACOES")
        var observacoes: String = "",
        @SerializedName("SIGLA_UF")
        var siglaUf: String = "",
        @SerializedName("NOME_VENDEDOR")
        var nomeVendedor: String = "",
        @SerializedName("TABELA_PRECO")
        var tabelaPreco: Int = 0,
        @SerializedName("VENDEDOR_CLIENTE")
        var vendedorCliente: Int = 0,
        @SerializedName("CODIGO_PAGTO")
        var codigoPagto: Int = 0,
        @SerializedName("FILTRAR_PRODUTOS_TAB_PRECO")
        var filtrarProdutosTabelaPreco: String = "",
        var idEMP: Int = 0) : Serializable
