/*
 * Holds one record read with Gson: each annotated property takes its value from the upper-case
 * JSON key given in @SerializedName, while idEMP carries no annotation. Serializable lets
 * instances go through Java serialization.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; keys absent from the
 * JSON then keep 0, 0.0 or an empty string.
 */
data class ProdutoJson(

    @SerializedName("CODIGO")
    var codigo: Int = 0,

    @SerializedName("MARCA")
    var marca: Int = 0,

    @SerializedName("COR")
    var cor: Int = 0,

    @SerializedName("UNIDADE_MEDIDA")
    var unidadeMedida: String = "",

    @SerializedName("DESCRICAO")
    var descricao: String = "",

    @SerializedName("REFERENCIA")
    var referencia: String = "",

    @SerializedName("CLF_FISCAL")
    var clfFiscal: String = "",

    @SerializedName("VENDA_UNIT")
    var vendaUnit: Double = 0.0,

    @SerializedName("VENDA_UNIT_VISTA")
    var vendaUnitVista: Double = 0.0,

    @SerializedName("BLOQUEADO")
    var bloqueado: String = "",

    @SerializedName("ACRESCIMO")
    var acrescimo: Double = 0.0,

    @SerializedName("OBS")
    var obs: String = "",

    @SerializedName("VALOR_MINIMO")
    var valorMinimo: Double = 0.0,

    @SerializedName("QTE_ATU")
    var qteAtu: Double = 0.0,

    @SerializedName("CONTROLAR_ESTOQUE")
    var controlarEstoque: String = "",

    @SerializedName("DESCONTO_MAX")
    var descontoMax: Double = 0.0,

    var idEMP: Int = 0

) : Serializable
