/*
 * Starts the JDK's built-in HttpServer on a free loopback port before each test and stops it
 * after. The tests check HttpRequest's GET and POST helpers against it: status code, Content-Type,
 * body, and headers, with the status line under the null key. They also check the form encoding of
 * POST data and the codes returned for a refused connection or a URL without a scheme.
 */
package com.obmemex.java.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpRequestTest {
	private HttpServer server;
	private String base;

	/**
	 * Answers /echo with the method, the X-Token header and the body it got, and /gone with 410 and
	 * no body; any other path gets 404.
	 */
	@BeforeEach
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			if (exchange.getRequestURI().getPath().equals("/gone")) {
				// A length of -1 sends no body at all, which the test expects to read back as an
				// empty string.
				exchange.sendResponseHeaders(410, -1);
				exchange.close();
				return;
			}
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads the request body to end of stream; a GET sends none, so body stays empty.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			boolean found = exchange.getRequestURI().getPath().equals("/echo");
			// A missing X-Token header gives null, which string concatenation writes as "null"; a
			// GET without it thus yields "GET null " and the empty body.
			String reply = found ? exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token")
					+ " " + body.toString("UTF-8") : "no such page";
			byte[] bytes = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			exchange.getResponseHeaders().add("Reply", "yes");
			// The length given here must match the bytes written below, or the exchange is cut
			// short.
			exchange.sendResponseHeaders(found ? 200 : 404, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getReturnsCodeTypeBodyAndHeaders() {
		HttpResponse response = HttpRequest.getUrl(base + "/echo");
		assertEquals(200, response.getResponseCode());
		assertEquals("text/plain; charset=UTF-8", response.getContentType());
		// The server's reply ends with a space, not a newline, so the expected trailing newline
		// comes from how HttpRequest reads the body.
		assertEquals("GET null \n", response.getContent());
		assertEquals("yes", response.getHeaders().get("Reply"));
		assertTrue(response.getHeaders().get(null).startsWith("HTTP/1.1 200"));

		HttpHeaders headers = new HttpHeaders();
		headers.put("X-Token", "abc");
		assertEquals("GET abc \n", HttpRequest.getUrl(base + "/echo", headers).getContent());
	}

	@Test
	public void postSendsEncodedBody() {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("name", "a b");
		data.put("q", "x&y");
		HttpResponse response = HttpRequest.postUrl(base + "/echo", data);
		assertEquals(200, response.getResponseCode());
		// The map's entries arrive form-encoded in insertion order, the space as "+" and "&" as
		// "%26", followed by one more field the pattern accepts as any run of digits.
		assertTrue(response.getContent().matches("POST null name=a\\+b&q=x%26y&\\d+\n"), response.getContent());

		// With two names and one value, only id=7 is expected; the name without a value is left
		// out.
		response = HttpRequest.postUrl(base + "/echo", new String[] { "id", "extra" }, new String[] { "7" });
		assertTrue(response.getContent().matches("POST null id=7&\\d+\n"), response.getContent());

		HttpHeaders headers = new HttpHeaders();
		headers.put("X-Token", "t");
		// A String body is sent as given, with no form encoding and no extra digits.
		assertEquals("POST t {\"raw\":1}\n", HttpRequest.postUrl(base + "/echo", "{\"raw\":1}", headers).getContent());
	}

	@Test
	public void errorsBecomeCodes() throws Exception {
		HttpResponse response = HttpRequest.getUrl(base + "/missing");
		assertEquals(404, response.getResponseCode());
		assertEquals("no such page\n", response.getContent());
		response = HttpRequest.getUrl(base + "/gone");
		assertEquals(410, response.getResponseCode());
		assertEquals("", response.getContent());

		// Binds a free port and closes it at once, so the request below meets a port nobody
		// listens on.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		// A refused connection is expected to come back as code 408 instead of an exception.
		assertEquals(408, HttpRequest.getUrl("http://127.0.0.1:" + closedPort + "/").getResponseCode());

		assertEquals(400, HttpRequest.getUrl("no-scheme/page").getResponseCode());
	}
}
