/*
 * Retrieves sales data for on-device queries: a list of sale headers filtered by seller and
 * status, the detail of one sale, and the item lines of one sale. Each method issues one GET
 * request and stores the raw reply in resposta, overwriting the reply from the previous call. A
 * JSON array body is then mapped with Gson. The results live in instance fields, so a method that
 * receives a non-200 or empty answer returns whatever its field held from an earlier call on the
 * same instance, or null if it was never filled.
 */
package br.com.evvania.rest;

import android.content.Context;

import br.com.evvania.config.WebServiceCliente;
import br.com.evvania.models.apiResponse.VendaDetail;
import br.com.evvania.models.apiResponse.VendaHead;
import br.com.evvania.models.apiResponse.VendaItemDetail;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ConsultaREST {

    private static final String URL_WS_VENDA_HEAD = "/ws-finance-mobile/public/sincronizar/vendashead/";
    private static final String URL_WS_VENDA_DETAIL  = "/ws-finance-mobile/public/sincronizar/vendasdetail/";
    private static final String URL_WS_VENDA_ITEM_DETAIL= "/ws-finance-mobile/public/sincronizar/vendaitemdetail/";

    private String data_sinc;

    /**
     * Shared by all three query methods, so it reflects only the most recent request made through
     * this instance.
     */
    private String[] resposta;
    
    private List<VendaHead> lVendaHead;
    
    private List<VendaItemDetail> lVendaItem;

    private VendaDetail mVendaDetail;

    /**
     * None of the methods here writes this field; it changes only through its setter.
     */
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

    public List<VendaHead> getVendasHead(String wserv, Context context, int cod_user, String status ) {
    
        // For example, cod_user 15 and status "P" give a path ending in
        // vendashead/vendedor/15/filtro/P; status is inserted without encoding.
        String UrlExcl = "http://"+ wserv + URL_WS_VENDA_HEAD + "vendedor/"+ cod_user +"/filtro/"+status;

            this.resposta = new WebServiceCliente().get(UrlExcl, context);

        try {
            if (this.resposta[0].equals("200") && !this.resposta[1].equals("")){
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonArray Jarray = parser.parse(this.resposta[1]).getAsJsonArray();

                // The field is replaced only once a valid response arrives, which is why a failed
                // later call can return an older list.
                lVendaHead = new ArrayList<VendaHead>();

                VendaHead vendaHead;
                for(JsonElement obj : Jarray) {
                    vendaHead = gson.fromJson( obj , VendaHead.class);
                    lVendaHead.add(vendaHead);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            // Any parse or mapping error discards the partially built list and returns null.
            lVendaHead = null;
        }

        return lVendaHead;
    }

    public VendaDetail getVendasDetail(String wserv , Context context , int numeroVenda){

        String UrlExcl = "http://" + wserv + URL_WS_VENDA_DETAIL + "numero/" + numeroVenda;

            this.resposta = new WebServiceCliente().get(UrlExcl, context);

        try {
            if (this.resposta[0].equals("200") && !this.resposta[1].equals("")){
                Gson gson = new Gson();

                JsonParser parser = new JsonParser();

                JsonArray Jarray = parser.parse(this.resposta[1]).getAsJsonArray();

                // If the array is empty, this empty VendaDetail is what gets returned.
                mVendaDetail = new VendaDetail();

                // Each element overwrites the previous one, so with an array of three objects only
                // the third is returned.
                for(JsonElement obj : Jarray) {
                    mVendaDetail = gson.fromJson( obj , VendaDetail.class);
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mVendaDetail = null;
        }
        return mVendaDetail;
    }

    public List<VendaItemDetail> getVendaItemDetail (String wserv, Context context, int numeroVenda){

        // The sale number is appended after numero/, e.g. 120 gives vendaitemdetail/numero/120.
        String UrlExcl = "http://" + wserv + URL_WS_VENDA_ITEM_DETAIL + "numero/" + numeroVenda;

        this.resposta = new WebServiceCliente().get(UrlExcl, context);

        try {
            if (this.resposta[0].equals("200") && !this.resposta[1].equals("")){
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();

                JsonArray Jarray = parser.parse(this.resposta[1]).getAsJsonArray();

                // A new list is created per successful response, so items from a previous sale are
                // not mixed in.
                lVendaItem = new ArrayList<VendaItemDetail>();

                VendaItemDetail vendaItemDetail;

                for(JsonElement obj : Jarray) {

                    vendaItemDetail = gson.fromJson( obj , VendaItemDetail.class);

                    lVendaItem.add(vendaItemDetail);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            lVendaItem = null;
        }

        // Null after an exception; otherwise the list from this call, or the one from an earlier
        // call when this call's response was unusable.
        return lVendaItem;
    }
}
