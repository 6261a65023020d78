/*
 * Builds one DefaultHttpClient on first use and returns that same instance on every later call.
 * The method is synchronized, so two threads calling it first at the same time cannot create two
 * clients. The thread-safe connection manager lets background requests share the client. Its
 * cookie store carries the login session between requests.
 */
package com.jalrafen.entercrm.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * 全应用共用一个线程安全的 HttpClient，其 Cookie 保存登录的会话
 */
public class CustomHttpClient {

	private static HttpClient customHttpClient;

	public static synchronized HttpClient getCustomHttpClient() {
		if (customHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			SchemeRegistry registry = new SchemeRegistry();
			// These ports are used when a URL gives none: port 80 for "http" and port 443 for
			// "https".
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			customHttpClient = new DefaultHttpClient(
					new ThreadSafeClientConnManager(params, registry), params);
		}
		return customHttpClient;
	}
}
