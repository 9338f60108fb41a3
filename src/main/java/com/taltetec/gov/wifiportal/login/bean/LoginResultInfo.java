/*
 * Plain holder for the login reply. It pairs the session key string with the UserInfo of the
 * logged-in user, and only stores and returns them.
 */
package com.taltetec.gov.wifiportal.login.bean;

import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;

/**
 * 登录返回：key 为会话 token（也是请求签名的 key），userInfo 为用户信息
 */
public class LoginResultInfo {

	private String key;

	private UserInfo userInfo;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
