/*
 * Stand-in (stubs/): the carrier's LBS / message server. msg.Msg/poll?clientid= hands a client
 * the messages queued for it (sendP2P / sendMsg at the WSMP stand-in) as a JSON array and drops
 * them; q?vnocode= lists the SSIDs of that operator [{"ssid","stype","sort"}] (stubs/data/ssids.json).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Comparator;
import java.util.Map;

public class LbsStandIn {

	private HttpServer server;

	public void start() throws IOException {
		Carrier.ssids();
		// Binds an ephemeral port on loopback only, unlike the carrier's server at a fixed
		// address, so url() gives a usable address only after start() has run.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/lbs/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/lbs/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/lbs/".length());
		Map<String, String> q = Carrier.query(ex);
		JSONArray out = new JSONArray();
		if (path.equals("msg.Msg/poll")) {
			if (q.get("clientid") != null && !q.get("clientid").isEmpty()) {
				out = Carrier.take(q.get("clientid"));
			}
		} else if (path.equals("q")) {
			String vno = q.get("vnocode");
			for (Object o : Carrier.ssids()) {
				JSONObject e = (JSONObject) o;
				if (vno == null || vno.isEmpty() || vno.equals(e.getString("vnocode"))) {
					JSONObject s = new JSONObject(true);
					s.put("ssid", e.getString("ssid"));
					s.put("stype", e.getString("stype"));
					s.put("sort", e.getIntValue("sort"));
					out.add(s);
				}
			}
			out.sort(Comparator.comparingInt(o -> ((JSONObject) o).getIntValue("sort")));
		} else {
			System.out.println("[standin] lbs " + ex.getRequestURI() + " -> 404");
			Carrier.reply(ex, 404, "text/plain", "not found");
			return;
		}
		System.out.println("[standin] lbs " + ex.getRequestURI() + " -> " + out.size() + " entries");
		Carrier.reply(ex, 200, "application/json;charset=UTF-8", out.toJSONString());
	}
}
