/*
 * Stand-in for the io.socket (socket.io-java-client) library, which is not served: a small chat
 * client that talks to the chat server stand-in (test code, com.oblerio.yixin.server.Chat) over a
 * plain TCP connection to the URL's host and port.
 *
 * Protocol: one frame per line, UTF-8. A frame is socket.io 0.9's "type:id:endpoint[:data]"
 * (0 disconnect, 1 connect, 2 heartbeat, 3 message, 4 JSON message, 5 event
 * {"name":..,"args":[..]}, 6 ack, 7 error, 8 noop); in a line, '\' is written "\\", LF "\n" and
 * CR "\r". The server opens with "1::"; the client answers "2::" to the server's "2::" and ends
 * with "0::".
 */
package io.socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What is emitted or sent before the connection is up waits in order and goes out as soon as the
 * server has accepted the connection. Callbacks come on the client's own reader thread. There is
 * no automatic reconnect: after onError, reconnect() opens a new connection and keeps whatever
 * has not been written yet. After disconnect() no callback comes any more.
 */
public class SocketIO {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final String DISCONNECT = "0::";

	private final String host;
	private final int port;
	/** Frames not written yet, oldest first; handed on to each new connection. */
	private BlockingDeque<String> outbox = new LinkedBlockingDeque<String>();
	private IOCallback callback;
	private Connection connection;

	public SocketIO(String url) throws MalformedURLException {
		if (url == null) {
			throw new MalformedURLException("URL 为空");
		}
		URL u = new URL(url);
		if (u.getHost() == null || u.getHost().length() == 0) {
			throw new MalformedURLException("URL 中没有主机: " + url);
		}
		host = u.getHost();
		port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
	}

	/** Opens the connection and reports to callback from now on. */
	public synchronized void connect(IOCallback callback) {
		if (callback == null) {
			throw new IllegalArgumentException("callback 不能为空");
		}
		this.callback = callback;
		if (connection == null || connection.closed) {
			open();
		}
	}

	/** True from the server's "connect" until the connection ends. */
	public boolean isConnected() {
		Connection c;
		synchronized (this) {
			c = connection;
		}
		return c != null && c.handshaken && !c.closed;
	}

	/** Opens a new connection when there is none (after an error or a disconnect). */
	public synchronized void reconnect() {
		if (callback == null) {
			throw new IllegalStateException("reconnect() 之前没有 connect()");
		}
		if (connection == null || connection.closed) {
			open();
		}
	}

	/** Sends the event; its arguments travel as JSON (strings stay strings). */
	public void emit(String event, Object... args) {
		try {
			JSONObject frame = new JSONObject();
			frame.put("name", event);
			frame.put("args", toJsonArray(args));
			enqueue("5:::" + frame.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException("事件参数不能转成 JSON: " + e.getMessage(), e);
		}
	}

	/** Sends a plain text message. */
	public void send(String message) {
		enqueue("3:::" + (message == null ? "" : message));
	}

	/**
	 * Ends the connection: what is queued still goes out when the connection is up, then the
	 * disconnect frame; no callback comes any more.
	 */
	public synchronized void disconnect() {
		callback = null;
		Connection c = connection;
		connection = null;
		BlockingDeque<String> old = outbox;
		outbox = new LinkedBlockingDeque<String>();
		if (c == null) {
			return;
		}
		c.quiet = true;
		if (c.handshaken && !c.closed) {
			old.add(DISCONNECT);
		} else {
			c.close();
		}
	}

	private synchronized void enqueue(String frame) {
		outbox.add(frame);
	}

	private void open() {
		connection = new Connection(outbox);
		connection.start();
	}

	/** The callback for this connection, or null once it is no longer the current one. */
	private synchronized IOCallback callbackOf(Connection c) {
		return c == connection && !c.quiet ? callback : null;
	}

	private static JSONArray toJsonArray(Object[] args) throws JSONException {
		JSONArray a = new JSONArray();
		if (args != null) {
			for (Object o : args) {
				a.put(toJson(o));
			}
		}
		return a;
	}

	private static Object toJson(Object o) throws JSONException {
		if (o == null) {
			return JSONObject.NULL;
		}
		if (o instanceof JSONObject || o instanceof JSONArray || o instanceof String || o instanceof Boolean) {
			return o;
		}
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				throw new JSONException("数字不能是 " + o);
			}
			return o;
		}
		Object wrapped = JSONObject.wrap(o); // maps, collections, arrays
		return wrapped != null ? wrapped : String.valueOf(o);
	}

	private static Object fromJson(Object o) {
		return o == JSONObject.NULL ? null : o;
	}

	static String escape(String frame) {
		StringBuilder b = new StringBuilder(frame.length() + 8);
		for (int i = 0; i < frame.length(); i++) {
			char c = frame.charAt(i);
			if (c == '\\') {
				b.append("\\\\");
			} else if (c == '\n') {
				b.append("\\n");
			} else if (c == '\r') {
				b.append("\\r");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	static String unescape(String line) {
		if (line.indexOf('\\') < 0) {
			return line;
		}
		StringBuilder b = new StringBuilder(line.length());
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\' && i + 1 < line.length()) {
				char n = line.charAt(++i);
				b.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private static void report(Throwable t) {
		System.err.println("SocketIO: 回调出错: " + t);
		t.printStackTrace();
	}

	/** One TCP connection: a reader thread (callbacks) and a writer thread (the outbox). */
	private final class Connection {
		private final BlockingDeque<String> outbox;
		private final CountDownLatch ready = new CountDownLatch(1);
		private final Object writeLock = new Object();
		private Socket socket;
		private Writer out;
		private Thread reader;
		private Thread writer;
		volatile boolean handshaken;
		volatile boolean closed;
		/** Set by disconnect(): no more callbacks. */
		volatile boolean quiet;

		Connection(BlockingDeque<String> outbox) {
			this.outbox = outbox;
		}

		void start() {
			reader = new Thread(new Runnable() {
				public void run() {
					read();
				}
			}, "SocketIO-reader " + host + ":" + port);
			writer = new Thread(new Runnable() {
				public void run() {
					write();
				}
			}, "SocketIO-writer " + host + ":" + port);
			reader.setDaemon(true);
			writer.setDaemon(true);
			reader.start();
			writer.start();
		}

		private void read() {
			try {
				Socket s = new Socket();
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
				synchronized (this) {
					if (closed) {
						s.close();
						return;
					}
					socket = s;
					out = new OutputStreamWriter(s.getOutputStream(), UTF_8);
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
				String line;
				while (!closed && (line = in.readLine()) != null) {
					if (!handle(unescape(line))) {
						return;
					}
				}
				lost(null);
			} catch (IOException e) {
				lost(e);
			}
		}

		/** Handles one frame from the server; false when the connection has ended. */
		private boolean handle(String frame) {
			String[] f = frame.split(":", 4);
			String type = f[0];
			String id = f.length > 1 ? f[1] : "";
			String data = f.length > 3 ? f[3] : "";
			IOCallback cb = callbackOf(this);
			if ("1".equals(type)) {
				if (!handshaken) {
					handshaken = true;
					ready.countDown();
					if (cb != null) {
						try {
							cb.onConnect();
						} catch (RuntimeException e) {
							report(e);
						}
					}
				}
				return true;
			}
			if ("0".equals(type)) {
				close();
				if (cb != null) {
					try {
						cb.onDisconnect();
					} catch (RuntimeException e) {
						report(e);
					}
				}
				return false;
			}
			if ("2".equals(type)) {
				try {
					writeFrame("2::");
				} catch (IOException e) {
					lost(e);
					return false;
				}
				return true;
			}
			if (cb == null) {
				return true;
			}
			boolean autoAck = id.length() > 0 && !id.endsWith("+");
			IOAcknowledge ack = ackFor(id);
			try {
				if ("3".equals(type)) {
					cb.onMessage(data, ack);
				} else if ("4".equals(type)) {
					JSONObject json;
					try {
						json = new JSONObject(data);
					} catch (JSONException e) {
						cb.onError(new SocketIOException("服务器发来的 JSON 无法解析: " + data, e));
						return true;
					}
					cb.onMessage(json, ack);
				} else if ("5".equals(type)) {
					String name;
					Object[] args;
					try {
						JSONObject event = new JSONObject(data);
						name = event.getString("name");
						JSONArray a = event.optJSONArray("args");
						args = new Object[a == null ? 0 : a.length()];
						for (int i = 0; i < args.length; i++) {
							args[i] = fromJson(a.get(i));
						}
					} catch (JSONException e) {
						cb.onError(new SocketIOException("服务器发来的事件无法解析: " + data, e));
						return true;
					}
					cb.on(name, ack, args);
				} else if ("7".equals(type)) {
					cb.onError(new SocketIOException(data.length() > 0 ? data : "聊天服务器报告错误"));
					autoAck = false;
				} else {
					autoAck = false; // 6 (acks to our frames, which never ask for one), 8 noop
				}
			} catch (RuntimeException e) {
				report(e);
			}
			if (autoAck) {
				ack.ack();
			}
			return true;
		}

		/** An acknowledgement for a frame id; "12+" wants the arguments back, "12" a plain ack. */
		private IOAcknowledge ackFor(String id) {
			final boolean withData = id.endsWith("+");
			final String number = withData ? id.substring(0, id.length() - 1) : id;
			final AtomicBoolean sent = new AtomicBoolean(number.length() == 0);
			return new IOAcknowledge() {
				public void ack(Object... args) {
					if (!sent.compareAndSet(false, true)) {
						return;
					}
					String frame = "6:::" + number;
					if (withData) {
						try {
							frame += "+" + toJsonArray(args).toString();
						} catch (JSONException e) {
							throw new IllegalArgumentException("应答参数不能转成 JSON: " + e.getMessage(), e);
						}
					}
					outbox.add(frame);
				}
			};
		}

		private void write() {
			try {
				ready.await();
				while (!closed) {
					String frame = outbox.take();
					try {
						writeFrame(frame);
					} catch (IOException e) {
						outbox.addFirst(frame);
						lost(e);
						return;
					}
					if (frame == DISCONNECT) {
						close();
						return;
					}
				}
			} catch (InterruptedException e) {
				// closed
			}
		}

		private void writeFrame(String frame) throws IOException {
			synchronized (writeLock) {
				out.write(escape(frame));
				out.write('\n');
				out.flush();
			}
		}

		/** Ends the connection without callbacks. */
		void close() {
			Socket s;
			synchronized (this) {
				closed = true;
				s = socket;
			}
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					// already closed
				}
			}
			if (writer != null && Thread.currentThread() != writer) {
				writer.interrupt();
			}
		}

		/** The connection failed or broke: onError (and onDisconnect if it was up). */
		private void lost(IOException e) {
			if (closed) {
				return;
			}
			boolean wasUp = handshaken;
			close();
			IOCallback cb = callbackOf(this);
			if (cb == null) {
				return;
			}
			try {
				if (wasUp) {
					cb.onDisconnect();
					cb.onError(new SocketIOException("与聊天服务器的连接已断开", e));
				} else {
					cb.onError(new SocketIOException("无法连接聊天服务器 " + host + ":" + port, e));
				}
			} catch (RuntimeException r) {
				report(r);
			}
		}
	}
}
