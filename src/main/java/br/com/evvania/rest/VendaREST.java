/*
 * Downloads a salesperson's sales from the sync web service, and posts or deletes single sales
 * there. The incremental fetch reads the last sync date from the default shared preferences and
 * first queries the exclusions endpoint for the VENDA table. When that reply's second element is
 * "1", it wipes the company's local sales and their items and fetches the full list instead. Each
 * web call yields a String array whose index 0 is compared to "200" and whose index 1 is parsed as
 * the JSON body. The latest arrays stay in resultado and resposta for callers to read.
 */
package br.com.evvania.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.config.WebServiceCliente;
import br.com.evvania.dao.VendaDao;
import br.com.evvania.dao.VendaItemDao;
import br.com.evvania.models.database.Venda;
import br.com.evvania.models.json.VendaJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class VendaREST {

    /**
     * Filled by getSituacaoVendaJson, and set to null when parsing there throws.
     */
    private List<VendaJson> listVenda;
    /**
     * Result list of getVendaJsons, kept between calls: a later non-200 or empty response returns
     * the list from the previous successful parse, or null if there was none.
     */
    private List<VendaJson> List;
    /**
     * Response of the exclusion check made by getVendaJsons.
     */
    private String[] resultado;
    /**
     * Response of the most recent sales fetch by either get method.
     */
    private String[] resposta;
    /**
     * Last sync date read from preferences, or the literal default when the key was never written.
     */
    private String data_sinc;
    private static final String URL_WS = "/ws-finance-mobile/public/sincronizar/venda/vendedor/";

    public String[] getResposta() {
        return resposta;
    }

    public void setResposta(String[] resposta) {
        this.resposta = resposta;
    }

    public String[] getResultado() {
        return resultado;
    }

    public void setResultado(String[] resultado) {
        this.resultado = resultado;
    }


    public List<VendaJson> getVendaJsons(String urlServico, int codUsuario, Context context, int cod_vendedor, String prefIdEmp) {
        //---------------- Buscar informacoes no Servidor------------ //
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // TaskAtualizaDataSinc writes this key in MM-dd-yyyy:HH:mm:ss form, and the value goes
        // into the URL path unchanged.
        data_sinc = sharedPref.getString("pref_key_DATA_ULTIMA_SINC", "01-01-1889");

        resultado = new WebServiceCliente().get("http://" + urlServico + "/ws-finance-mobile/public/sincronizar/getexclusoes/tabela/VENDA/dataSinc/" + data_sinc, context);
        // A second element of "1" triggers a full reload. Items are deleted per sale id before
        // VendaDeleteAll, because after the sales are gone their ids can no longer be listed. Any
        // error here is only printed, and the full fetch still runs.
        if (resultado[1].equals("1")) {
            try {
                VendaItemDao daoVendaItem = VendaItemDao.getInstance(context);

                VendaDao daoVenda = VendaDao.getInstance(context);
                // This local list shadows the listVenda field.
                List<Venda> listVenda = daoVenda.getVendasOnline(prefIdEmp);
                for (int i = 0; i < listVenda.size(); i++) {
                    daoVendaItem.VendaItemDelete(listVenda.get(i).getIdVenda(), prefIdEmp);
                }
                daoVenda.VendaDeleteAll(prefIdEmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //----------------Iniciar WebService--------------------- //

            resposta = new WebServiceCliente().get(
                    "http://" + urlServico + URL_WS + "" + cod_vendedor + "/dataSinc/01-01-1899", context);
        } else {
            //----------------Iniciar WebService--------------------- //

            resposta = new WebServiceCliente().get(
                    "http://" + urlServico + URL_WS + "" + cod_vendedor + "/dataSinc/" + data_sinc, context);
        }

        //-------------------------Buscar informacoes no servidor------------------------------ //

        try {
            // Only a 200 status with a non-empty body is parsed. The body must be a JSON array,
            // otherwise getAsJsonArray throws and the catch returns null.
            if (resposta[0].equals("200") && !resposta[1].equals("")) {
                Gson gson = new Gson();
                JsonElement jelement = new JsonParser().parse(resposta[1]);
                JsonArray jarray = jelement.getAsJsonArray();
                // A new list replaces the field on each successful parse, with one VendaJson per
                // array element in server order.
                List = new ArrayList<VendaJson>();
                for (JsonElement jsonElement : jarray) {
                    VendaJson venda = gson.fromJson(jsonElement, VendaJson.class);
                    List.add(venda);
                }
                return List;
            } else {
                return List;
            }

        } catch (Exception e) {
            Log.i("Exception", "Exception no Metodo VendaJsonREST");
            e.printStackTrace();
            // Clearing the field here means a following non-200 call also returns null.
            List = null;
            return null;
        }
    }


    /**
     * Always fetches the full sales list using the fixed early date, ignoring the stored sync date
     * and touching no local tables.
     */
    public List<VendaJson> getSituacaoVendaJson(String urlServico, Context context, int cod_vendedor, String prefIdEmp) {
        // Reset on each call, so a non-200 or empty response yields an empty list rather than
        // null; only an exception gives null.
        listVenda = new ArrayList<>();

        //----------------Iniciar WebService--------------------- //
        resposta = new WebServiceCliente().get("http://" + urlServico + URL_WS + "" + cod_vendedor + "/dataSinc/01-01-1899", context);

        //-------------------------Buscar informacoes no servidor------------------------------ //

        try {
            if (resposta[0].equals("200") && !resposta[1].equals("")) {
                Gson gson = new Gson();
                JsonElement jelement = new JsonParser().parse(resposta[1]);
                JsonArray jarray = jelement.getAsJsonArray();

                for (JsonElement jsonElement : jarray) {
                    VendaJson venda = gson.fromJson(jsonElement, VendaJson.class);
                    listVenda.add(venda);
                }
                return listVenda;
            } else {
                return listVenda;
            }

        } catch (Exception e) {
            Log.i("Exception", "Exception no Metodo VendaJsonREST");
            e.printStackTrace();
            listVenda = null;
            return null;
        }

    }

    //postar venda
    public String [] postVenda(String jSonVenda, String hash, String host, int cod_vendedor) throws Exception {

        // The hash travels as a URL path segment, and the request body is the caller's JSON text.
        final String url = "http://" + host + "/ws-finance-mobile/public/sincronizar/vendainsert/codUser/" + cod_vendedor + "/hash/" + hash;
        //----------------Iniciar WebService--------------------- //
        String[] response = new WebServiceCliente().post(
                url, jSonVenda);

        //-------------------------Retorno de informacoes no servidor------------------------------ //
        Log.i("ApiInfo", "http://" + host + "/ws-finance-mobile/public/sincronizar/vendainsert/codUser/" + cod_vendedor + "/hash/***");
        // The caller receives the raw response array and must check the status itself.
        return response;
    }

    /**
     * Requests deletion of sale numero_venda for cod_vendedor by GET and returns the raw response
     * array; the log line leaves out the sale number.
     */
    public String[] DeleteVenda(final int numero_venda, final int cod_vendedor, String host, Context context) throws Exception {
        String[] response = new WebServiceCliente().get(
                "http://" + host + "/ws-finance-mobile/public/sincronizar/vendadelete/cod_vendedor/" + cod_vendedor + "/numero_venda/" + numero_venda, context);
        Log.i("ApiInfo", "APAGANDO VENDA - " + "http://" + host + "/ws-finance-mobile/public/sincronizar/vendadelete/cod_vendedor/" + cod_vendedor + "/numero_venda/");
        if (response[0].equals("200")) {

        }

        return response;
    }

}
