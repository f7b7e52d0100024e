import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import com.obmemex.java.net.TcpClient;
import com.obmemex.java.net.TcpErrorMessage;
import com.obmemex.java.net.TcpHandler;
import com.obmemex.java.net.TcpServer;

/**
 * Starts a TcpServer on loopback that answers each message, sends it two messages from a
 * TcpClient, prints the replies and closes both.
 */
public class EchoExample {

	/**
	 * A handler of String messages that hands each one to onMessage(Socket, String).
	 */
	private static abstract class StringHandler implements TcpHandler<String> {
		public Class<String> getMessageClass() {
			return String.class;
		}

		public void onConnected(Socket client) {
		}

		public void onClosed(Socket client, boolean mannualShutdown) {
		}

		public void onError(Socket client, TcpErrorMessage errorMessage) {
			System.out.println("error " + errorMessage.getCode() + ": " + errorMessage.getDesc());
		}
	}

	public static void main(String[] args) throws Exception {
		final TcpServer<String, String> server = new TcpServer<String, String>("127.0.0.1", 0);
		server.setTcpHandler(new StringHandler() {
			public void onMessage(Socket client, String message) {
				try {
					server.send(client, "echo: " + message);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		final CountDownLatch replies = new CountDownLatch(2);
		final CountDownLatch readEnded = new CountDownLatch(1);
		TcpClient<String, String> client = new TcpClient<String, String>("127.0.0.1", server.getLocalPort());
		client.setTcpHandler(new StringHandler() {
			public void onMessage(Socket socket, String message) {
				System.out.println("reply: " + message);
				replies.countDown();
			}

			public void onClosed(Socket socket, boolean mannualShutdown) {
				readEnded.countDown();
			}
		});

		client.send("hello");
		client.send("world");
		replies.await();

		// half-close first, so that the read loop ends before the socket closes
		client.shutdown();
		readEnded.await();
		client.close();
		server.close();
	}
}
