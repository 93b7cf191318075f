// Stand-in for afinal's FinalHttp: asynchronous GET/POST over HttpURLConnection on a background thread,
// results delivered to the AjaxCallBack on the main thread.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import android.os.Handler;
import android.os.Looper;

public class FinalHttp {

	private int timeout = 10 * 1000;
	private String charset = "utf-8";
	private int retryCount = 5;
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	public FinalHttp() {
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void configCharset(String charSet) {
		this.charset = charSet;
	}

	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url = url + "?" + query;
		}
		send(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(url, params == null ? "" : params.getParamString(), callBack);
	}

	/**
	 * afinal calls the callback's onStart before the request, but this stub calls only onSuccess
	 * or onFailure.
	 */
	@SuppressWarnings("unchecked")
	private void send(final String url, final String body, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<Object> callback = (AjaxCallBack<Object>) callBack;
		final Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				IOException error = null;
				for (int i = 0; i <= retryCount; i++) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						try {
							final String result = execute(conn, body);
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess(result);
								}
							});
						} catch (final StatusException e) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.onFailure(e, e.status, e.getMessage());
								}
							});
						} finally {
							conn.disconnect();
						}
						return;
					} catch (IOException e) {
						error = e;
					}
				}
				final IOException e = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(e, 0, e.getMessage());
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	// Returns the decoded body, or throws StatusException for a status >= 300.
	private String execute(HttpURLConnection conn, String body) throws IOException, StatusException {
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int status = conn.getResponseCode();
		if (status >= 300) {
			throw new StatusException(status);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), charset);
	}

	// An answer with an error status; not an IOException, so it is not retried.
	private static class StatusException extends Exception {

		int status;

		StatusException(int status) {
			super("response status error code:" + status);
			this.status = status;
		}
	}
}
