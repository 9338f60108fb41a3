/*
 * Stores a list of GZVO records as one JSON string in SettingUtility's settings. Each method reads
 * or writes that whole string while holding the lock of the single static instance, so concurrent
 * updates don't interleave. addOne parses, appends, sorts and trims before saving, reWrite
 * replaces the stored list outright, and listBO returns the parsed list.
 */
package com.chinamobile.app.lib.bl;

import com.chinamobile.app.lib.common.data.GZVO;
import com.alibaba.fastjson.JSON;
import com.chinamobile.app.lib.common.util.SettingUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GZBO {
	/**
	 * Used only as the shared lock, never for its own state.
	 */
	private static GZBO instance = new GZBO();

	public static void addOne(GZVO gz) {
		synchronized (instance) {
			List<GZVO> list = null; 
			try{
				String jsongz = SettingUtility.getGZS();
				list = JSON.parseArray(jsongz,GZVO.class);
			}catch(Exception e){
				e.printStackTrace();
				list = new ArrayList<GZVO>();
			}
			// Parsing can yield null as well as throw, and both cases fall back to an empty list.
			if(list == null){
				list = new ArrayList<GZVO>();
			}
			list.add(gz);
			// Sorting oldest first by createAt puts the oldest record at index 0.
			Collections.sort(list, new Comparator<GZVO>() {
	            @Override
	            public int compare(GZVO lhs, GZVO rhs) {
	                return Long.compare(lhs.createAt.getTime(), rhs.createAt.getTime());
	            }
	        });
			// keep at most 20 entries, dropping the oldest
			if(list.size() > 20)
				list.remove(0);
			String json = JSON.toJSONString(list,true);
			SettingUtility.setGZS(json);
		}
	}
	public static void reWrite(ArrayList<GZVO> gzs) {
		synchronized (instance) {
			List<GZVO> list = new ArrayList<GZVO>(); 
			list.addAll(gzs);
			String json = JSON.toJSONString(list,true);
			SettingUtility.setGZS(json);
		}
	}
	public static ArrayList<GZVO> listBO() {
		synchronized (instance) {
			ArrayList<GZVO> list = null; 
			try{
				String jsongz = SettingUtility.getGZS();
				list = (ArrayList<GZVO>) JSON.parseArray(jsongz,GZVO.class);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Null when parsing fails or finds no stored list, so callers must check.
			return list;
		}
	}
}
