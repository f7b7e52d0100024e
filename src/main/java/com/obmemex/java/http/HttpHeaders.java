package com.obmemex.java.http;

import java.util.LinkedHashMap;

/**
 * HTTP header names mapped to their values, in the order they were put. The status line of a
 * response is kept under the null key, as HttpURLConnection gives it.
 */
public class HttpHeaders extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
