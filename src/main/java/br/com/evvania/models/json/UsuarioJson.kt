/*
 * Gson maps each annotated property to the upper-case JSON key in its @SerializedName, while idEMP
 * has no annotation, so Gson uses its property name as the key. Every parameter has a default, so
 * Kotlin also generates a no-argument constructor, and keys missing from the JSON keep those
 * defaults. Permission flags and the discount limit are kept as text, not parsed.
 */
package br.com.evvania.models.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization of a user also writes the nested vendedor object, so PessoaJson must be
 * Serializable too.
 */
data class UsuarioJson(
    @SerializedName("COD_USUARIO")
    var codUsuario: Int = 0,
    @SerializedName("NOME")
    var nome: String = "",
    @SerializedName("SENHA")
    var senha: String = "",
    @SerializedName("BLOQUEADO")
    var bloqueado: String = "",
    @SerializedName("ALTERAR_DESCONTOS_VENDA")
    var alterarDescontosVenda: String = "",
    @SerializedName("BLOQUEIA_ALTERAR_DATA_VENDA")
    var bloqueiaAlterarDataVenda: String = "",
    @SerializedName("BLOQUEAR_CAD_ALT_CLI")
    var bloquearCadAltCli: String = "",
    @SerializedName("BLOQUEIA_CADASTRO_VENDA")
    var bloqueiaCadastroVenda: String = "",
    @SerializedName("EXCLUI_VENDA")
    var excluiVenda: String = "",
    @SerializedName("ALTERAR_VALOR_VENDA")
    var alterarValorVenda: String = "",
    @SerializedName("VENDA_CLIENTE_LIMITE")
    var vendaClienteLimite: String = "",
    @SerializedName("EDITA_VENDA")
    var editaVenda: String = "",
    @SerializedName("LIMITE_DESCONTO")
    var limiteDesconto: String = "",
    @SerializedName("VENDEDOR")
    var vendedor: PessoaJson = PessoaJson(),
    @SerializedName("NUMERO_SERIAL")
    var numeroSerial: String = "",
    var idEMP: Int = 0
) : Serializable
