/*
 * Gson model that reads the item count from the JSON key QTE_ITENS.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

data class ValidacaoVenda(
    @SerializedName("QTE_ITENS")
    var qteItens: Int = 0
)
