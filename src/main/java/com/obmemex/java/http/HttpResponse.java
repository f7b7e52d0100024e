package com.obmemex.java.http;

/**
 * The reply to a request made by HttpRequest: status code, headers and body text.
 */
public class HttpResponse {
	private HttpHeaders headers;
	private int responseCode;
	private String encoding;
	private String contentType;
	private int contentLength;
	private String content;

	/**
	 * @return the response headers
	 */
	public HttpHeaders getHeaders() {
		return headers;
	}

	/**
	 * @param headers
	 *            the response headers to set
	 */
	public void setHeaders(HttpHeaders headers) {
		this.headers = headers;
	}

	/**
	 * @return the HTTP status code
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * @param responseCode
	 *            the HTTP status code to set
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * @return the Content-Encoding of the reply, or null
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @param encoding
	 *            the Content-Encoding to set
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * @return the Content-Type of the reply, or null
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType
	 *            the Content-Type to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the Content-Length of the reply, or -1 when unknown
	 */
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * @param contentLength
	 *            the Content-Length to set
	 */
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * @return the body text
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the body text to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
}
