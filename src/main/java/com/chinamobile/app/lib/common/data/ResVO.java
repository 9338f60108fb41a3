/*
 * Holds an integer code, which is 0 until set, and a description string.
 */
package com.chinamobile.app.lib.common.data;

//返回信息
public class ResVO {
	
	public int code;
	public String des;
	
}
