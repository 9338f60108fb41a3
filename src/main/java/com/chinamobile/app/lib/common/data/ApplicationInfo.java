/*
 * Mutable bean for one application entry: two integer ids and ten text fields, each with a plain
 * getter and setter that check nothing, plus a toString that renders every field.
 */
package com.chinamobile.app.lib.common.data;

public class ApplicationInfo {
	/**
	 * The two ids are primitive ints, so an id that was never set reads as 0 rather than null.
	 */
	private int app_id;
	private int cat_id;
	/**
	 * Every String field starts as null, and toString prints unset ones as the text null.
	 */
	private String picpath;
	private String respath;
	private String appname;		
	private String appvion;			
	private String  summary;			
	/**
	 * pv_num, size and star are kept as strings, so any numeric use requires the caller to parse
	 * them.
	 */
	private String pv_num;	
	private String  size;			
	private String pkg;	
	private String star;	
	private String sec_id;
	
	public int getApp_id() {
		return app_id;
	}
	public int getCat_id() {
		return cat_id;
	}
	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}
	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}
	public String getPicpath() {
		return picpath;
	}
	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
	public String getRespath() {
		return respath;
	}
	public void setRespath(String respath) {
		this.respath = respath;
	}
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public String getAppvion() {
		return appvion;
	}
	public void setAppvion(String appvion) {
		this.appvion = appvion;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getPv_num() {
		return pv_num;
	}
	public void setPv_num(String pv_num) {
		this.pv_num = pv_num;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getPkg() {
		return pkg;
	}
	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public String getSec_id() {
		return sec_id;
	}
	public void setSec_id(String sec_id) {
		this.sec_id = sec_id;
	}
	/**
	 * Prints all twelve fields in declaration order, as name=value pairs inside ApplicationInfo
	 * [...].
	 */
	@Override
	public String toString() {
		return "ApplicationInfo [app_id=" + app_id + ", cat_id=" + cat_id + ", picpath=" + picpath + ", respath="
				+ respath + ", appname=" + appname + ", appvion=" + appvion + ", summary=" + summary + ", pv_num="
				+ pv_num + ", size=" + size + ", pkg=" + pkg + ", star=" + star + ", sec_id=" + sec_id + "]";
	}
	

	
}
