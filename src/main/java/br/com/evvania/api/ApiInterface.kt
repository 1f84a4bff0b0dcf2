/*
 * Declares the Retrofit GET endpoints for sales, deliveries, financial entries, the dashboard and
 * sales history, all under the ws-finance-mobile synchronization path. The paths are relative, so
 * they resolve against the slash-terminated base URL that ApiClient builds. Each method returns a
 * Call that the caller must execute or enqueue, and the JSON is parsed by the Gson converter
 * configured there.
 */
package br.com.evvania.api

import br.com.evvania.models.apiResponse.ConsultaVendaItemDetalhes
import br.com.evvania.models.apiResponse.DashboardResult
import br.com.evvania.models.apiResponse.Entrega
import br.com.evvania.models.apiResponse.HistoricoCliente
import br.com.evvania.models.apiResponse.HistoricoProduto
import br.com.evvania.models.apiResponse.LancamentoFinanceiro
import br.com.evvania.models.apiResponse.VendaConsulta
import br.com.evvania.models.apiResponse.VendaDetail
import br.com.evvania.models.apiResponse.VendaItemDetail

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface ApiInterface {

    /**
     * The empty default filtro is still sent, as "filtro=" with no value; Retrofit drops only null
     * query values.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/vendashead/")
    fun getVendasOnline(@Query ("vendedor") vendedor: String, @Query ("filtro") filtro: String = ""): Call<List<VendaConsulta>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/vendasdetail/")
    fun getVenda(@Query ("numero") numero: Int, @Query ("apiKey") apiKey: String = ""): Call<VendaDetail>

    /**
     * Same numero and apiKey pair as getVenda, but the endpoint answers with a JSON array parsed
     * into a list of Entrega.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/vendaentregas/")
    fun getVendaEntregas(@Query ("numero") numero: Int, @Query ("apiKey") apiKey: String = ""): Call<ArrayList<Entrega>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/vendaitemdetail/")
    fun getVendaItem(@Query ("numero") numero: Int, @Query ("apiKey") apiKey: String = ""): Call<ArrayList<VendaItemDetail>>

    /**
     * A null cliente is left out of the URL, so this request then matches the overload below,
     * which sends only dataAtual.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/lancamentofinanceiro/")
    fun getPendenciasFinanceiras(@Query ("cliente") cliente: Int?, @Query ("dataAtual") dataFiltro: String): Call<LancamentoFinanceiro>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/lancamentofinanceiro/")
    fun getPendenciasFinanceiras(@Query ("dataAtual") dataFiltro: String): Call<LancamentoFinanceiro>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/dashboard/")
    fun getDashboardData(@Query ("vendedor") vendedor: Int): Call<DashboardResult>

    /**
     * Calls consultahistoricocliente with vendedor and produto as numbers and cliente as text, and
     * returns HistoricoProduto rows.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/consultahistoricocliente/")
    fun getHistoricoVendasProduto(@Query ("vendedor") vendedor: Int?, @Query ("produto") produto: Int?, @Query ("cliente") cliente: String): Call<List<HistoricoProduto>>

    /**
     * Calls consultaprodutosvendidos with the roles swapped from the call above: cliente and
     * vendedor are numbers and produto is text.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/consultaprodutosvendidos/")
    fun getHistoricoVendasCliente(@Query ("cliente") cliente: Int?, @Query ("vendedor") vendedor: Int?, @Query ("produto") produto: String): Call<List<HistoricoCliente>>

    /**
     * Either nullable id that is left null is dropped from the query string.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("ws-finance-mobile/public/sincronizar/vendaitemconsulta/")
    fun getConsultaVendaItemDetalhes(@Query ("venda") venda: Int?, @Query ("sequencia") sequencia: Int?): Call<ConsultaVendaItemDetalhes>

}
