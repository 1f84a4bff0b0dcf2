/*
 * Stamps the current device time as the last sync date in the default shared preferences, then
 * copies that same value into the ControleSistema row of the current company. The preference is
 * written first and committed synchronously, so the read-back below sees the new value.
 */
package br.com.evvania.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskAtualizaDataSinc {

    public static void AtualizarDataSinc(Context context) {

        //Atualiza data sinc
        SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The result is month-day-year followed by the time with colons, the same string VendaREST
        // later puts in its dataSinc path segment.
        String date = f.format(new Date(System.currentTimeMillis())).replace("/", "-");
        editor.putString("pref_key_DATA_ULTIMA_SINC", date);
        editor.commit();

        //----- Gravar data Sinc do servidor---------
        try {
            // Reading back the committed preference keeps the stored row identical to the
            // preference.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String Data_sinc = prefs.getString("pref_key_DATA_ULTIMA_SINC", "");
            // The company id defaults to "1". A non-numeric value makes parseInt throw, and the
            // catch only prints it, leaving the preference updated but the row unchanged.
            String prefIdEmp = prefs.getString("pref_key_EMPRESA_ATUAL_id", "1");

            ControleSistema cs = new ControleSistema();
            cs.setDataUltimaSincronizacao(Data_sinc);

            ControleSistemaDao daoCS = ControleSistemaDao.getInstance(context);
            daoCS.ControleSistemaUpdateDataSinc(Integer.parseInt(prefIdEmp), cs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
