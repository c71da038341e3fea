/*
 * Volley calls parseNetworkResponse on its worker thread, which turns the response bytes into T
 * with Gson, then passes the result to deliverResponse for the listener. Headers and form fields
 * build up in two maps that Volley reads through getHeaders and getParams when it sends, so they
 * must be added before the request is queued.
 */
package com.zenbetra.base.connection.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose JSON answer is parsed with Gson into the given type. POST bodies are
 * form fields (UTF-8) added with addBody.
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson gson = new Gson();
	/**
	 * A Type rather than a Class, so generic targets such as a list type can be parsed.
	 */
	private final Type type;
	private final Response.Listener<T> listener;
	private final Map<String, String> headers = new HashMap<String, String>();
	private final Map<String, String> params = new HashMap<String, String>();

	public GsonRequest(String url, Type type, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// Defaults to GET. Volley sends a body only for methods such as POST and PUT, so addBody
		// has no effect here.
		this(Method.GET, url, type, listener, errorListener);
	}

	public GsonRequest(int method, String url, Type type, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.type = type;
		this.listener = listener;
	}

	public void addHeaders(Map<String, String> headers) {
		if (headers != null) {
			// An entry with an existing name replaces the earlier value.
			this.headers.putAll(headers);
		}
	}

	public void addBody(String key, String value) {
		params.put(key, value);
	}

	public void addBody(Map<String, String> params) {
		if (params != null) {
			this.params.putAll(params);
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected String getParamsEncoding() {
		// Volley URL-encodes the form fields with this charset and names it in the body's content
		// type.
		return "UTF-8";
	}

	/** The body text of an answer. */
	protected String getRealString(byte[] data) {
		// Always decodes as UTF-8, whatever charset the response declares; a subclass can override
		// this method.
		return new String(data, Charset.forName("UTF-8"));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			T result = gson.fromJson(getRealString(response.data), type);
			// Cache metadata built from the response headers lets Volley's cache store the entry.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any parse failure, including a Gson syntax error, goes to the error listener as a
			// ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this on its delivery thread, which is the main thread by default.
		listener.onResponse(response);
	}
}
