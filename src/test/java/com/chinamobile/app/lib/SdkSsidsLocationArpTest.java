package com.chinamobile.app.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.app.lib.bl.WifiInterface;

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
		String[] returned = new String[1];
		JSONObject ssids = JSON.parseObject(answer(r -> returned[0] = WifiInterface.getSsids(r)));
		assertEquals("gov", returned[0]);
		assertEquals(new HashSet<String>(Arrays.asList("GOV-WIFI", "GOV-WIFI-GUEST")), ssids.keySet());
		assertEquals("portal", ssids.getJSONObject("GOV-WIFI").getString("stype"));
		assertEquals(2, ssids.getJSONObject("GOV-WIFI-GUEST").getIntValue("sort"));
	}

	@Test
	public void gisLocationIsTheKnownFix() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.0745);
		fix.setLongitude(119.2965);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Location loc = WifiInterface.getGisLoc();
		assertEquals(26.0745, loc.getLatitude(), 1e-9);
		assertEquals(119.2965, loc.getLongitude(), 1e-9);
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
		throw new AssertionError("the ARP table kept changing");
	}

	/** the first column of /proc/net/arp under its header line */
	private static List<String> arpIps() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("/proc/net/arp")), ips = new ArrayList<String>();
		for (String line : lines.subList(1, lines.size())) {
			ips.add(line.trim().split("\\s+")[0]);
		}
		return ips;
	}
}
