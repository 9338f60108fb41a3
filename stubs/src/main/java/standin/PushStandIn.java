/*
 * Stand-in (stubs/): the carrier's WebSocket push server that RecieveMsgService connects to
 * (/websocket?uid=<wifi MAC>). On connect it sends the messages queued for uid as one text frame
 * holding a JSON array (as the LBS poll does), then each new one as it is queued.
 */
package standin;

import com.alibaba.fastjson.JSONArray;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PushStandIn {

	private WebSocketServer server;
	/** uid (upper-case) -> its open connection */
	private final Map<String, WebSocket> conns = new ConcurrentHashMap<String, WebSocket>();
	private final Consumer<String> flusher = this::flush;

	public void start() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			@Override
			public void onStart() {
				started.countDown();
			}

			@Override
			public void onOpen(WebSocket conn, ClientHandshake hs) {
				URI u = URI.create(hs.getResourceDescriptor());
				String q = u.getQuery() == null ? "" : u.getQuery(), uid = null;
				for (String p : q.split("&")) {
					if (p.startsWith("uid=") && p.length() > 4) {
						uid = p.substring(4).toUpperCase();
					}
				}
				System.out.println("[standin] push connect " + hs.getResourceDescriptor());
				if (!"/websocket".equals(u.getPath()) || uid == null) {
					conn.close(1008, "uid required");
					return;
				}
				conn.setAttachment(uid);
				conns.put(uid, conn);
				flush(uid);
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				if (conn.getAttachment() != null) {
					conns.remove(conn.<String>getAttachment(), conn);
				}
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				System.out.println("[standin] push error " + ex);
				started.countDown();
			}
		};
		server.setReuseAddr(true);
		server.start();
		if (!started.await(10, TimeUnit.SECONDS) || server.getPort() == 0) {
			throw new IllegalStateException("push server did not start");
		}
		Carrier.onQueued = flusher;
	}

	public String url() {
		return "ws://127.0.0.1:" + server.getPort() + "/websocket";
	}

	public void stop() {
		if (Carrier.onQueued == flusher) {
			Carrier.onQueued = null;
		}
		try {
			server.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Sends uid the messages queued for it, if it is connected. */
	private void flush(String uid) {
		WebSocket c = conns.get(uid);
		if (c != null && c.isOpen()) {
			JSONArray msgs = Carrier.take(uid);
			if (!msgs.isEmpty()) {
				System.out.println("[standin] push to " + uid + ": " + msgs.size() + " messages");
				c.send(msgs.toJSONString());
			}
		}
	}
}
