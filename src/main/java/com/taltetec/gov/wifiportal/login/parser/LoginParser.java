/*
 * Extends the framework base parser for login responses, but parseJSON and parseXml both return
 * null for any input.
 */
package com.taltetec.gov.wifiportal.login.parser;

import com.taltetec.eframe.parse.BaseParser;

public class LoginParser extends BaseParser {

	/**
	 * 打印日志TAG
	 */
	private static final String TAG = LoginParser.class.getName();

	@Override
	public Object parseJSON(String result) {
		return null;
	}

	@Override
	public Object parseXml(String xml) {
		return null;
	}
}
