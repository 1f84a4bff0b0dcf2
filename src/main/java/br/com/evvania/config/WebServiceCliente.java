package br.com.evvania.config;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import timber.log.Timber;

public class WebServiceCliente {


	public final String[] get(String url, Context context) {

			String[] infoConexao = new String[2];
			HttpGet get = new HttpGet(url);

			try {

				HttpResponse response = HttpClientSingleton.getHttpClientInstace().execute(get);

                HttpEntity entity = response.getEntity();

				// With no entity both slots stay null and that array is returned, so callers must
				// handle a null status and a null body.
				if (entity != null) {
                    // Read the content stream
                    infoConexao[0] = String.valueOf(response.getStatusLine().getStatusCode());
                    InputStream instream = entity.getContent();

                    // Unlike post, the body goes through Html.fromHtml, which decodes HTML
                    // entities and drops tags before the text is kept.
                    infoConexao[1] = Html
                            .fromHtml(this.toString(instream, EntityUtils.getContentCharSet(entity)))
                            .toString().replace("ï»¿", "").
                                    replace("ï»¿ï»¿", "").replace("\uFEFF", "");


                    instream.close();
                    Log.i("ApiInfo", "\n\nResult from : " + url
                            + "\n" + infoConexao[0]
                            + " : " + infoConexao[1]);

                }

			} catch (IllegalArgumentException e) {
					// "404" in these branches is set here, not received from a server, so callers
					// tell the failures apart by the second slot: IllegalArgumentException,
					// ConnectTimeOutException, SocketTimeoutException, or EnderecoInvalido for
					// anything else.
					Log.e("Exception",
							"Falha ao acessar Web service, Endereço invalido", e);
					infoConexao[0] = "404"; infoConexao[1] = "IllegalArgumentException";
					return infoConexao;
			} catch (ConnectTimeoutException e) {
					Log.e("Exception", "Falha ao acessar Web service, TimeOutException", e);
					infoConexao[0] = "404"; infoConexao[1] = "ConnectTimeOutException";
					return infoConexao;
			} catch (SocketTimeoutException e) {
					Log.e("Exception", "Falha ao acessar Web service, SocketTimeoutException", e);
					infoConexao[0] = "404"; infoConexao[1] = "SocketTimeoutException";
					return infoConexao;
			} catch (Exception e) {
					Log.e("Exception", "Falha ao acessar Web service", e);
					infoConexao[0] = "404"; infoConexao[1] = "EnderecoInvalido";
					return infoConexao;
			}

			return infoConexao;
	}



	/**
	 * The URI is parsed inside the try, so a malformed url ends in the generic catch with status
	 * "0" instead of an exception.
	 */
	public final String[] post(String url, String pJson) {

	String[] infoConexao = new String[2];
	try {


		HttpPost post = new HttpPost(new URI(url));
		post.setHeader("Content-type", "application/json");

        // The body is encoded as UTF-8, while the Content-type header set above names no charset.
        post.setEntity(new StringEntity(pJson, "UTF-8"));

        HttpResponse response = HttpClientSingleton.getHttpClientInstace().execute(post);

		HttpEntity entity = response.getEntity();

		if (entity != null) {
			// Read the content stream
			infoConexao[0] = String.valueOf(response.getStatusLine().getStatusCode());
			InputStream instream = entity.getContent();
			infoConexao[1] = this.toString(instream, EntityUtils.getContentCharSet(entity))
					.replace("ï»¿", "")
					.replace("ï»¿ï»¿", "").replace("\uFEFF", "");
			instream.close();

			Log.d("ApiInfo", 	"Result from post JsonPost : " + infoConexao[0] + " : " + infoConexao[1]);

			return infoConexao;
		}

	} catch (Exception e) {
        // Only the exception message is logged, at VERBOSE through Timber, without the stack
        // trace.
        Timber.log(Log.VERBOSE, getClass().getSimpleName() + ": " + e.getMessage());

		// "0" marks a failed connection and cannot match a real HTTP status code. The second slot
		// appends the exception message to a fixed user-facing text.
		infoConexao[0] = "0";

		infoConexao[1] = "Tente novamente! Não foi possível estabelecer conexão com o " +
				"servidor informado nas configurações do aplicativo, o servidor está inacessível. \n\n" +  e.getMessage();

		return infoConexao;
	}
        // Reached only when the response has no entity, so both slots are null.
        return infoConexao;
    }

    /**
     * Reads until read returns 0 or -1. An IOException stops reading and returns the bytes read so
     * far. The bytes are decoded with the charset the response declares, ISO-8859-1 (one char
     * per byte) when it declares none.
     */
    private String toString(InputStream is, String charset) throws UnsupportedEncodingException {
			byte[] bytes = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
					int i;
					while ((i = is.read(bytes)) > 0) {
							baos.write(bytes, 0, i);
					}
			} catch (IOException e) {
					Log.i("ApiInfo", "toString");
					e.printStackTrace();
			}
			return new String(baos.toByteArray(), charset != null ? charset : "iso-8859-1");
    }


}
