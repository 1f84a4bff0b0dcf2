/*
 * Synchronizes the color table by downloading CorJson records from the sync service. getCores
 * takes the last sync date from the default shared preferences and calls the exclusions endpoint
 * for the COR table. A body of "1" makes it request colors from the fixed date 01-01-1899; any
 * other body makes it use the stored date. The two raw replies remain in resultado and resposta,
 * and a parsed list is returned only for a "200" response with a non-empty JSON array body.
 */
package br.com.evvania.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.config.WebServiceCliente;
import br.com.evvania.models.json.CorJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class CorREST {

    private static final String URL_WS = "/ws-finance-mobile/public/sincronizar/cores/";

    private Context context;

    /**
     * Assigned only null, so the final return always yields null.
     */
    private List<CorJson> cores;

    private String data_sinc;

    private String[] resposta;

    private String[] resultado;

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

    public List<CorJson> getCores(String wserv, int cod_user, Context context, String codRepresentante) {

        this.context = context;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // The "01-01-1889" default applies until a sync date has been saved under this key.
        data_sinc = sharedPref.getString("pref_key_DATA_ULTIMA_SINC", "01-01-1889");

        String UrlExcl = "http://"+ wserv + "/ws-finance-mobile/public/sincronizar/getexclusoes/tabela/COR/dataSinc/" + data_sinc;

        // Must precede the color request, since the branch below reads this reply's body at index
        // 1.
        this.resultado = new WebServiceCliente().get(UrlExcl,context);

        // Outside the try block, so an exception thrown by this comparison propagates to the
        // caller.
        if (this.resultado[1].equals("1")) {
            this.resposta = new WebServiceCliente().get("http://"+ wserv + URL_WS + "dataSinc/01-01-1899", context);
        }else{
            this.resposta = new WebServiceCliente().get("http://"+ wserv + URL_WS + "dataSinc/" + data_sinc, context);
        }

        try {
            if (resposta[0].equals("200") && !resposta[1].equals("")){
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // Throws for any body that is not a JSON array, which the catch turns into a null
                // return.
                JsonArray Jarray = parser.parse(resposta[1]).getAsJsonArray();
                List<CorJson> lista = new ArrayList<CorJson>();
                CorJson cor;
                for(JsonElement obj : Jarray) {
                    cor = gson.fromJson( obj , CorJson.class);
                    lista.add(cor);
                }
                return lista;
            }
        }catch (Exception e)
        {
            Log.i("Exception", "Exception no Metodo PessoaREST");
            e.printStackTrace();
            cores = null;
        }

        // Null for every path that does not return the freshly parsed list.
        return cores;

    }

}
