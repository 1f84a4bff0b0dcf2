/*
 * Carries one brand record that Gson reads from JSON.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * idEMP has no annotation, so Gson matches its own name.
 */
data class MarcaJson(
    @SerializedName("CODIGO")      var codigo:    Int    = 0,
    @SerializedName("NOME_MARCA")  var nomeMarca: String = "",
    var idEMP: Int = 0,
) : Serializable
