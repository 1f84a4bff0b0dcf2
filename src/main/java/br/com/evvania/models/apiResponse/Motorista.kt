/*
 * Holds four text fields that default to empty strings, so it can be built without arguments.
 */
package br.com.evvania.models.apiResponse

data class Motorista (
    var razaoSocial: String = "",
    var endereco: String = "",
    var fone1: String = "",
    var fone2: String = ""
)
