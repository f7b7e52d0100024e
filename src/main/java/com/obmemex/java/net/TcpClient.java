package com.obmemex.java.net;

import com.obmemex.java.serialization.Serializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * Socket that connects in its constructor and starts a reader thread when its handler is first
 * set. S is the type passed to send, R the type handed to the handler for each received line.
 */
public class TcpClient<S, R> extends Socket {

	private class TcpReceiveHandlerThread extends Thread {

		/**
		 * Reads newline-delimited lines until end of stream, input shutdown or an exception.
		 * Error-shaped lines go to onError and all others go to onMessage. Any exception ends the
		 * loop and is reported with code -1, and onClosed(false) always runs last.
		 */
		public void run() {
			try {
				if (tcpHandler != null) {
					tcpHandler.onConnected(TcpClient.this);
				}

				// read line-delimited messages from the stream
				BufferedReader buffReader = new BufferedReader(
						new InputStreamReader(TcpClient.this.getInputStream(), encoding));

				String line = null;
				while (TcpClient.this.isConnected() && !TcpClient.this.isInputShutdown()
						&& (line = buffReader.readLine()) != null) {
					// The error pattern is checked before deserializing, so an error line is never
					// passed to onMessage.
					if (errorMessagePattern.matcher(line).find()) {
						if (tcpHandler != null) {
							tcpHandler.onError(TcpClient.this, TcpErrorMessage.parseFromJson(line));
						}
						continue;
					}
					if (tcpHandler != null) {
						tcpHandler.onMessage(TcpClient.this, Serializer.deserializeJson(line.trim(), tcpHandler.getMessageClass()));
					}
				}
			} catch (Exception ex) {
				if (tcpHandler != null) {
					tcpHandler.onError(TcpClient.this, new TcpErrorMessage(-1, ex.toString()));
				}
			} finally {
				if (tcpHandler != null) {
					tcpHandler.onClosed(TcpClient.this, false);
				}
			}
		}
	}

	/* Instance */
	private volatile TcpHandler<R> tcpHandler;
	private Thread receiveHandlerThread = new TcpReceiveHandlerThread();
	/**
	 * Matches a line holding code, desc and originalData keys in that order, with or without
	 * quotes around the names.
	 */
	private Pattern errorMessagePattern = Pattern.compile("\\{\"?code\"?\\:.+,\"?desc\"?\\:.+,\"?originalData\"?\\:.+\\}");
	private Charset encoding;

	/**
	 * @param host
	 * @param port
	 * @param encoding
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpClient(String host, int port, String encoding) throws UnknownHostException, IOException {
		this(host, port, Charset.forName(encoding));
	}

	/**
	 * @param host
	 * @param port
	 * @param encoding
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpClient(String host, int port, Charset encoding) throws UnknownHostException, IOException {
		super(host, port);
		this.encoding = encoding;
	}

	/**
	 * Creates a stream socket and connects it to the specified port number on
	 * the named host.
	 *
	 * @param host
	 *            the host name, or null for the loopback address.
	 * @param port
	 *            the port number.
	 * @throws UnknownHostException
	 *             if the IP address of the host could not be determined.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs when creating the socket.
	 */
	public TcpClient(String host, int port) throws UnknownHostException, IOException {
		this(host, port, Charset.forName("UTF-8"));
	}

	public void connect() throws IOException {
		super.connect(this.getRemoteSocketAddress());
	}

	/**
	 * @param data
	 * @throws IOException
	 */
	public void send(S data) throws IOException {

		// The trailing newline frames the message for the receiver's readLine loop.
		String json = Serializer.serializeToJson(data) + "\n";
		this.getOutputStream().write(json.getBytes(this.encoding));
		this.getOutputStream().flush();
	}

	public void shutdown() throws IOException, InterruptedException {
		this.shutdown(false);
	}

	/**
	 * The handler hears onClosed(true) before the socket closes. Closing then ends the reader
	 * thread's blocked read, which reports onClosed(false) as well.
	 */
	public synchronized void close() throws IOException {

		// notify the handler before closing
		if (tcpHandler != null) {
			tcpHandler.onClosed(TcpClient.this, true);
		}

		super.close();
	}

	/**
	 * Graceful mode flushes and half-closes output first. It then discards input already available
	 * in 2048-byte chunks, pausing 100 ms between reads, before closing input. Immediate mode
	 * skips the flush and drain. Neither mode closes the socket itself.
	 */
	public void shutdown(boolean isImmediately) throws IOException, InterruptedException {
		if (isImmediately == false) {
			this.getOutputStream().flush();
			this.shutdownOutput();
			while (this.isOutputShutdown() == false) {
				Thread.sleep(100);
			}

			byte[] b = new byte[2048];
			while (this.getInputStream().available() > 0 && this.getInputStream().read(b) > 0) {
				Thread.sleep(100);
			}
			this.shutdownInput();
		} else {
			this.shutdownOutput();
			this.shutdownInput();
		}
	}

	/**
	 * The first call also starts the reader thread.
	 *
	 * @param tcpHandler
	 *            the tcpHandler to set
	 */
	public void setTcpHandler(TcpHandler<R> tcpHandler) {
		this.tcpHandler = tcpHandler;
		if (receiveHandlerThread.getState() == Thread.State.NEW) {
			receiveHandlerThread.start();
		}
	}

	/**
	 * @return the tcpHandler
	 */
	public TcpHandler<R> getTcpHandler() {
		return tcpHandler;
	}

}
