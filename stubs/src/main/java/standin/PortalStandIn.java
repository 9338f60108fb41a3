/*
 * Stand-in (stubs/): the captive portal of the GOV-WIFI access point and its gateway. The probe
 * URL (WifiConst.FACT_REDIRECT_URL) redirects a device that is not let through to the portal
 * login page with the AP parameters, or answers 204 once it is; /portal/auth is the gateway
 * that LoginHandler calls after a WSMP login to let the device through.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PortalStandIn {

	/** the MAC of the one AP behind this gateway */
	static final String APMAC = "02:1A:11:00:00:01";

	private HttpServer server;
	/** device address -> token the portal gave it */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/generate", this::probe);
		server.createContext("/wsmp/portal/login", this::login);
		server.createContext("/portal/auth", this::auth);
		server.start();
	}

	/** the probe URL */
	public String url() {
		return "http://" + gw() + "/generate";
	}

	public void stop() {
		server.stop(0);
	}

	private String gw() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	private void probe(HttpExchange ex) throws IOException {
		String ip = Carrier.ip(ex);
		if (Carrier.AUTHORISED.containsKey(ip)) {
			System.out.println("[standin] portal probe from " + ip + " -> 204 (authorised)");
			Carrier.reply(ex, 204, null, "");
			return;
		}
		String token = tokens.computeIfAbsent(ip, k -> UUID.randomUUID().toString().replace("-", ""));
		byte[] a = ex.getRemoteAddress().getAddress().getAddress();
		// the gateway knows the device's MAC from its ARP table; here it is made from the address
		String mac = String.format("02:00:%02X:%02X:%02X:%02X", a[0], a[1], a[2], a[3]);
		String loc = "http://" + gw() + "/wsmp/portal/login?gwip=" + gw() + "&ssid=GOV-WIFI&apmac=" + APMAC + "&token=" + token
				+ "&wlanuserip=" + ip + "&wlanusermac=" + mac + "&wlanuserfirsturl=" + URLEncoder.encode(url(), "UTF-8");
		System.out.println("[standin] portal probe from " + ip + " -> 302 " + loc);
		ex.getResponseHeaders().set("Location", loc);
		Carrier.reply(ex, 302, null, "");
	}

	private void login(HttpExchange ex) throws IOException {
		System.out.println("[standin] portal login page for " + Carrier.ip(ex));
		Carrier.reply(ex, 200, "text/html;charset=UTF-8", "<html><body><h1>GOV-WIFI</h1><p>" + Carrier.ip(ex)
				+ " is not logged on. Log on with the app.</p></body></html>");
	}

	private void auth(HttpExchange ex) throws IOException {
		Map<String, String> q = Carrier.query(ex);
		String ip = Carrier.ip(ex), cust = q.get("custcode");
		Carrier.Session s = cust == null ? null : Carrier.ONLINE.get(cust);
		boolean ok = tokens.get(ip) != null && tokens.get(ip).equals(q.get("token")) && "0".equals(q.get("retflag"))
				&& s != null && s.sessionid.equals(q.get("sessionid"));
		if (ok) {
			tokens.remove(ip);
			Carrier.AUTHORISED.put(ip, cust);
		}
		System.out.println("[standin] portal auth " + ip + " custcode=" + cust + " -> " + (ok ? "authorised" : "denied"));
		Carrier.reply(ex, ok ? 200 : 403, "text/plain", ok ? "authorised" : "denied");
	}
}
