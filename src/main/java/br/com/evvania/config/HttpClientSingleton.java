/*
 * Lazily builds one shared Apache DefaultHttpClient with a 10-second connect timeout and a
 * 20-second read timeout, pooled by a thread-safe connection manager. Callers reach it only
 * through the static getter, which creates it on first use.
 */
package br.com.evvania.config;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientSingleton {

	private static HttpClientSingleton instance;
	/**
	 * In milliseconds, so 10000 means a connection attempt gives up after 10 seconds; the socket
	 * timeout below bounds each wait for data at 20 seconds.
	 */
	private static final int JSON_CONNECTION_TIMEOUT = 10000;
	private static final int JSON_SOCKET_TIMEOUT = 20000;

	private HttpParams httpParameters;
	private void setTimeOut(HttpParams params) {
		HttpConnectionParams.setConnectionTimeout(params, JSON_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, JSON_SOCKET_TIMEOUT);
	}

	private DefaultHttpClient httpclient;

	/**
	 * The client named padrao only lends its default scheme registry to the thread-safe manager.
	 * The same parameters go to both the manager and the final client.
	 */
	private HttpClientSingleton() {
		httpParameters = new BasicHttpParams();
		setTimeOut(httpParameters);
		// The sync steps and the other screens' tasks share this client from several threads.
		DefaultHttpClient padrao = new DefaultHttpClient(httpParameters);
		httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParameters,
				padrao.getConnectionManager().getSchemeRegistry()), httpParameters);
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a client; the instance is
	 * never reset, so later calls return the same client.
	 */
	public static synchronized DefaultHttpClient getHttpClientInstace() {
		if (instance == null)
			instance = new HttpClientSingleton();

		return instance.httpclient;
	}
}
