/*
 * Holds system control settings read from JSON by Gson, whose @SerializedName keys map the
 * uppercase names. Every field is a String defaulting to "", so flags like usarPrazoMedio stay
 * text that callers must read.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * With every parameter defaulted, Kotlin emits a no-arg constructor, so fields missing from the
 * JSON stay "".
 */
data class ControleSistemaJson(
    @SerializedName("NOME_EMPRESA")        var nomeEmpresa:            String = "",
    @SerializedName("CGC")                 var cnpj:                   String = "",
    @SerializedName("COD_USUARIO")         var codUsuario:             String = "",
    @SerializedName("IP_SERVIDOR")         var ipServidor:             String = "",
    @SerializedName("DATA_ULTIMA_SINCRONIZACAO") var dataUltimaSincronizacao: String = "",
    @SerializedName("CGC_REPRESENTANTE")   var cgcRepresentante:       String = "",
    @SerializedName("USAR_PRAZO_MEDIO")    var usarPrazoMedio:         String = "",
    @SerializedName("PRODUTOS_POR_TABELA") var produtosPorTabela:      String = "",
    @SerializedName("BUSCAR_PRECO_CLIENTE") var buscarPrecoCliente:    String = "",
    @SerializedName("RAZAO_SOCIAL")        var razaoSocial:            String = "",
    @SerializedName("NOME_FANTASIA")       var nomeFantasia:           String = "",
) : Serializable
