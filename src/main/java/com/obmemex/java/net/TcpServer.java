package com.obmemex.java.net;

import com.obmemex.java.serialization.Serializer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * ServerSocket whose constructor starts a background accept thread. Each accepted client is served
 * by a task on a fixed-size thread pool.
 */
public class TcpServer<S, R> extends ServerSocket {

	private ThreadPoolExecutor threadPool = null;

	/**
	 * Core and maximum sizes are equal, so threads never time out. Tasks beyond the pool size wait
	 * in an unbounded queue.
	 */
	private void setThreadPool(int maxConnections) {
		threadPool = new ThreadPoolExecutor(maxConnections, // Initial
															// pool size
				maxConnections, // Max pool size
				0l, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>() // runnableTaskQueue
		);
	}

	/**
	 * Clients currently being served. Every access synchronizes on the list itself, because
	 * close() drains it from another thread.
	 */
	private ArrayList<Socket> socketList = new ArrayList<Socket>();

	/**
	 * TCP Socket Thread.
	 */
	private class ClientSocketThread implements Runnable {

		Socket client;

		public ClientSocketThread(Socket client) {

			this.client = client;
		}

		/**
		 * Registers the client, then reads newline-delimited lines as TcpClient does. The finally
		 * block always deregisters and closes the client, even if the handler throws.
		 */
		public void run() {

			try {

				if (client != null) {
					synchronized (socketList) {
						socketList.add(client);
					}
				}

				if (tcpHandler != null) {
					tcpHandler.onConnected(client);
				}

				DataInputStream in = new DataInputStream(client.getInputStream());

				// read line-delimited messages from the stream
				BufferedReader buffReader = new BufferedReader(new InputStreamReader(in, encoding));

				String line = null;
				while (client.isConnected() && !client.isInputShutdown() && (line = buffReader.readLine()) != null) {
					if (errorMessagePattern.matcher(line).find()) {
						if (tcpHandler != null) {
							tcpHandler.onError(client, TcpErrorMessage.parseFromJson(line));
						}
						continue;
					}
					if (tcpHandler != null) {
						try {
							// A deserialization or handler failure is reported with code 500 and
							// echoed to the client. The loop then continues, so one bad line does
							// not drop the connection.
							tcpHandler.onMessage(client, Serializer.deserializeJson(line.trim(), tcpHandler.getMessageClass()));
						} catch (Exception ex) {
							TcpErrorMessage tcpErrorMessage = new TcpErrorMessage(500, ex.toString());
							tcpHandler.onError(client, tcpErrorMessage);
							send(client, tcpErrorMessage);
						}
					}
				}
			} catch (Exception ex) {
				if (tcpHandler != null) {
					try {
						TcpErrorMessage tcpErrorMessage = new TcpErrorMessage(-1, ex.toString());
						tcpHandler.onError(client, tcpErrorMessage);
						send(client, tcpErrorMessage);
					} catch (IOException ex2) {
						ex2.printStackTrace();
					}
				}
			} finally {

				// Callback onClosed() event
				try {
					// This is wrapped so that an exception from onClosed cannot skip the removal
					// and close below.
					if (tcpHandler != null) {
						tcpHandler.onClosed(client, false);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// remove the terminated client
				if (client != null) {
					synchronized (socketList) {
						socketList.remove(client);
					}
					try {
						if (client.isClosed() == false) {
							client.close();
						}
					} catch (Exception ex) {
					}
				}

				System.out.println("finally-" + client);
			}
		}
	}

	private class ClientAcceptThread extends Thread {

		/**
		 * Loops until accept throws, which happens once the server socket is closed. The thread
		 * then returns without reporting.
		 */
		public void run() {
			try
			{
				while (true) {
					Socket client = accept(); // blocks until a client connects

					// if the clients being served fill the pool, then shutdown the client connection.
					if (threadPool.getActiveCount() >= threadPool.getMaximumPoolSize()) {
						try {
							String msg = "Connection rejected, because connections pool is full!";
							System.out.println(msg);
							send(client, new TcpErrorMessage(-1, msg));
							client.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						continue;
					}

					threadPool.execute(new ClientSocketThread(client));
				}
			}
			catch(Exception ex)
			{
				return;
			}
		}
	}

	/* Instance */
	private static final Pattern errorMessagePattern = Pattern.compile("\\{\"?code\"?\\:.+,\"?desc\"?\\:.+,\"?originalData\"?\\:.+\\}");
	private TcpHandler<R> tcpHandler;

	private Charset encoding;

	/**
	 * Creates a server socket, bound to the specified port.
	 *
	 * @param port
	 * @param encoding
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpServer(int port, String encoding) throws UnknownHostException, IOException {
		// Integer.MAX_VALUE places effectively no limit on connections.
		this(port, encoding, Integer.MAX_VALUE);
	}

	/**
	 * Creates a server socket, bound to the specified port.
	 *
	 * @param port
	 * @param encoding
	 * @param maxConnections
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpServer(int port, String encoding, int maxConnections) throws UnknownHostException, IOException {
		super(port);
		this.encoding = Charset.forName(encoding);
		setThreadPool(maxConnections);
		new ClientAcceptThread().start();
	}

	/**
	 * Creates a server socket, bound to the specified port.
	 *
	 * @param host
	 * @param port
	 * @param encoding
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpServer(String host, int port, Charset encoding) throws UnknownHostException, IOException {
		this(host, port, encoding, Integer.MAX_VALUE);
	}

	/**
	 * Creates a server socket, bound to the specified port.
	 *
	 * @param host
	 * @param port
	 * @param encoding
	 * @param maxConnections
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpServer(String host, int port, Charset encoding, int maxConnections) throws UnknownHostException, IOException {
		// A backlog of 0 makes ServerSocket use its default queue length.
		super(port, 0, InetAddress.getByName(host));
		this.encoding = encoding;
		setThreadPool(maxConnections);
		new ClientAcceptThread().start();
	}

	/**
	 * Creates a server socket, bound to the specified port.
	 *
	 * @param host
	 * @param port
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpServer(String host, int port) throws UnknownHostException, IOException {
		this(host, port, Charset.forName("UTF-8"), Integer.MAX_VALUE);
	}

	/**
	 * Creates a server socket, bound to the specified port.
	 *
	 * @param host
	 * @param port
	 * @param maxConnections
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpServer(String host, int port, int maxConnections) throws UnknownHostException, IOException {
		this(host, port, Charset.forName("UTF-8"), maxConnections);
	}

	/**
	 * Creates a server socket, bound to the specified port.
	 *
	 * @param port
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpServer(int port) throws UnknownHostException, IOException {
		this(port, "UTF-8", Integer.MAX_VALUE);
	}

	/**
	 * Creates a server socket, bound to the specified port.
	 *
	 * @param port
	 * @param maxConnections
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpServer(int port, int maxConnections) throws UnknownHostException, IOException {
		this(port, "UTF-8", maxConnections);
	}

	/**
	 * @param socket
	 * @param data
	 * @throws IOException
	 */
	public void send(Socket socket, S data) throws IOException {

		// The trailing newline matches the receiver's line framing.
		String json = Serializer.serializeToJson(data) + "\n";
		socket.getOutputStream().write(json.getBytes(this.encoding));
	}

	private void send(Socket socket, TcpErrorMessage errorMessage) throws IOException {

		String json = Serializer.serializeToJson(errorMessage) + "\n";
		socket.getOutputStream().write(json.getBytes(this.encoding));
	}

	public void shutdown(Socket socket) throws IOException, InterruptedException {
		this.shutdown(socket, false);
	}

	/**
	 * Takes clients out one at a time and releases the lock between them, so finishing client
	 * threads can still remove themselves. Each client gets onClosed(true) and is shut down in
	 * both directions. Its read loop then ends, and its thread reports onClosed(false) and closes
	 * it. Closing the server socket stops the accept thread, and the pool's threads end once their
	 * clients are done.
	 */
	public synchronized void close() throws IOException {

		Socket s = null;
		while (true) {
			synchronized (socketList) {
				if (socketList.size() == 0) {
					break;
				}
				s = socketList.get(0);
				socketList.remove(0);
			}

			try {
				// notify the handler before shutting the client down
				if (tcpHandler != null) {

					try {
						tcpHandler.onClosed(s, true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (s != null) {
					s.shutdownInput();
					s.shutdownOutput();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.close();
		threadPool.shutdown();
	}

	/**
	 * Same graceful and immediate semantics as TcpClient.shutdown. The socket itself stays open.
	 */
	public void shutdown(Socket socket, boolean isImmediately) throws IOException, InterruptedException {
		if (isImmediately == false) {
			socket.getOutputStream().flush();
			socket.shutdownOutput();
			while (socket.isOutputShutdown() == false) {
				Thread.sleep(100);
			}

			byte[] b = new byte[2048];
			while (socket.getInputStream().available() > 0 && socket.getInputStream().read(b) > 0) {
				Thread.sleep(100);
			}
			socket.shutdownInput();
		} else {
			socket.shutdownOutput();
			socket.shutdownInput();
		}
	}

	public TcpHandler<R> getTcpHandler() {
		return tcpHandler;
	}

	public void setTcpHandler(TcpHandler<R> tcpHandler) {
		this.tcpHandler = tcpHandler;
	}
}
