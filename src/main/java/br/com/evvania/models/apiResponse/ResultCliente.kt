/*
 * Carries a result with text and numeric codes; missing values default to empty or zero.
 */
package br.com.evvania.models.apiResponse

data class ResultCliente(
    var result: String = "",
    var code: Int = 0,
    var errorCode: Int = 0,
    var text: String = "",
    var description: String = "")
