package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.utils.Utility;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One plain HTTP request whose Set-Cookie answers are handed to URLConnector, so the session they
 * open is sent with the later server requests.
 */
public class RestApi {
	private final static String LOG_TAG = RestApi.class.getSimpleName();

	public enum RequestMethod {
		GET, POST
	}

	private final String url;
	private final String body;

	/**
	 * @param clearCookies like URLConnector's: drop the cookies gathered so far before this request
	 */
	public RestApi(String url, String body, boolean clearCookies) {
		this.url = url;
		this.body = body;
		if (clearCookies) {
			URLConnector.cookies = null;
		}
	}

	/**
	 * Returns the response body, or "HTTP <status> <message>" when the server answers with an error
	 * status. A redirect is not followed: its cookies are the answer.
	 */
	public byte[] executeUrl(RequestMethod method) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod(method.name());
			if (method == RequestMethod.POST && body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}

			int status = connection.getResponseCode();
			// Header names keep the server's case, so Set-Cookie is matched ignoring it.
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String cookie : header.getValue()) {
						URLConnector.addCookies(cookie);
					}
				}
			}
			Log.d(LOG_TAG, method + " " + url + " -> " + status);

			if (status >= 400) {
				return ("HTTP " + status + " " + connection.getResponseMessage()).getBytes();
			}
			InputStream in = connection.getInputStream();
			try {
				return Utility.getBytes(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
