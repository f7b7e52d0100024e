/*
 * Callbacks called by the TcpClient and TcpServer reader threads: onConnected first, then
 * onMessage or onError for each received line, and onClosed at the end.
 */
package com.obmemex.java.net;

import java.net.Socket;

public interface TcpHandler<T> {
    /**
     * Each non-error line is deserialized as JSON into this class before onMessage is called.
     */
    Class<T> getMessageClass();
    void onMessage(Socket client, T message);
    void onConnected(Socket client);
    /**
     * True when close() calls it; false when a reader thread's loop ends.
     */
    void onClosed(Socket client, boolean mannualShutdown);
    void onError(Socket client, TcpErrorMessage errorMessage);
}
