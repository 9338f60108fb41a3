/*
 * Plain data holder for the body of an interface request. Every field is a public String that
 * callers set directly before sending. For example, WsmpHeartbeatService fills custCode, mac and
 * ip for each heartbeat.
 */
package com.chinamobile.app.lib.protocol;

/**
 * 接口请求体的Body部分
 */
public class ReqBody {
	
	public String apmac;	//交换机mac
	public String custCode; //宽带帐号	
	public String mac;		// 客户端Mac地址 
	public String ip; 		// 客户端IP
	public String validcode;
	public String ssid;  	//wifi ssid
	public String gisx;  	// gis经度
	public String gisy;  	// gis纬度
	public String acip;
	public String nasid;
	
	public String wlanacname;
	public String wlanacip;
	public String wlanusermac;
	public String USERIP;
	public String BASIP;
	public String wlanapmac;
	
	public String pass;
	public String oldPass;
	public String newPass;
	public String billingType; 			//套餐类型
	public String mailAddr; 	 //收货地址
	public String mobilePhone; 	 //手机号
	public String mobilephone;
	public String expDate;
	public String effDate;
	
}
