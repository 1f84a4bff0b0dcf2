/*
 * Mutable data class of API status fields; every property has a default, so it can be built
 * without arguments.
 */
package br.com.evvania.models.apiResponse

data class ApiInfo(
        var userName: String = "",
        var razaoSocial: String = "",
        var cgc: String = "",
        var version: String = "",
        var dbValidation: Boolean = false,
        var userValidation: Boolean = false,
        var currentTime: String = ""
)
