/*
 * Checks three WifiInterface lookups. getSsids returns the operator code and passes a JSON object
 * keyed by SSID to the response. getGisLoc returns the last known GPS fix until a newer update
 * comes from the network provider. getConnectedHotIP returns the IPs in the host's /proc/net/arp,
 * in table order.
 */
package com.chinamobile.app.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.app.lib.bl.WifiInterface;
import com.chinamobile.app.lib.service.WifiLocationManager;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SdkSsidsLocationArpTest extends SdkTestBase {

	@Test
	public void ssidsOfTheOperatorComeToTheResponse() {
		// A lambda can only write into an effectively final array, so returned[0] carries
		// getSsids' own return value out beside the response it passes.
		String[] returned = new String[1];
		JSONObject ssids = JSON.parseObject(answer(r -> returned[0] = WifiInterface.getSsids(r)));
		assertEquals("gov", returned[0]);
		assertEquals(new HashSet<String>(Arrays.asList("GOV-WIFI", "GOV-WIFI-GUEST")), ssids.keySet());
		assertEquals("portal", ssids.getJSONObject("GOV-WIFI").getString("stype"));
		assertEquals(2, ssids.getJSONObject("GOV-WIFI-GUEST").getIntValue("sort"));
	}

	@Test
	public void gisLocationIsTheKnownFixUntilANewerOneComes() {
		// Clearing the cached fix makes getGisLoc fall back to LocationManager's last known
		// location instead of one left by an earlier test.
		WifiLocationManager.getInstance().setLastLocation(null); // a fresh process has no fix yet
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 22.5431, 114.0579));
		Location loc = WifiInterface.getGisLoc();
		assertEquals(22.5431, loc.getLatitude(), 1e-9);
		assertEquals(114.0579, loc.getLongitude(), 1e-9);

		// simulateLocation notifies the registered listeners; idling the main looper delivers the
		// update, after which the newer network fix must replace the GPS one.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.5728, 104.0668));
		shadowOf(Looper.getMainLooper()).idle();
		loc = WifiInterface.getGisLoc();
		assertEquals(30.5728, loc.getLatitude(), 1e-9);
		assertEquals(104.0668, loc.getLongitude(), 1e-9);
	}

	private static Location fix(String provider, double latitude, double longitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void connectedHotIpsAreTheArpTableEntries() throws Exception {
		// the table may change meanwhile: compare once it read the same before and after
		for (int i = 0; i < 5; i++) {
			List<String> before = arpIps(), got = WifiInterface.getConnectedHotIP();
			if (before.equals(arpIps())) {
				assertEquals(before, got);
				return;
			}
		}
		// Reached only when all five tries saw the table change between the two reads.
		throw new AssertionError("the ARP table kept changing");
	}

	/** the first column of /proc/net/arp under its header line */
	private static List<String> arpIps() throws Exception {
		// Skips the header and keeps the text before the first whitespace run of each row; a
		// header-only file gives an empty list, while an empty file makes subList(1, 0) throw.
		List<String> lines = Files.readAllLines(Paths.get("/proc/net/arp")), ips = new ArrayList<String>();
		for (String line : lines.subList(1, lines.size())) {
			ips.add(line.trim().split("\\s+")[0]);
		}
		return ips;
	}
}
