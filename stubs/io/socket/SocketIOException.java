/*
 * Stand-in for the io.socket (socket.io-java-client) library, which is not served: an error
 * of the connection or one reported by the server.
 */
package io.socket;

public class SocketIOException extends Exception {
	private static final long serialVersionUID = 1L;

	public SocketIOException(String message) {
		super(message);
	}

	public SocketIOException(String message, Exception cause) {
		super(message, cause);
	}
}
