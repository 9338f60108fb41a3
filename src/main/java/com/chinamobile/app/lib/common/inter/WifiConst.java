package com.chinamobile.app.lib.common.inter;

/**
 * SDK常量
 */
public interface WifiConst {

	/** 探测地址: 被重定向到认证页面时需要登录 */
	String FACT_REDIRECT_URL = System.getProperty("wifiportal.probe.url", "http://www.10086.cn/");
}
