/*
 * Carries one colour record that Gson reads from JSON.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * idEMP has no annotation, so Gson matches its own name.
 */
data class CorJson(
    @SerializedName("CODIGO")        var codigo:      Int    = 0,
    @SerializedName("DESCRICAO_COR") var descricaoCor: String = "",
    var idEMP: Int = 0,
) : Serializable
