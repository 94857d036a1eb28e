/*
 * Stand-in for the io.socket (socket.io-java-client) library, which is not served: the answer
 * a callback can give to a frame that asked for an acknowledgement.
 */
package io.socket;

public interface IOAcknowledge {
	/** Sends the acknowledgement with these arguments (JSON values, strings, numbers, ...). */
	void ack(Object... args);
}
