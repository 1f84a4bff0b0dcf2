/*
 * Builds Retrofit clients aimed at the server host stored in the app's default shared preferences.
 * The constructor reads the host once and turns it into an http base URL. Each getClient call then
 * makes a fresh Retrofit with a lenient Gson converter, and on Lollipop or newer gives it its own
 * OkHttp client with body logging and optional timeouts.
 */
package br.com.evvania.api

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient(mContext: Context) {

    private var sharedPreferences: SharedPreferences
    private var servidor: String = ""
    private var baseUrl: String = ""

    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        servidor = sharedPreferences.getString("pref_key_servidor", "") ?: ""
        baseUrl = if (!servidor.endsWith('/')) "http://$servidor/" else "http://$servidor"
    }

    /**
     * Timeout is in milliseconds and defaults to ten seconds; null skips all three timeout
     * settings and leaves OkHttp's defaults.
     */
    fun getClient(timeout : Long? = 10000): Retrofit {

        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val gson = GsonBuilder().setLenient().create()

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            val mHttpClient = OkHttpClient.Builder()
            mHttpClient.addInterceptor(interceptor)

            timeout?.let {
                mHttpClient.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
            }

            val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                    .client(mHttpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()

            retrofit
        } else {
            val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
            retrofit
        }
    }

}
