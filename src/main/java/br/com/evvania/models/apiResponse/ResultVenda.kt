/*
 * Has the same fields as ResultCliente, with empty-string and zero defaults.
 */
package br.com.evvania.models.apiResponse

data class ResultVenda(
    var result: String = "",
    var code: Int = 0,
    var errorCode: Int = 0,
    var text: String = "",
    var description: String = ""
)
