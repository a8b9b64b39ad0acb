/*
 * Stand-in for Facebook's SDK: a request sent over HTTP, off the main thread, to the Graph address
 * that the system property facebook.graph.url gives, with the access token and the parameters in
 * its query. The callback runs on the main thread with the raw answer, or with an error for a
 * non-2xx answer or a failed connection.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {

	public static final String GRAPH_URL_PROPERTY = "facebook.graph.url";

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	/**
	 * A null method is kept as is and fails later in execute; the SDK treats a null method as GET.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
		return new GraphRequest(accessToken, id, null, HttpMethod.DELETE, callback);
	}

	static String getGraphUrl() {
		return System.getProperty(GRAPH_URL_PROPERTY);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Returns nothing and starts a new thread per call, whereas the SDK's executeAsync returns a
	 * GraphRequestAsyncTask run on its executor.
	 */
	public void executeAsync() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GraphResponse response = execute();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private GraphResponse execute() {
		Uri.Builder query = new Uri.Builder();
		if (accessToken != null)
			query.appendQueryParameter("access_token", accessToken.getToken());
		// Every parameter goes into the query, even for POST, where the SDK sends them in the
		// request body.
		if (parameters != null) {
			for (String key : parameters.keySet())
				query.appendQueryParameter(key, String.valueOf(parameters.get(key)));
		}
		String encodedQuery = query.build().getEncodedQuery();
		String path = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
		try {
			URL url = new URL(getGraphUrl() + path + (encodedQuery == null ? "" : "?" + encodedQuery));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(httpMethod.name());
			int code = conn.getResponseCode();
			boolean ok = code / 100 == 2;
			String body = read(ok ? conn.getInputStream() : conn.getErrorStream());
			conn.disconnect();
			return ok ? new GraphResponse(body, null) : new GraphResponse(null, new FacebookRequestError(code, body));
		} catch (IOException e) {
			return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			in.close();
		}
		return out.toString("UTF-8");
	}
}
