/*
 * Exchanges sale items of one sale with the sync web service. It can download the items, with the
 * range chosen by the exclusions check against the stored last-sync date. It can ask the
 * checkvenda endpoint for a count for the sale, and it can upload an item payload. The download
 * and the count query both write the shared Context, data_sinc and resultado fields, so each call
 * overwrites what the previous one left. Replies are two-element arrays, status code first and
 * body second.
 */
package br.com.evvania.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.config.WebServiceCliente;
import br.com.evvania.models.json.VendaItemJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class VendaItemREST {
    private static final String URL_WS = "/ws-finance-mobile/public/sincronizar/vendaitem/venda/";
    private List<VendaItemJson> List;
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

    /**
     * Works like the other downloads, with the sale id as a path segment before the dataSinc
     * segment. A body of "1" from the exclusions check requests everything from a fixed early
     * date. The parsed list is stored in the field, so a later non-200 or empty reply on the same
     * instance returns the earlier list. On a fresh instance it returns null, and a parse failure
     * returns null.
     */
    public List<VendaItemJson> getVendaItemsJson(String host, int cod_usuario, Context context, int id_venda, String isExporting){
        Context = context;
        Gson gson;
        JsonArray arrayObj;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Context);
        data_sinc = prefs.getString("pref_key_DATA_ULTIMA_SINC", "01-01-1889");
        resultado = new WebServiceCliente().get("http://" + host +"/ws-finance-mobile/public/sincronizar/getexclusoes/tabela/VENDA_ITEM/dataSinc/"+data_sinc, context);
        if(resultado[1].equals("1")){
            resposta = new WebServiceCliente().get("http://" + host + URL_WS + id_venda + "/dataSinc/01-01-1899", context);
        }else{
            resposta = new WebServiceCliente().get("http://" + host + URL_WS + id_venda +"/dataSinc/"+data_sinc, context);
        }
        // Remove a UTF-8 BOM that was decoded as Latin-1 characters
        resposta[1] = resposta[1].replace("\u00ef\u00bb\u00bf","");
        // The strip above runs before the emptiness check, so a body made up only of the mark
        // counts as empty.
        try {
            if (resposta[0].equals("200") && !resposta[1].equals("")) {
                gson = new Gson();
                arrayObj = new JsonParser().parse(resposta[1]).getAsJsonArray();
                List = new ArrayList<>();
                for (JsonElement aArrayObj : arrayObj) {
                    VendaItemJson vendaItemJson = gson.fromJson(aArrayObj, VendaItemJson.class);
                    List.add(vendaItemJson);
                }
                return List;
            }
        }catch (Exception e){
            Log.i("Exception", "Exception no Metodo VendaItemREST");
            e.printStackTrace();
            List = null;
            return null;
        }
        return List;
    }

    /**
     * Parses the checkvenda body as an int. For example, status 200 with body "3" returns 3. A
     * non-200 status or an empty body returns 0. A body such as "abc" makes parseInt throw, and
     * the catch logs it and returns 0. The reply replaces resultado, so the exclusions reply from
     * an earlier download is no longer available.
     */
    public int CheckItensVenda(String host, Context context, int id_venda, String isExporting){
        Context = context;
        int qtdItemAtualizados = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Context);
        data_sinc = prefs.getString("pref_key_DATA_ULTIMA_SINC", "01-01-1889");
        resultado = new WebServiceCliente().get("http://" + host + "/ws-finance-mobile/public/sincronizar/checkvenda/venda/" + id_venda, context);
        try {
            if (resultado[0].equals("200") && !resultado[1].equals("")) {
                qtdItemAtualizados = Integer.parseInt(resultado[1]);
            }
        }catch (Exception e){
            Log.i("Exception", "Exception no Metodo VendaItemREST");
            e.printStackTrace();
            return 0;
        }
        return qtdItemAtualizados;
    }

    /**
     * The item payload is posted with the seller code and the hash as path segments. The local
     * resposta shadows the field, so getResposta still returns the reply from before this call.
     * Nothing is caught here; anything the post throws reaches the caller.
     */
    public String[] PostVendaItem(String vendaItens, String hash, String host, int cod_usuario) throws Exception {
        String[] resposta = new WebServiceCliente().post("http://" + host + "/ws-finance-mobile/public/sincronizar/vendaIteminsert/vendedor/" + cod_usuario + "/hash/" + hash, vendaItens);
        // The hash is masked as *** in the logged URL, but the full item payload is appended after
        // it.
        Log.i("ApiInfo", "http://" + host + "/ws-finance-mobile/public/sincronizar/vendaIteminsert/vendedor/" + cod_usuario + "/hash/***/"+vendaItens);
        return resposta;
    }

}
