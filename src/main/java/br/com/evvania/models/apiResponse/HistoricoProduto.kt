/*
 * Holds a company name, email and city, read from upper-case JSON keys through Gson's
 * SerializedName.
 */
package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

data class HistoricoProduto (
    
    @SerializedName("RAZAO_SOCIAL")
    var razaoSocial: String = "",
    @SerializedName("EMAIL")
    var email: String = "",
    @SerializedName("CIDADE")
    var cidade: String = ""
)
