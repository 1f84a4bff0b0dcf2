/*
 * Handles two user-related exchanges with the sync web service. One downloads the user's records
 * by user code. The other posts a hash to fetch ApiInfo entries and copies fields of the first
 * entry into the default SharedPreferences. getInfo reads preferences through the Context stored
 * by the constructor, while getUsuarioJson uses the Context passed to it. Replies come back as
 * two-element arrays, status code first and body second, and the latest one is kept in resposta.
 */
package br.com.evvania.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.evvania.config.WebServiceCliente;
import br.com.evvania.models.apiResponse.ApiInfo;
import br.com.evvania.models.json.UsuarioJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UsuarioREST {
    private static final String URL_WS = "/ws-finance-mobile/public/sincronizar/usuario/";
    private List<UsuarioJson> List;
    private String[] resposta;
    private List<ApiInfo> listApiInfo;

    /**
     * Both are assigned on each getInfo call and are not used by the other method.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private Context mContext;


    public String[] getResposta() {
        return resposta;
    }

    public void setResposta(String[] resposta) {
        this.resposta = resposta;
    }

    public UsuarioREST(Context context) {
        this.mContext = context;
    }

    /**
     * There is no exclusions check here: the user's records are always requested by user code
     * alone. A 200 status with a non-empty body returns the parsed list. Any other reply returns
     * the field List, which is only ever set to null. Parse failures are printed and return null.
     */
    public List<UsuarioJson> getUsuarioJson(String host, int cod_usuario, Context context, String isExporting) {
        Gson gson;
        JsonArray arrayObj;
        resposta = new WebServiceCliente().get("http://" + host + URL_WS + "codUser/" + cod_usuario, context);
        try {
            if (resposta[0].equals("200") && !resposta[1].equals("")) {
                gson = new Gson();
                arrayObj = new JsonParser().parse(resposta[1]).getAsJsonArray();
                List<UsuarioJson> listUserDB = new ArrayList<>();
                for (JsonElement aArrayObj : arrayObj) {
                    UsuarioJson usuarioJson = gson.fromJson(aArrayObj, UsuarioJson.class);
                    listUserDB.add(usuarioJson);
                }
                return listUserDB;
            }
        } catch (Exception e) {
            e.printStackTrace();
            List = null;
            return null;
        }
        return List;
    }

    /**
     * The hash is sent as the POST body, and the POST runs outside the try, so anything it throws
     * reaches the caller. On success, the getRazaoSocial and getCgc values of the first entry are
     * saved under pref_log_empresa and pref_log_cnpj with apply(), which updates memory at once
     * and writes to disk in the background. An empty array makes get(0) throw. That exception,
     * like a parse failure, is logged through Timber at verbose level and returns null. A non-200
     * status or an empty body returns listApiInfo as it was left by an earlier call, or null if
     * there was none.
     */
    public List<ApiInfo> getInfo(String hash, int cod_usuario, String host) throws Exception {
        resposta = new WebServiceCliente().post("http://" + host + "/ws-finance-mobile/public/sincronizar/getinfo/codUser/" + cod_usuario, hash);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            if (resposta[0].equals("200") && !resposta[1].equals("")) {
                Gson gson = new Gson();
                JsonArray arrayObj = new JsonParser().parse(resposta[1]).getAsJsonArray();
                ApiInfo objReceived;
                listApiInfo = new ArrayList<>();
                for (JsonElement aArrayObj : arrayObj){
                    objReceived = gson.fromJson(aArrayObj, ApiInfo.class);
                    listApiInfo.add(objReceived);
                }
                editor = prefs.edit();
                editor.putString("pref_log_empresa", listApiInfo.get(0).getRazaoSocial());
                editor.putString("pref_log_cnpj", listApiInfo.get(0).getCgc());
                editor.apply();
                return listApiInfo;
            }
        }catch (Exception e){
            Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + e.getMessage());
            listApiInfo = null;
            return null;
        }
        return listApiInfo;
    }

}
