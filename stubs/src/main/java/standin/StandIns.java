/*
 * Stand-in (stubs/): starts every server the app and its portal SDK talk to, on loopback ports of
 * this machine, and points the app's address settings (JVM system properties) at them:
 * the app back end, the carrier's WSMP portal server, the captive portal with its gateway,
 * the LBS / message server and the WebSocket push server.
 * Run alone: mvn -q compile exec:java (prints the addresses and runs until stopped).
 */
package standin;

public final class StandIns {

	public final BackendStandIn backend = new BackendStandIn();
	public final WsmpStandIn wsmp = new WsmpStandIn();
	public final PortalStandIn portal = new PortalStandIn();
	public final LbsStandIn lbs = new LbsStandIn();
	public final PushStandIn push = new PushStandIn();

	public static StandIns start() throws Exception {
		StandIns s = new StandIns();
		s.backend.start();
		s.wsmp.start();
		s.portal.start();
		s.lbs.start();
		s.push.start();
		System.setProperty("wifiportal.api.url", s.backend.url());
		System.setProperty("wifiportal.wsmp.url", s.wsmp.url());
		System.setProperty("wifiportal.probe.url", s.portal.url());
		System.setProperty("wifiportal.lbs.url", s.lbs.url());
		System.setProperty("wifiportal.push.url", s.push.url());
		return s;
	}

	public void stop() {
		backend.stop();
		wsmp.stop();
		portal.stop();
		lbs.stop();
		push.stop();
	}

	public static void main(String[] args) throws Exception {
		start();
		for (String key : new String[] { "wifiportal.api.url", "wifiportal.wsmp.url",
				"wifiportal.probe.url", "wifiportal.lbs.url", "wifiportal.push.url" }) {
			System.out.println(key + "=" + System.getProperty(key));
		}
		Thread.currentThread().join();
	}
}
