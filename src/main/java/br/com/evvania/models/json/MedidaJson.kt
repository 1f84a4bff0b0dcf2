package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MedidaJson(
    @SerializedName("SIGLA_MEDIDA")    var siglaMedida:    String  = "",
    @SerializedName("DESCRICAO")       var descricao:      String  = "",
    @SerializedName("FRACIONADO")      var fracionado:     String? = "",
    @SerializedName("FATOR_CONVERSAO") var fatorConversao: Double  = 0.0,
    var idEMP: Int = 0,
) : Serializable
