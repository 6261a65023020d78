/*
 * Sends form POSTs through the single client from CustomHttpClient, using the static timer as the
 * timeout for each request. The response body is buffered before it is returned. A failure to
 * reach the server comes back as null rather than as an exception, so every caller must check for
 * null.
 */
package com.jalrafen.entercrm.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.params.HttpConnectionParams;

public class BasicPost {

	/** 之后各次请求的连接和读取超时（毫秒） */
	private static int timer = 10000;

	public static void setTimer(int ms) {
		timer = ms;
	}

	/**
	 * 以 UTF-8 表单提交参数
	 * @return 服务器的响应（内容已读入）；服务器无应答时为 null
	 * @throws IOException 其他读写错误
	 */
	public static HttpResponse post(String url, List<NameValuePair> pairs) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		// The timeouts are set on this request's own params. A later setTimer call therefore
		// changes only requests built after it, not one already running.
		HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), timer);
		HttpConnectionParams.setSoTimeout(httpPost.getParams(), timer);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = CustomHttpClient.getCustomHttpClient().execute(httpPost);
			// 读入内存，连接立即归还连接池
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} catch (ConnectException | InterruptedIOException | NoHttpResponseException
				| UnknownHostException e) {
			// ConnectException covers a refused connection and UnknownHostException a bad host
			// name. InterruptedIOException covers both connect and read timeouts. Any other
			// IOException still reaches the caller.
			return null;
		}
	}
}
