/*
 * Gson maps upper-case JSON keys onto these properties, and Serializable allows Java object
 * serialization.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, which gives a no-argument constructor, so missing keys stay 0,
 * 0.00 or empty.
 */
data class TabelaPrecoProdutoJson(
    @SerializedName("TABELA_PRECO") var tabelaPreco:Int = 0,
    @SerializedName("PRODUTO") var produto:Int = 0,
    @SerializedName("UNITARIO_VISTA") var unitarioVista:Double = 0.00,
    @SerializedName("UNITARIO_PRAZO") var unitarioPrazo:Double = 0.00,
    @SerializedName("DESCONTO_MAX") var descontoMax:Double = 0.00,
    @SerializedName("TIPO") var tipo:String = "",
    var idEMP: Int = 0
):Serializable
