package com.zenbetra.armeetin.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zenbetra.armeetin.UrlManager;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A StringRequest carrying the app's default headers (the ticket), for answers the caller
 * parses itself; the answer's code goes on the event bus as MIGsonRequest's does.
 */
public class MIGStringRequest extends StringRequest {

	private final Map<String, String> headers;

	public MIGStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		// Built once, here. A Volley retry reuses this ticket with the time and location it held
		// at construction.
		headers = UrlManager.getDefaultHttpHeader();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The body is decoded as UTF-8 for intercept, whatever charset the response names. super
		// decodes it again by the response charset. Volley calls this on its network thread.
		MIGsonRequest.intercept(new String(response.data, Charset.forName("UTF-8")));
		return super.parseNetworkResponse(response);
	}
}
