/*
 * Adapts the org.java_websocket client to the small Listener interface: the constructor builds an
 * anonymous subclass that forwards each library callback to the listener, and connect/disconnect
 * drive the wrapped client. Callbacks arrive on the library's own threads, not the caller's.
 */
package com.chinamobile.app.lib.ws;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket客户端, 交给 org.java_websocket 实现
 */
public class WebSocketClient {

	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final org.java_websocket.client.WebSocketClient client;

	public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> extraHeaders) {
		Map<String, String> headers = new HashMap<String, String>();
		// Extra headers are copied into a map, so a repeated header name keeps its last value.
		for (BasicNameValuePair header : extraHeaders) {
			headers.put(header.getName(), header.getValue());
		}
		client = new org.java_websocket.client.WebSocketClient(uri, headers) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				listener.onConnect();
			}

			@Override
			public void onMessage(String message) {
				listener.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				// Copies only the remaining bytes, from the buffer's position to its limit, and
				// advances the position.
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.onMessage(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// The remote flag is not passed on, so the listener cannot tell which side closed.
				listener.onDisconnect(code, reason);
			}

			@Override
			public void onError(Exception ex) {
				listener.onError(ex);
			}
		};
	}

	public void connect() {
		// Returns at once; the library connects on its own thread and reports the result through
		// onConnect or onError.
		client.connect();
	}

	public void disconnect() {
		// An open connection gets a normal closing handshake.
		if (client.isOpen()) {
			client.close();
		} else {
			// 握手未完成时close()不关闭socket
			client.closeConnection(CloseFrame.NEVER_CONNECTED, "");
		}
	}
}
