/*
 * Public-field record of one failure event; each new instance starts with a fixed SDK version
 * string and osType "0".
 */
package com.chinamobile.app.lib.common.data;

import java.util.Date;

//异常数据
public class ErrorVO {
		
	public Date createAt;
	public String reason;
	public String errorCode;
	public String custCode;
	public String wlanacname;
	public String mac;
	public String wlanapmac;
	public int errorAction;
	public String sdkVersion = "and_metting_sdk_v1.0.4";
	public String osType = "0";
	
}
