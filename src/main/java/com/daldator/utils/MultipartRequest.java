/*
 * A Volley POST that sends form fields and files in one multipart/form-data body and hands the raw
 * response text to a listener. getBodyContentType and getBody both read mBoundary, which is fixed
 * at construction, so the header and the body separators match. getBody writes one part per
 * parameter, then one part per file under the same part name, then the closing boundary.
 * parseNetworkResponse decodes the bytes as UTF-8, and deliverResponse passes the text to the
 * listener.
 */
package com.daldator.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/** 多表单上传 (multipart/form-data): 参数与文件 (名为 partName) 各为一段, 返回文本 */
public class MultipartRequest extends Request<String> {
	private final String mBoundary = "----daldator" + System.currentTimeMillis();
	private final Response.Listener<String> mListener;
	private final String mPartName;
	private final List<File> mFiles;
	private final Map<String, String> mParams;

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String partName, List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mPartName = partName;
		mFiles = files;
		mParams = params;
		setShouldCache(false);
	}

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String partName, File file, Map<String, String> params) {
		// Delegates with a one-element list so both constructors share getBody's loop.
		this(url, errorListener, listener, partName, Collections.singletonList(file), params);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole body is built in memory, so every file is read completely before anything is
		// sent.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (mParams != null) {
				// Each field part is the boundary line, a Content-Disposition line with the key as
				// name, a blank line, the value, then CRLF. Example: for uid=7 and boundary B the
				// part is --B CRLF Content-Disposition: form-data; name="uid" CRLF CRLF 7 CRLF.
				for (Map.Entry<String, String> e : mParams.entrySet()) {
					out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			// Every file uses mPartName as its field name together with its own file name, and its
			// content type is always application/octet-stream.
			if (mFiles != null) {
				for (File f : mFiles) {
					out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + mPartName
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes("UTF-8"));
					// The whole file is read here; a missing or unreadable file throws an
					// IOException, which is caught below.
					out.write(Files.readAllBytes(f.toPath()));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing delimiter adds two dashes after the boundary; it is written even when
			// there are no params and no files.
			out.write(("--" + mBoundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// The failure is rethrown as AuthFailureError because getBody's signature allows only
			// that checked exception.
			throw new AuthFailureError("上传文件读取失败", e);
		}
		return out.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			// The body is decoded as UTF-8 whatever charset the headers declare; the fallback
			// decodes with the platform's default charset.
			text = new String(response.data, "UTF-8");
		} catch (IOException e) {
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
