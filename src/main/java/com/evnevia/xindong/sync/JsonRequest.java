package com.evnevia.xindong.sync;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts its put pairs as form fields and answers the reply as a JSONObject; a reply that is not
 * JSON reaches the error listener as a ParseError caused by the JSONException.
 */
public class JsonRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> listener;
	private final Map<String, String> params = new HashMap<String, String>();

	public JsonRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	/**
	 * A null value is left out of the form.
	 */
	public void put(String key, String value) {
		// Volley's form encoding cannot take a null value, so the pair is skipped here instead of
		// failing when the request is sent. A null value does not remove a value put earlier under
		// the same key.
		if (value != null) {
			params.put(key, value);
		}
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 whatever charset the Content-Type header names.
			return Response.success(new JSONObject(new String(response.data, "UTF-8")),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is kept only to satisfy the
			// checked exception.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
