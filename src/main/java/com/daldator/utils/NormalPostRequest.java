/*
 * A Volley POST whose fields Volley form-encodes from getParams and whose response body is parsed
 * into a JSONObject for the listener. A body that is not valid JSON becomes a ParseError, which
 * goes to the error listener instead.
 */
package com.daldator.utils;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/** 表单 POST 请求, 返回 JSON 对象 */
public class NormalPostRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> mListener;
	private final Map<String, String> mParams;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		// The map is returned as given; Volley sends no body when it is null or empty.
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 whatever charset the headers declare.
			return Response.success(new JSONObject(new String(response.data, "UTF-8")),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
