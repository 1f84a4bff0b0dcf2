/*
 * Retrieves sale types from the sync web service and turns the JSON array in the reply into
 * TipoVendaJson objects. An exclusions query for this table since the stored last-sync date runs
 * first. When its body is exactly "1", the sale types are requested from a fixed early date, which
 * returns the complete set; otherwise only records changed since the last sync come back. The raw
 * replies of both requests are kept in resultado and resposta as status and body pairs.
 */
package br.com.evvania.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.config.WebServiceCliente;
import br.com.evvania.models.json.TipoVendaJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class TipoVendaREST {
    private static final String URL_WS = "/ws-finance-mobile/public/sincronizar/tipovenda/";
    private List<TipoVendaJson> List;
    private String[] resposta;
    private String[] resultado;
    private Context Context;
    private String data_sinc;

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

    /**
     * The sync date comes from the default SharedPreferences, with a built-in fallback when
     * nothing has been saved yet. A 200 status with a non-empty body yields the parsed list. Any
     * other reply falls through to the field List, which is only ever assigned null here.
     */
    public List<TipoVendaJson> getTipoVenda(String host, int cod_usuario, Context context, String isExporting) {
        Context = context;
        Gson gson;
        JsonArray arrayObj;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Context);
        data_sinc = prefs.getString("pref_key_DATA_ULTIMA_SINC", "01-01-1889");
        resultado = new WebServiceCliente().get("http://" + host +"/ws-finance-mobile/public/sincronizar/getexclusoes/tabela/TIPO_VENDA/dataSinc/"+data_sinc, context);
        if(resultado[1].equals("1")){
            resposta = new WebServiceCliente().get("http://" + host + URL_WS + "dataSinc/01-01-1899", context);
        }else{
            resposta = new WebServiceCliente().get("http://" + host + URL_WS + "dataSinc/"+data_sinc, context);
        }
        try {
            if (resposta[0].equals("200") && !resposta[1].equals("")) {
                gson = new Gson();
                arrayObj = new JsonParser().parse(resposta[1]).getAsJsonArray();
                List<TipoVendaJson> listTipoVendaDB = new ArrayList<>();
                for (JsonElement aArrayObj : arrayObj) {
                    TipoVendaJson tipoVendaJson = gson.fromJson(aArrayObj, TipoVendaJson.class);
                    listTipoVendaDB.add(tipoVendaJson);
                }
                return listTipoVendaDB;
            }
        }catch (Exception e){
            Log.i("Exception", "Exception no Metodo TipoVendaREST");
            e.printStackTrace();
            List = null;
            return null;
        }
        return List;
    }

}
