package com.jalrerex.jhatpat.ServerUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;

import android.util.Log;

/**
 * Blocking HTTP calls for the AsyncTasks. Every method sets HostUrl.checkNull to true when a 2xx
 * response with a body came back and returns that body; otherwise it sets the flag to false and
 * returns null. None of them throws.
 */
public class HttpConnectionMethod {

	private static final int TIMEOUT = 30000;

	/** POSTs the params url-encoded (UTF-8). */
	public static String post(String url, List<NameValuePair> params) {
		try {
			return send(url, new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (Exception e) {
			Log.e("HttpConnectionMethod", url + " > " + e);
			HostUrl.checkNull = false;
			return null;
		}
	}

	/** Same request as post: the params url-encoded (UTF-8) in a POST body. */
	public static String HttpResponse(String url, List<NameValuePair> params) {
		return post(url, params);
	}

	/** POSTs the multipart body with its own multipart/form-data content type. */
	public static String postMultipartEntity(String url, MultipartEntity entity) {
		return send(url, entity);
	}

	/** GETs the url as given (any query string is already on it). */
	public static String HttpGet(String url) {
		return send(url, null);
	}

	/** A null entity makes a GET, any other a POST of that entity. */
	private static String send(String url, HttpEntity entity) {
		HttpURLConnection conn = null;
		String body = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (entity != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				long length = entity.getContentLength();
				if (length >= 0) {
					conn.setFixedLengthStreamingMode(length);
				} else {
					conn.setChunkedStreamingMode(0);
				}
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				in.close();
				if (buffer.size() > 0) {
					body = buffer.toString("UTF-8");
				}
			} else {
				Log.e("HttpConnectionMethod", url + " > HTTP " + code);
			}
		} catch (Exception e) {
			Log.e("HttpConnectionMethod", url + " > " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		HostUrl.checkNull = body != null;
		return body;
	}
}
