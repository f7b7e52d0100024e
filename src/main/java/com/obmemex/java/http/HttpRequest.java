/*
 * Sends one HTTP or HTTPS request through HttpURLConnection and packs the status, headers,
 * encoding, type, length and body into an HttpResponse. Each sending method funnels into the
 * requestUrl that takes a query string. Maps and parallel arrays are URL-encoded as key=value
 * pairs joined by '&', with the current time in milliseconds appended as a final bare token. For
 * GET that string is added to the URL, and for POST it is written as the body. Failures are not
 * thrown; they become a response whose code and content describe the exception.
 */
package com.obmemex.java.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {
	public static final String HTTP_REQUEST_METHOD_GET = "GET";
	public static final String HTTP_REQUEST_METHOD_POST = "POST";

	/**
	 * Timeouts are in milliseconds: 30 seconds to connect and 180 seconds to read.
	 */
	public static final int HTTP_CONNECT_TIMEOUT = 30000;
	public static final int HTTP_READ_TIMEOUT = 180000;

	public static HttpResponse getUrl(String urlPath) {
		return requestUrl(urlPath, HTTP_REQUEST_METHOD_GET, "", null);
	}

	public static HttpResponse getUrl(String urlPath, HttpHeaders requestHeaders) {
		return requestUrl(urlPath, HTTP_REQUEST_METHOD_GET, "", requestHeaders);
	}

	public static HttpResponse postUrl(String urlPath, Map<String, String> data) {
		return requestUrl(urlPath, HTTP_REQUEST_METHOD_POST, data, null);
	}

	public static HttpResponse postUrl(String urlPath,
			Map<String, String> data, HttpHeaders requestHeaders) {
		return requestUrl(urlPath, HTTP_REQUEST_METHOD_POST, data,
				requestHeaders);
	}

	public static HttpResponse postUrl(String urlPath, String data,
			HttpHeaders requestHeaders) {
		return requestUrl(urlPath, HTTP_REQUEST_METHOD_POST, data,
				requestHeaders);
	}

	public static HttpResponse postUrl(String url, String[] params,
			String[] values) {
		return requestUrl(url, HTTP_REQUEST_METHOD_POST, buildStringFromArray(
				params, values), null);
	}

	public static String buildRequestUrl(String urlPath,
			Map<String, String> data) {
		String datastr = buildStringFromMap(data);
		return urlPath.indexOf("?") >= 0 ? urlPath + "&" + datastr : urlPath + "?" + datastr;
	}

	public static String buildRequestUrl(String urlPath, String[] params,
			String[] values) {
		String datastr = buildStringFromArray(params, values);
		return urlPath.indexOf("?") >= 0 ? urlPath + "&" + datastr : urlPath + "?" + datastr;
	}

	private static String buildStringFromMap(Map<String, String> data) {

		StringBuffer dataStrBuffer = new StringBuffer();
		if (data != null) {
			// A pair whose encoding throws, such as one with a null value, is skipped and the
			// remaining pairs are still added.
			for (String key : data.keySet()) {
				try {
					dataStrBuffer.append(URLEncoder.encode(key, "UTF-8") + "="
							+ URLEncoder.encode(data.get(key), "UTF-8") + "&");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Because the time is always appended, a null or empty map still yields a non-empty
		// string, for example "<millis>", and {a:"1"} yields "a=1&<millis>".
		dataStrBuffer.append(System.currentTimeMillis());
		return dataStrBuffer.toString();
	}

	private static String buildStringFromArray(String[] params, String[] values) {

		StringBuffer dataStrBuffer = new StringBuffer();
		// Only the first min(params.length, values.length) pairs are used, and any extra entries
		// in the longer array are ignored.
		for (int i = 0; i < Math.min(params.length, values.length); i++) {
			try {
				dataStrBuffer.append(URLEncoder.encode(params[i], "UTF-8") + "="
						+ URLEncoder.encode(values[i], "UTF-8") + "&");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		dataStrBuffer.append(System.currentTimeMillis());
		return dataStrBuffer.toString();
	}

	public static HttpResponse requestUrl(String url, String method,
			String[] params, String[] values) {
		return requestUrl(url, method, buildStringFromArray(params, values),
				null);
	}

	public static HttpResponse requestUrl(String urlPath, String method,
			Map<String, String> data, HttpHeaders requestHeaders) {
		return requestUrl(urlPath, method, buildStringFromMap(data),
				requestHeaders);
	}

	public static HttpResponse requestUrl(String urlPath, String method,
			String datastr, HttpHeaders requestHeaders) {
		StringBuffer result = new StringBuffer();
		HttpResponse httpResponse = new HttpResponse();
		try {

			// getUrl passes "", so a plain GET leaves the URL unchanged.
			if (HTTP_REQUEST_METHOD_GET.equalsIgnoreCase(method)
					&& datastr != null && datastr.length() > 0) {
				urlPath = urlPath.indexOf("?") >= 0 ? urlPath + "&" + datastr : urlPath + "?" + datastr;

			}
			URL url = new URL(urlPath);
			HttpURLConnection conn;

			// The scheme is the text before "://", compared ignoring case.
			if (urlPath.substring(0, urlPath.indexOf("://"))
					.equalsIgnoreCase("https")) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setRequestMethod(method);
			conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			conn.setReadTimeout(HTTP_READ_TIMEOUT);
			if (requestHeaders != null) {
				for (String key : requestHeaders.keySet()) {
					conn.addRequestProperty(key, requestHeaders.get(key));
				}

			}
			// setDoOutput must be called before getOutputStream. The body is written with the
			// platform default charset and without an explicit content type.
			if (HTTP_REQUEST_METHOD_POST.equalsIgnoreCase(method)
					&& datastr != null && datastr.length() > 0) {

				conn.setDoOutput(true);
				conn.connect();

				OutputStream out = conn.getOutputStream();

				OutputStreamWriter wr = new OutputStreamWriter(out);
				wr.write(datastr);
				wr.flush();
				wr.close();
				out.close();

			} else {
				conn.setDoOutput(false);
				conn.connect();
			}

			HttpHeaders responseHeades = new HttpHeaders();
			// Reads headers by index until a null value. On HttpURLConnection index 0 is normally
			// the status line, whose key is null, so put receives a null key for it.
			for (int i = 0; conn.getHeaderField(i) != null; i++) {
				responseHeades.put(conn.getHeaderFieldKey(i),
						conn.getHeaderField(i));
			}

			httpResponse.setHeaders(responseHeades);

			httpResponse.setResponseCode(conn.getResponseCode());
			httpResponse.setEncoding(conn.getContentEncoding());
			httpResponse.setContentType(conn.getContentType());
			httpResponse.setContentLength(conn.getContentLength());

			// An IOException while reading the body is caught here, so the status, headers and any
			// text already read are still returned.
			try {
				InputStream in;
				// A 4xx or 5xx reply throws here. The error stream then gives the body; it is null
				// when the body is empty.
				try {
					in = conn.getInputStream();
				} catch (IOException ex) {
					in = conn.getErrorStream();
					if (in == null) {
						in = new ByteArrayInputStream(new byte[0]);
					}
					ex.printStackTrace();
					System.out.println(ex);
				}

				BufferedReader rd;
				try {
					// Takes the text after "charset=" in the Content-Type: "text/html;
					// charset=ISO-8859-1" gives "ISO-8859-1", and a null type gives UTF-8. A type
					// with no charset makes substring(-1) throw, which falls back to the platform
					// default below.
					String contentEncoding = conn.getContentType();
					contentEncoding = (contentEncoding == null) ? "UTF-8"
							: contentEncoding.substring(
									contentEncoding.toLowerCase().indexOf(
											"charset=")).replace("charset=", "");
					rd = new BufferedReader(new InputStreamReader(in,
							contentEncoding));
				} catch (Exception e) {
					System.out.println("contentEncoding=null");
					rd = new BufferedReader(new InputStreamReader(in));
				}
				String line = null;
				while ((line = rd.readLine()) != null) {
					// Every line, including the last, ends in "\n", so CRLF replies come back with
					// LF line ends.
					result.append(line).append("\n");
				}
				rd.close();
				in.close();

			} catch (IOException ex) {
				ex.printStackTrace();
				System.out.println(ex);
			}

			conn.disconnect();
			httpResponse.setContent(result.toString());

		} catch (ConnectException ex) {
			ex.printStackTrace();
			httpResponse.setResponseCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
			httpResponse.setContentLength(ex.toString().length());
			httpResponse.setContent(ex.toString());
			httpResponse.setHeaders(new HttpHeaders());
			System.out.println(ex);
		} catch (SocketTimeoutException ex) {
			ex.printStackTrace();
			httpResponse.setResponseCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT);
			httpResponse.setContentLength(ex.toString().length());
			httpResponse.setContent(ex.toString());
			httpResponse.setHeaders(new HttpHeaders());
			System.out.println(ex);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			httpResponse.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
			httpResponse.setContentLength(ex.toString().length());
			httpResponse.setContent(ex.toString());
			httpResponse.setHeaders(new HttpHeaders());
			System.out.println(ex);
		} catch (Exception ex) {
			httpResponse.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
			httpResponse.setContentLength(ex.toString().length());
			httpResponse.setContent(ex.toString());
			httpResponse.setHeaders(new HttpHeaders());
			System.out.println(ex);
			ex.printStackTrace();
		}
		return httpResponse;
	}
}
