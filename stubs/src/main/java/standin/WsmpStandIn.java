/*
 * Stand-in (stubs/): the carrier's WSMP portal server that the portal SDK (com.chinamobile.app.lib:
 * WsmpAdmin and its handlers, LogProcessor, WifiSrvCtrl) posts to. Request: raw JSON
 * {"head":{"action","vnoCode",...},"body":{...}}; reply {"head":{"retflag","reason"},"body":{...}},
 * retflag "0" = success, "1" = refused. Accounts are the ones in standin.Accounts.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WsmpStandIn {

	/** heartbeat interval (seconds) the server asks for, as LoginHandler assumes */
	private static final String HB_INTERVAL = "1800";
	private static final SecureRandom RANDOM = new SecureRandom();

	private HttpServer server;
	private final Map<String, String> custIds = new ConcurrentHashMap<String, String>();
	private final AtomicInteger lastCustId = new AtomicInteger(10000);
	private final List<String> errors = new CopyOnWriteArrayList<String>();

	public void start() throws IOException {
		// Unlike the carrier's server, which sits at a fixed address, this listens on a loopback
		// port picked at bind time. StandIns reads url() after start() and sets it as the
		// wifiportal.wsmp.url system property, so url() is only meaningful once start() has
		// returned.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wsmp/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/wsmp/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The error records addPinganResultInfo received (their body as JSON text). */
	public List<String> errors() {
		return errors;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] in = ex.getRequestBody().readAllBytes();
		String action = null, cust = "", fail = null;
		JSONObject out = new JSONObject(true);
		try {
			JSONObject req = JSON.parseObject(new String(in, StandardCharsets.UTF_8));
			action = req.getJSONObject("head").getString("action");
			JSONObject b = req.getJSONObject("body");
			cust = str(b, "custCode");
			fail = act(action, cust, b, out);
		} catch (Exception e) {
			fail = "bad request: " + e;
		}
		JSONObject head = new JSONObject(true);
		head.put("retflag", fail == null ? "0" : "1");
		head.put("reason", fail == null ? "success" : fail);
		JSONObject reply = new JSONObject(true);
		reply.put("head", head);
		reply.put("body", out);
		String text = reply.toJSONString();
		Carrier.Session s = Carrier.ONLINE.get(cust);
		if (s != null) {
			s.bytes.addAndGet(in.length + text.getBytes(StandardCharsets.UTF_8).length);
		}
		System.out.println("[standin] wsmp " + action + " custCode=" + cust + " -> " + head.getString("retflag") + " " + head.getString("reason"));
		Carrier.reply(ex, 200, "application/json;charset=UTF-8", text);
	}

	/** Carries out one action, filling out; returns null on success, else the reason. */
	private String act(String action, String cust, JSONObject b, JSONObject out) throws IOException {
		Carrier.Session s = Carrier.ONLINE.get(cust);
		switch (String.valueOf(action)) {
		case "login":
			if (!Accounts.check(cust, b.getString("pass"))) {
				return "wrong account or password";
			}
			s = new Carrier.Session();
			s.custCode = cust;
			s.sessionid = UUID.randomUUID().toString().replace("-", "");
			s.mac = or(str(b, "mac"), str(b, "wlanusermac"));
			s.ip = str(b, "ip");
			s.apmac = or(str(b, "apmac"), str(b, "wlanapmac"));
			Carrier.ONLINE.put(cust, s);
			Carrier.known(s.mac);
			out.put("sessionid", s.sessionid);
			return null;
		case "logout":
			Carrier.AUTHORISED.values().removeIf(cust::equals);
			return Carrier.ONLINE.remove(cust) == null ? "not online" : null;
		case "heartbeat":
			return s == null ? "not online" : null;
		case "reg": {
			String user = or(cust, str(b, "mobilephone"));
			if (user.isEmpty() || Accounts.pwd(user) != null) {
				return user.isEmpty() ? "custCode missing" : "already registered";
			}
			String pwd = String.format("%06d", RANDOM.nextInt(1000000));
			Accounts.put(user, pwd);
			out.put("custCode", user);
			out.put("pwd", pwd);
			return null;
		}
		case "modPass":
			if (!Accounts.check(cust, b.getString("oldPass"))) {
				return "wrong password";
			}
			if (str(b, "newPass").isEmpty()) {
				return "newPass missing";
			}
			Accounts.put(cust, b.getString("newPass"));
			out.put("hbInterval", HB_INTERVAL);
			return null;
		case "resetPass": {
			if (Accounts.pwd(cust) == null) {
				return "unknown account";
			}
			String pwd = String.format("%06d", RANDOM.nextInt(1000000));
			Accounts.put(cust, pwd);
			out.put("defaultPass", pwd);
			return null;
		}
		case "qryCustInfo":
		case "qryTimeout":
		case "qryFlow":
			if (Accounts.pwd(cust) == null) {
				return "unknown account";
			}
			out.put("custId", custIds.computeIfAbsent(cust, k -> String.valueOf(lastCustId.incrementAndGet())));
			out.put("custCode", cust);
			if (action.equals("qryCustInfo")) {
				out.put("online", s == null ? "0" : "1");
			} else if (action.equals("qryTimeout")) {
				out.put("onlineTime", s == null ? 0 : (System.currentTimeMillis() - s.since) / 1000);
			} else {
				out.put("flow", s == null ? 0 : s.bytes.get());
			}
			return null;
		case "downDistribute":
			for (Object o : Carrier.ssids()) {
				if (str(b, "ssid").equals(((JSONObject) o).getString("ssid"))) {
					out.put("vnocode", ((JSONObject) o).getString("vnocode"));
					return null;
				}
			}
			return "unknown ssid";
		case "addPinganResultInfo":
			errors.add(b.toJSONString());
			return null;
		case "appLogon":
			return Accounts.check(str(b, "userName"), b.getString("pass")) ? null : "wrong account or password";
		case "appRegister":
			if (str(b, "userName").isEmpty() || str(b, "pass").isEmpty()) {
				return "userName and pass required";
			}
			if (Accounts.pwd(str(b, "userName")) != null) {
				return "already registered";
			}
			Accounts.put(str(b, "userName"), str(b, "pass"));
			return null;
		case "regDev":
			if (str(b, "mac").isEmpty()) {
				return "mac missing";
			}
			Carrier.known(str(b, "mac"));
			return null;
		case "countOnlineUser":
		case "selectUserByAP": {
			JSONArray users = new JSONArray();
			for (Carrier.Session u : Carrier.ONLINE.values()) {
				if (u.apmac.equalsIgnoreCase(str(b, "apmac"))) {
					JSONObject o = new JSONObject(true);
					o.put("custCode", u.custCode);
					o.put("mac", u.mac);
					o.put("ip", u.ip);
					users.add(o);
				}
			}
			if (action.equals("countOnlineUser")) {
				out.put("count", users.size());
			} else {
				out.put("users", users);
			}
			return null;
		}
		case "sendP2P": {
			if (str(b, "to").isEmpty()) {
				return "to missing";
			}
			JSONObject m = new JSONObject(true);
			m.put("msgtitle", b.getString("title"));
			m.put("msgcontent", b.getString("info"));
			m.put("msgtype", "1");
			out.put("dmid", Carrier.send(str(b, "to"), b.getString("from"), m));
			return null;
		}
		case "sendMsg": {
			if (b.getString("msg") == null) {
				return "msg missing";
			}
			JSONObject m = new JSONObject(true);
			m.put("msgcontent", b.getString("msg"));
			m.put("msgtype", "0");
			List<String> to = Carrier.clients();
			for (String c : to) {
				Carrier.send(c, null, m);
			}
			out.put("count", to.size());
			return null;
		}
		default:
			return "unknown action";
		}
	}

	private static String str(JSONObject b, String key) {
		String v = b == null ? null : b.getString(key);
		return v == null ? "" : v;
	}

	private static String or(String a, String b) {
		return a.isEmpty() ? b : a;
	}
}
