/*
 * Mutable data class of client record fields, all strings that default to empty, so an unset field
 * reads as empty rather than null.
 */
package br.com.evvania.models.apiResponse

data class Cliente(
        var razaoSocial: String = "",
        var nomeFantasia: String = "",
        var cgc: String = "",
        var email: String = "",
        var endereco: String = "",
        var bairro: String = "",
        var cidade: String = "",
        var uf: String = "",
        var cep: String = "",
        var fone1: String = "",
        var fone2: String = ""
)
