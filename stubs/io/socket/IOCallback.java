/*
 * Stand-in for the io.socket (socket.io-java-client) library, which is not served: what a
 * SocketIO reports. Every method is called on the client's own background thread.
 */
package io.socket;

import org.json.JSONObject;

public interface IOCallback {
	/** The connection ended: the server closed it, or it was lost after an error. */
	void onDisconnect();

	/** The server accepted the connection; what was queued before has been sent. */
	void onConnect();

	/** A plain text message. */
	void onMessage(String data, IOAcknowledge ack);

	/** A JSON message. */
	void onMessage(JSONObject json, IOAcknowledge ack);

	/** A named event with its arguments (JSONObject, JSONArray, String, Number, Boolean or null). */
	void on(String event, IOAcknowledge ack, Object... args);

	/** The connection failed or the server reported an error. */
	void onError(SocketIOException socketIOException);
}
