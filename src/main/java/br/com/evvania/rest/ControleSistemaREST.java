/*
 * Loads system control records from the sync service as ControleSistemaJson objects. getREST first
 * fetches the representative record for the given user and keeps that raw reply in
 * cgc_representante for its getter. It then requests the control list, which carries no date
 * filter, and parses the JSON array body with Gson. The method returns null whenever the status is
 * not "200", the body is empty, or parsing fails.
 */
package br.com.evvania.rest;

import android.content.Context;
import android.util.Log;

import br.com.evvania.config.WebServiceCliente;
import br.com.evvania.models.json.ControleSistemaJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ControleSistemaREST {
    private static final String URL_WS = "/ws-finance-mobile/public/sincronizar/controlesistema";

    private Context context;

    /**
     * Never receives a list, so the fallback return below is always null.
     */
    private ArrayList<ControleSistemaJson> listControleSistemaJson;

    private String[] resposta;

    private int resultado;

    /**
     * Holds the raw status/body array from the representative request; this class stores it
     * without checking its status.
     */
    String[] cgc_representante;

    public String[] getResposta() {
        return resposta;
    }

    public void setResposta(String[] resposta) {
        this.resposta = resposta;
    }

    public String[] getCgc_representante() {
        return cgc_representante;
    }

    public void setCgc_representante(String[] cgc_representante) {
        this.cgc_representante = cgc_representante;
    }

    public List<ControleSistemaJson> getREST(String wserv, int cod_user, Context context) {

        this.context = context;

        // Issued before the control request; its result does not affect whether the control list
        // is parsed.
        this.cgc_representante= new WebServiceCliente().get("http://"+wserv+
                "/ws-finance-mobile/public/sincronizar/getrepresentante/codUser/"+cod_user, context);

        // URL_WS has no trailing slash and nothing is appended, so the full table is requested on
        // every call.
        this.resposta = new WebServiceCliente().get("http://"+wserv+URL_WS, context);

        try {
            // Requires status "200" and a non-empty body; otherwise control drops to the null
            // return.
            if (resposta[0].equals("200") && !resposta[1].equals("")){
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonArray Jarray = parser.parse(resposta[1]).getAsJsonArray();
                ArrayList<ControleSistemaJson> lista = new ArrayList<ControleSistemaJson>();
                ControleSistemaJson controleSistemaJson;
                for(JsonElement obj : Jarray) {
                    controleSistemaJson = gson.fromJson( obj , ControleSistemaJson.class);
                    lista.add(controleSistemaJson);
                }
                return lista;
        }
        }catch (Exception e)
        {
            Log.i("Exception","Exception no Metodo CidadeREST");
            e.printStackTrace();
            listControleSistemaJson = null;
        }

        // Null after an unusable response or a caught exception.
        return listControleSistemaJson;


    }
}
