/*
 * One online user from selectUserByAP; fastjson fills the fields by matching JSON keys.
 */
package com.chinamobile.app.lib.common.data;

//AP下的在线用户
public class UserInfo {

	public String custCode;
	public String mac;
	public String ip;
}
