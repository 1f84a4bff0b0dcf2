/*
 * Holds a destination person's code, open amount and whole-number average delay, read from
 * upper-case JSON keys by Gson.
 */
package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

data class LancamentoFinanceiro (

    @SerializedName("PESSOA_DESTINO")
    var pessoaDestino: Int = 0,
    @SerializedName("VALOR_ABERTO")
    var valorAberto: Double = 0.0,
    @SerializedName("MEDIA_ATRASO")
    var mediaAtraso: Int = 0
)
