/*
 * Turns a JSON response into HttpResultData. When a target class is set and the response reports
 * success with non-null data, the data is also bound to that class, or to a list of it, and
 * attached with setDataObj.
 */
package com.taltetec.gov.wifiportal.net;

import com.alibaba.fastjson.JSON;
import com.taltetec.eframe.parse.BaseParser;
import com.taltetec.eframe.utils.LOG;

import org.json.JSONObject;

public class CustomParser extends BaseParser {

	private String TAG = CustomParser.class.getName();
	
	private Class<?> clazz = null;
	
	private boolean isList = false;
	
	public CustomParser() {
		super();
	}
	
	public CustomParser(Class<?> tClass) {
		this.clazz = tClass;
		isList = false;
	}
	
	public CustomParser(Class<?> tClass, boolean isList) {
		this.clazz = tClass;
		this.isList = isList;
	}

	@Override
	public HttpResultData parseJSON(String jResult) {
		LOG.i(TAG, jResult);
		if (jResult == null) {
			return null;
		}
		HttpResultData resultData = null;
		try {
			resultData = JSON.parseObject(jResult, HttpResultData.class);
			if (clazz != null && resultData != null && resultData.getData() != null && resultData.isSuccess()) {
				Object obj = null;
				if (isList) {
					// In list mode, the toString text of the data field is read as a JSON array
					// whose elements are bound to clazz.
					obj = JSON.parseArray(resultData.getData().toString(), clazz);
				} else {
					JSONObject jsonObject = new JSONObject(jResult);
					// A primitive clazz is not bound to a class. The raw value under "data" is
					// taken from a second parse of the whole response instead.
					if (clazz.isPrimitive()) {
						obj = jsonObject.opt("data");
					} else {
						obj = JSON.parseObject(resultData.getData().toString(), clazz);
					}
				}
				resultData.setDataObj(obj);
			}
		} catch (Exception e) {
			// On any parse failure, the envelope parsed so far is returned. It may be null, or it
			// may lack a dataObj.
			LOG.w(TAG, e);
			e.printStackTrace();
		}
		return resultData;
	}

	@Override
	public Object parseXml(String xmlResult) {
		return null;
	}

}
