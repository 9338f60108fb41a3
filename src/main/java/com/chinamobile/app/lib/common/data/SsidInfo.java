/*
 * Groups ssid, stype and an int sort, all set by the constructor yet still public and writable.
 */
package com.chinamobile.app.lib.common.data;

public class SsidInfo {

	public String ssid;
	public String stype;
	public int sort;

	public SsidInfo(String ssid, String stype, int sort) {
		this.ssid = ssid;
		this.stype = stype;
		this.sort = sort;
	}

	
}
