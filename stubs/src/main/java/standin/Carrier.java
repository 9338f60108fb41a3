/*
 * Stand-in (stubs/): the state the carrier's servers share (the WSMP portal server, the captive
 * portal gateway, the LBS / message server and the push server): who is logged on where, which
 * devices the gateway lets through, the message queues of the known clients, and the SSID list
 * (stubs/data/ssids.json). Also the small HTTP helpers those stand-ins use.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

final class Carrier {

	/** One portal logon (WSMP login until logout). */
	static final class Session {
		String custCode, sessionid, mac, ip, apmac;
		long since = System.currentTimeMillis();
		final AtomicLong bytes = new AtomicLong();
	}

	/** custCode -> its logon */
	static final Map<String, Session> ONLINE = new ConcurrentHashMap<String, Session>();
	/** device address -> custCode, for devices the gateway lets through */
	static final Map<String, String> AUTHORISED = new ConcurrentHashMap<String, String>();
	/** client id (upper-case MAC) -> messages not yet delivered; the keys are the known clients */
	private static final Map<String, List<JSONObject>> QUEUES = new ConcurrentHashMap<String, List<JSONObject>>();
	private static final AtomicInteger DMID = new AtomicInteger();
	/** told the client id whenever a message is queued (the push server delivers it at once) */
	static volatile Consumer<String> onQueued;

	private Carrier() {
	}

	private static List<JSONObject> queue(String clientid) {
		return QUEUES.computeIfAbsent(clientid.toUpperCase(), k -> new ArrayList<JSONObject>());
	}

	static void known(String clientid) {
		if (clientid != null && !clientid.isEmpty()) {
			queue(clientid);
		}
	}

	static List<String> clients() {
		return new ArrayList<String>(QUEUES.keySet());
	}

	/** Queues msg for clientid as {"dmid","clientid"[,"from"],"msg"}; returns the dmid. */
	static int send(String clientid, String from, JSONObject msg) {
		JSONObject o = new JSONObject(true);
		o.put("dmid", DMID.incrementAndGet());
		o.put("clientid", clientid);
		if (from != null) {
			o.put("from", from);
		}
		o.put("msg", msg);
		List<JSONObject> q = queue(clientid);
		synchronized (q) {
			q.add(o);
		}
		Consumer<String> c = onQueued;
		if (c != null) {
			c.accept(clientid.toUpperCase());
		}
		return o.getIntValue("dmid");
	}

	/** Removes and returns the messages queued for clientid. */
	static JSONArray take(String clientid) {
		List<JSONObject> q = queue(clientid);
		synchronized (q) {
			JSONArray a = new JSONArray(new ArrayList<Object>(q));
			q.clear();
			return a;
		}
	}

	static JSONArray ssids() throws IOException {
		return JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/data/ssids.json")), StandardCharsets.UTF_8));
	}

	static String ip(HttpExchange ex) {
		return ex.getRemoteAddress().getAddress().getHostAddress();
	}

	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String p : q.split("&")) {
				int i = p.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			ex.getResponseBody().write(b);
		}
		ex.close();
	}
}
