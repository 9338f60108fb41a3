/*
 * Carrier of twenty String fields named after Wi-Fi connection properties. The fields are public
 * and also have plain getters and setters, so callers may use either path, and nothing validates
 * or converts values. toString renders most of the fields for logging.
 */
package com.chinamobile.app.lib.common.data;

public class  CWifiInfo{
	/**
	 * Numeric-looking values such as rssi, linkspeed and leaseduration are stored as text, so
	 * callers format them on the way in and parse them on the way out.
	 */
	public String infoid, ssid, bssid, mac, hiddenssid, rssi, linkspeed, ipaddress, dns1, dns2, gateway, leaseduration, netmask;
	/**
	 * ssid, bssid, apsinfo, gisx, gisy and infoid share their names with columns of the wifi_info
	 * table that WifiDBHelper creates. That table also has a sendflag column with no matching
	 * field here.
	 */
	public String serveraddress, describecontents, apsinfo, wlanacname ,sdk_version,gisx,gisy;	
	/**
	 * The accessors below read and write the public fields directly, so calling a setter and
	 * assigning the field are interchangeable.
	 */
	public String getInfoid() {
		return infoid;
	}
	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getBssid() {
		return bssid;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getHiddenssid() {
		return hiddenssid;
	}
	public void setHiddenssid(String hiddenssid) {
		this.hiddenssid = hiddenssid;
	}
	public String getRssi() {
		return rssi;
	}
	public void setRssi(String rssi) {
		this.rssi = rssi;
	}
	public String getLinkspeed() {
		return linkspeed;
	}
	public void setLinkspeed(String linkspeed) {
		this.linkspeed = linkspeed;
	}
	public String getIpaddress() {
		return ipaddress;
	}
	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}
	public String getDns1() {
		return dns1;
	}
	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}
	public String getDns2() {
		return dns2;
	}
	public void setDns2(String dns2) {
		this.dns2 = dns2;
	}
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	public String getLeaseduration() {
		return leaseduration;
	}
	public void setLeaseduration(String leaseduration) {
		this.leaseduration = leaseduration;
	}
	public String getNetmask() {
		return netmask;
	}
	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}
	public String getServeraddress() {
		return serveraddress;
	}
	public void setServeraddress(String serveraddress) {
		this.serveraddress = serveraddress;
	}
	public String getDescribecontents() {
		return describecontents;
	}
	public void setDescribecontents(String describecontents) {
		this.describecontents = describecontents;
	}
	public String getApsinfo() {
		return apsinfo;
	}
	public void setApsinfo(String apsinfo) {
		this.apsinfo = apsinfo;
	}
	public String getWlanacname() {
		return wlanacname;
	}
	public void setWlanacname(String wlanacname) {
		this.wlanacname = wlanacname;
	}
	public String getSdk_version() {
		return sdk_version;
	}
	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}
	public String getGisx() {
		return gisx;
	}
	public void setGisx(String gisx) {
		this.gisx = gisx;
	}
	public String getGisy() {
		return gisy;
	}
	public void setGisy(String gisy) {
		this.gisy = gisy;
	}
	/**
	 * Labelled WifiInfo, it lists nineteen fields starting at ssid. infoid is not printed, so two
	 * objects that differ only in infoid log identically.
	 */
	@Override
	public String toString() {
		return "WifiInfo [ssid=" + ssid + ", bssid=" + bssid + ", mac=" + mac + ", hiddenssid="
				+ hiddenssid + ", rssi=" + rssi + ", linkspeed=" + linkspeed + ", ipaddress=" + ipaddress + ", dns1="
				+ dns1 + ", dns2=" + dns2 + ", gateway=" + gateway + ", leaseduration=" + leaseduration + ", netmask="
				+ netmask + ", serveraddress=" + serveraddress + ", describecontents=" + describecontents + ", apsinfo="
				+ apsinfo + ", wlanacname=" + wlanacname + ", sdk_version=" + sdk_version + ", gisx=" + gisx + ", gisy="
				+ gisy + "]";
	}
	
	

}
