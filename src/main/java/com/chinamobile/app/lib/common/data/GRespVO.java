/*
 * Pairs an integer code with a description text, in exactly the shape of ResVO.
 */
package com.chinamobile.app.lib.common.data;

public class GRespVO {
	
	public int code;
	public String des;
	
}
