/*
 * Static helpers with no shared state. They check whether any network is connected, test whether a
 * host accepts an HTTP connection, capitalize text, replace a fixed list of HTML entities with
 * accented characters, and strip accents from text.
 */
package br.com.evvania.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;
import java.net.URLConnection;
import java.text.Normalizer;

public class Utils {

    /**
     * Returns true once any network reported by getAllNetworkInfo is in the CONNECTED state. It
     * returns false when the service or the array is null.
     */
    public static boolean isNetworkAvailable(Context contexto) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                    break;
                }
            }
        }
        return connected;
    }

    /**
     * The whole text is lowercased first, so only the first character ends up upper case. For
     * example, "sÃO pAULO" becomes "São paulo". Empty text comes back empty.
     */
    public static String CapitalizeFirstLetter(String text){

        text = text.toLowerCase();

        if (text != null && text.length() != 0) {
            return text.substring(0, 1).toUpperCase() + text.substring(1);
        } else {
            return text;
        }

    }

    public static boolean isConnectedToServer(String host, int timeout) {
        try {

            URL myUrl = new URL("http://" + host);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Each listed entity sequence is replaced by its character wherever it appears. For example,
     * "&Ccedil;&atilde;o" becomes "Ção". Entities not in the list stay as they are.
     */
    public static String ConverterString(String aux) {

        //Carateres especiais em código HTML/XML
        aux = aux.replace("&Aacute;", "Á");
        aux = aux.replace("&Acirc;", "Â");
        aux = aux.replace("&Atilde;", "Ã");
        aux = aux.replace("&agrave;", "à");
        aux = aux.replace("&aacute;", "á");
        aux = aux.replace("&acirc;", "â");
        aux = aux.replace("&atilde;", "ã");
        aux = aux.replace("&Ograve;", "Ò");
        aux = aux.replace("&Oacute;", "Ó");
        aux = aux.replace("&Ocirc;", "Ô");
        aux = aux.replace("&Otilde;", "Õ");
        aux = aux.replace("&ograve;", "ò");
        aux = aux.replace("&oacute;", "ó");
        aux = aux.replace("&ocirc;", "ô");
        aux = aux.replace("&otilde;", "õ");
        aux = aux.replace("&Egrave;", "È");
        aux = aux.replace("&Eacute;", "É");
        aux = aux.replace("&Ecirc;", "Ê");
        aux = aux.replace("&egrave;", "è");
        aux = aux.replace("&eacute;", "é");
        aux = aux.replace("&ecirc;", "ê");
        aux = aux.replace("&Igrave;", "Ì");
        aux = aux.replace("&Iacute;", "Í");
        aux = aux.replace("&igrave;", "ì");
        aux = aux.replace("&iacute;", "í");
        aux = aux.replace("&Ugrave;", "Ù");
        aux = aux.replace("&Uacute;", "Ú");
        aux = aux.replace("&ugrave;", "ù");
        aux = aux.replace("&uacute;", "ú");
        aux = aux.replace("&Ccedil;", "Ç");
        aux = aux.replace("&ccedil;", "ç");
        aux = aux.replace("&circ;", "^");
        aux = aux.replace("&tilde;", "~");
        aux = aux.replace("&167;", "º");
        aux = aux.replace("&166;", "ª");

        return aux;

    }

    public static String unaccent(String s) {
        // NFD splits each accented letter into its base letter plus a combining mark. The regex
        // then deletes every non-ASCII character, so "ação" becomes "acao". Characters with no
        // ASCII base, such as "º", are removed entirely.
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        return temp.replaceAll("[^\\p{ASCII}]", "");
    }

}
