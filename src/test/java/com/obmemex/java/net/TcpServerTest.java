/*
 * Starts a TcpServer on a free loopback port with a Recorder as handler, connects TcpClients to it
 * and checks message exchange, error echoing, the connection limit and what close does. Recorder
 * pushes every callback into a blocking queue, and next waits for each item, so assertions follow
 * events that arrive on other threads. The server is closed after each test.
 */
package com.obmemex.java.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class TcpServerTest {

	/**
	 * The message type in both directions; its text is all it carries.
	 */
	static class Msg {
		String text;

		Msg(String text) {
			this.text = text;
		}
	}

	/**
	 * Records what a TcpServer or TcpClient hands to its handler; with a server set, it answers
	 * each message with "re:" and the message's text.
	 */
	static class Recorder implements TcpHandler<Msg> {
		final BlockingQueue<Socket> connected = new LinkedBlockingQueue<Socket>();
		final BlockingQueue<Msg> messages = new LinkedBlockingQueue<Msg>();
		final BlockingQueue<TcpErrorMessage> errors = new LinkedBlockingQueue<TcpErrorMessage>();
		final BlockingQueue<Boolean> closed = new LinkedBlockingQueue<Boolean>();
		/**
		 * Set only for the server's handler, so a client's Recorder just records replies instead
		 * of answering.
		 */
		TcpServer<Msg, Msg> server;

		public Class<Msg> getMessageClass() {
			return Msg.class;
		}

		public void onMessage(Socket client, Msg message) {
			messages.add(message);
			if (server != null) {
				try {
					server.send(client, new Msg("re:" + message.text));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		public void onConnected(Socket client) {
			connected.add(client);
		}

		public void onClosed(Socket client, boolean mannualShutdown) {
			closed.add(mannualShutdown);
		}

		public void onError(Socket client, TcpErrorMessage errorMessage) {
			errors.add(errorMessage);
		}
	}

	private TcpServer<Msg, Msg> server;
	private Recorder serverHandler = new Recorder();

	/**
	 * Fails the test instead of blocking forever when no callback comes within five seconds.
	 */
	private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		T item = queue.poll(5, TimeUnit.SECONDS);
		assertNotNull(item, "nothing arrived in time");
		return item;
	}

	private void startServer(int maxConnections) throws Exception {
		server = new TcpServer<Msg, Msg>("127.0.0.1", 0, maxConnections);
		serverHandler.server = server;
		server.setTcpHandler(serverHandler);
	}

	/**
	 * Object as the outgoing type lets a test send values that are not Msg, such as a String.
	 */
	private TcpClient<Object, Msg> connect(Recorder handler) throws Exception {
		TcpClient<Object, Msg> client = new TcpClient<Object, Msg>("127.0.0.1", server.getLocalPort());
		client.setTcpHandler(handler);
		return client;
	}

	/**
	 * Sends a message and checks that its answer comes back.
	 */
	private static void exchange(TcpClient<Object, Msg> client, Recorder handler, String text) throws Exception {
		client.send(new Msg(text));
		assertEquals("re:" + text, next(handler.messages).text);
	}

	@AfterEach
	public void closeServer() throws Exception {
		server.close();
	}

	@Test
	public void messagesGoBothWays() throws Exception {
		startServer(10);
		Recorder clientHandler = new Recorder();
		TcpClient<Object, Msg> client = new TcpClient<Object, Msg>("127.0.0.1", server.getLocalPort());
		// a handler set a while after the client connected still hears of the connection
		Thread.sleep(200);
		client.setTcpHandler(clientHandler);
		// The client hands itself to onConnected as the socket.
		assertSame(client, next(clientHandler.connected));
		exchange(client, clientHandler, "hi");
		assertEquals("hi", next(serverHandler.messages).text);
		client.close();
	}

	@Test
	public void undeserializableLineIsEchoedAsErrorAndConnectionGoesOn() throws Exception {
		startServer(10);
		Recorder clientHandler = new Recorder();
		TcpClient<Object, Msg> client = connect(clientHandler);
		// The server cannot read this line as a Msg: it reports error 500 to its own handler and
		// sends the error back, where the client's handler gets it with the parse exception's name
		// in the description.
		client.send("not a Msg object");
		assertEquals(500, next(serverHandler.errors).getCode());
		TcpErrorMessage echoed = next(clientHandler.errors);
		assertEquals(500, echoed.getCode());
		assertTrue(echoed.getDesc().contains("JsonSyntaxException"), echoed.getDesc());
		// A further exchange shows the bad line did not end the connection.
		exchange(client, clientHandler, "after");
		client.close();
	}

	@Test
	public void refusesClientsBeyondLimitWhileConnected() throws Exception {
		startServer(1);
		Recorder firstHandler = new Recorder();
		TcpClient<Object, Msg> first = connect(firstHandler);
		exchange(first, firstHandler, "one");

		// A raw socket lets the test read the refusal directly: one JSON error line with code -1,
		// after which the server closes and readLine gives null.
		Socket second = new Socket("127.0.0.1", server.getLocalPort());
		BufferedReader reader = new BufferedReader(new InputStreamReader(second.getInputStream(), "UTF-8"));
		TcpErrorMessage refusal = TcpErrorMessage.parseFromJson(reader.readLine());
		assertEquals(-1, refusal.getCode());
		assertEquals("Connection rejected, because connections pool is full!", refusal.getDesc());
		assertNull(reader.readLine());
		second.close();

		first.close();
		// The flag is false because the server did not close this connection itself.
		assertFalse(next(serverHandler.closed));
		// the pool counts the first client's thread as active until it returns from its task
		Thread.sleep(200);

		Recorder thirdHandler = new Recorder();
		// Once the slot is free, a new client is accepted and answered again.
		TcpClient<Object, Msg> third = connect(thirdHandler);
		exchange(third, thirdHandler, "three");
		third.close();
	}

	@Test
	public void closeNotifiesHandlerAndEndsClientReadLoop() throws Exception {
		// Threads alive before the server starts; any thread outside this set later is taken to
		// belong to the server or the client.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		startServer(10);
		Recorder clientHandler = new Recorder();
		TcpClient<Object, Msg> client = connect(clientHandler);
		exchange(client, clientHandler, "hi");

		server.close();
		// server.close reports true to its own handler, while the client, seeing the connection
		// end from the other side, reports false.
		assertTrue(next(serverHandler.closed));
		assertFalse(next(clientHandler.closed));
		client.close();
		// no thread of the server's, its pool's included, outlives it
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(5000);
				assertFalse(thread.isAlive(), thread.getName());
			}
		}
	}
}
