package com.chinamobile.app.lib.protocol;

/**
 * 接口请求头
 */
public class ReqHead {
	
	/**
	 * The heartbeat task sends "heartbeat" here.
	 */
	public String action;      // 当前的操作名称
	public String vnoCode; 	   // VNO编码(省份代码)
	public String desKey; 	   // 分配密钥密文，此处为空

}
