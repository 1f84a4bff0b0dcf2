/*
 * Fetches the products of one price table from the sync web service and maps the JSON array in the
 * reply to TabelaPrecoProdutoJson objects. An exclusions query for this table since the stored
 * last-sync date decides the range. A body of "1" requests everything from a fixed early date; any
 * other body requests only what changed since the last sync. The price-table identifier goes into
 * the path before the dataSinc segment, and both raw replies stay readable through the getters.
 */
package br.com.evvania.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.config.WebServiceCliente;
import br.com.evvania.models.json.TabelaPrecoProdutoJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class TabelaPrecoProdREST {
    private static final String URL_WS = "/ws-finance-mobile/public/sincronizar/tabelaprecoprodutos/tabelaPreco/";
    private List<TabelaPrecoProdutoJson> List;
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
     * The tabelaPreco value is joined into the path as given, with no encoding. Returns the list
     * on a 200 status with a non-empty body. Returns null on any other reply and on parse
     * failures.
     */
    public List<TabelaPrecoProdutoJson> getTabelaPrecoProdutosJson(String host, int cod_usuario, Context context, String tabelaPreco, String isExporting) {
        Context = context;
        Gson gson;
        JsonArray arrayObj;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Context);
        data_sinc = prefs.getString("pref_key_DATA_ULTIMA_SINC", "01-01-1889");
        resultado = new WebServiceCliente().get("http://" + host +"/ws-finance-mobile/public/sincronizar/getexclusoes/tabela/TABELA_PRECO_PRODUTO/dataSinc/"+data_sinc, context);
        if(resultado[1].equals("1")){
            resposta = new WebServiceCliente().get("http://" + host + URL_WS + tabelaPreco +"/dataSinc/01-01-1899", context);
        }else{
            resposta = new WebServiceCliente().get("http://" + host + URL_WS + tabelaPreco +"/dataSinc/"+data_sinc, context);
        }
        // Clearing the field here makes a non-200 status or an empty body return null. Without it,
        // the list left over from an earlier call on this instance would be returned.
        List = null;
        try {
            if (resposta[0].equals("200") && !resposta[1].equals("")) {
                gson = new Gson();
                arrayObj = new JsonParser().parse(resposta[1]).getAsJsonArray();
                List = new ArrayList<>();
                for (JsonElement aArrayObj : arrayObj) {
                    TabelaPrecoProdutoJson tabelaPrecoProdutoJson = gson.fromJson(aArrayObj, TabelaPrecoProdutoJson.class);
                    List.add(tabelaPrecoProdutoJson);
                }
                return List;
            }
        }catch (Exception e){
            Log.i("Exception", "Exception no Metodo TabelaPrecoProdutoREST");
            e.printStackTrace();
            List = null;
            return null;
        }
        return List;
    }

}
