/*
 * Public-field record whose numbers use boxed Long and Double, so each can stay null; only
 * updateDate is stamped at construction.
 */
package com.chinamobile.app.lib.common.data;

import java.util.Date;

public class ReportApStat {

	public Long beUsed;	
	public Double baiduX;
	public Double baiduY;
	
	public Long beUsing;
	public Long regionId;
	public String apsinfo;
	public String bssid;
	public String apMac;
	public Date reqDate;
	public String detailAddress;
	public Double gisX;
	public Double gisY;
	public String acName;
	public Date updateDate = new Date();
}
