/*
 * Pairs a ResultVenda with a ResultCliente, which Gson reads from the JSON keys named by
 * SerializedName.
 */
package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

/**
 * Both parts default to fresh blank instances rather than null.
 */
data class ResultEnvio (
    @SerializedName("ResultVenda")
    var resultVenda: ResultVenda = ResultVenda(),

    @SerializedName("ResultCliente")
    var resultCliente: ResultCliente = ResultCliente()
)
