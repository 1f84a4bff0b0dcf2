package br.com.evvania.models.apiResponse

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the upper-case API keys; all-default parameters give a no-arg constructor, so keys
 * missing from JSON keep these defaults.
 */
data class VendaHead(
	@SerializedName("NUMERO") var numero: Int = 0,
	@SerializedName("VENDEDOR") var vendedor: String = "",
	@SerializedName("CIDADE") var cidade: String = "",
	@SerializedName("SIGLA_UF") var siglaUf: String = "",
	@SerializedName("SITUACAO") var situacao: String = "",
	@SerializedName("VALOR_TOTAL") var valorTotal: Double = 0.0,
	@SerializedName("RAZAO_SOCIAL") var razaoSocial: String = "",
	@SerializedName("FORMA_PAGAMENTO") var formaPagamento: String = "",
	@SerializedName("DATA_VENDA") var dataVenda: String = "",
	@SerializedName("EMAIL") var email: String = ""
)
