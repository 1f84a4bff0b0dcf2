/*
 * Holds a payment condition that Gson decodes from uppercase keys such as AVISTA and PRAZO_MEDIO;
 * the class is Serializable.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * aVista and enviarPrecoAVista stay raw strings rather than booleans and default to empty; idEMP
 * has no SerializedName.
 */
data class CondicaoPagamentoJson(
        @SerializedName("CODIGO")
        var codigo: Int = 0,
        @SerializedName("DESCRICAO")
        var descricao: String = "",
        @SerializedName("AVISTA")
        var aVista: String = "",
        @SerializedName("ENVIAR_PRECO_A_VISTA")
        var enviarPrecoAVista: String = "",
        @SerializedName("PRAZO_MEDIO")
        var prazoMedio: Int = 0,
        var idEMP: Int = 0
) : Serializable
