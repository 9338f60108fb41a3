/*
 * Builds the POST requests for each portal API call and picks the parser for each response. Every
 * builder starts from getCommonParams, a TreeMap that keeps keys in ascending order. It then adds
 * a method name and the business JSON as p. For signed calls it computes checkSum over the map
 * while p and device are still plain text, and only afterwards replaces them with their Base64 and
 * URL-encoded forms. The verification-code and login calls send an empty checkSum instead. All map
 * entries are copied into the body of a RequestParams aimed at the API URL, and a CustomParser is
 * attached with the bean class the reply's data should be bound to.
 */
package com.taltetec.gov.wifiportal.net;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.taltetec.eframe.net.http.RequestParams;
import com.taltetec.eframe.utils.DateUtils;
import com.taltetec.eframe.utils.DevicesUtils;
import com.taltetec.eframe.utils.EncryptUtils;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.gov.wifiportal.AppConfig;
import com.taltetec.gov.wifiportal.login.bean.LoginResultInfo;
import com.taltetec.gov.wifiportal.main.VersionBean;
import com.taltetec.gov.wifiportal.main.homepage.bean.BannerInfo;
import com.taltetec.gov.wifiportal.main.news.bean.News;
import com.taltetec.gov.wifiportal.main.news.bean.NewsCategory;
import com.taltetec.gov.wifiportal.main.news.bean.NewsComment;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;
import com.taltetec.gov.wifiportal.utils.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class HttpCustomParam {

	private static final String TAG = HttpCustomParam.class.getName();
	
	/**
	 * 将明文业务请求数据Base64编码后再URLEncode
	 *
	 */
	private static String encryption(String plainText) {
        // Starts empty, so an encoding exception yields an empty string rather than a null.
        String result = "";
        try {
			// The text's bytes use the platform default charset. Android's Base64.DEFAULT output
			// contains line breaks, which URLEncoder escapes along with '+', '/' and '='.
			result = URLEncoder.encode(Base64.encodeToString(plainText.getBytes(), Base64.DEFAULT), "utf-8");	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return result;
	}
	
	/**
	 * MD5验签
	 */
	private static String checkSum(TreeMap<String, String> paramMaps) {
		//登录和登录验证码的签名传空串
		String sign = "";
		try {
			// The stored session token is the signing key. A null token is treated as an empty key
			// when appended below.
			String signkey = SpUtils.getInstance().getToken();//token作为签名生成的key
			StringBuffer buffer = new StringBuffer();
			// A TreeMap iterates in ascending key order, so the signed text is deterministic. For
			// example, a news list call signs
			// apiNo=…&device={…}&method=newsList&p={…}&time=…&version=1.0.0&key=TOKEN.
			for (Map.Entry<String, String> entry:paramMaps.entrySet()) {
				buffer.append(entry.getKey() + "=" + entry.getValue() + "&");
			}
			// signSource is captured before the key is appended, so the log line below can print
			// the parameters with the key masked.
			String signSource = buffer.toString();
			buffer.append("key=" + (signkey==null?"":signkey));//保证上送的参数按照首字母排序，若其它参数则字典序排列
			LOG.i("TAG", " ----- checkSum res sign: " + signSource + "key=***");
			
			// The upper-cased MD5 hex of the whole string is the signature. If anything above
			// throws, the empty string set earlier is returned.
			sign = EncryptUtils.getMD5(buffer.toString()).toUpperCase();//MD5签名
		} catch (Exception e){
			LOG.i(TAG, e.getMessage());
		}
		
		LOG.i("TAG", " ----- checkSum  sign: " + sign);
		return sign;
	}
	
	public static RequestParams getCustomRequestParams() {
		RequestParams params = new RequestParams();
		// The wifiportal.api.url system property overrides the endpoint; otherwise the built-in
		// default URL is used.
		params.setUrl(System.getProperty("wifiportal.api.url", "http://203.0.113.10:18080/jfinal_cms/wifiApi/action"));
		return params;
	}
	
	public static TreeMap<String, String> getCommonParams() {
		// The map's sorted order is what checkSum relies on. Each builder adds method, p and
		// checkSum to this map before copying it into the request.
		TreeMap<String, String> paramMaps = new TreeMap<String, String>();
		paramMaps.put("version", "1.0.0");//业务协议版本号
		// The serial number is the current time in milliseconds, written as a decimal string.
		paramMaps.put("apiNo", "" + System.currentTimeMillis());//流水号
		paramMaps.put("time", DateUtils.getNowTime());//时间戳
		// At this point device holds the plain JSON. Signed builders replace it with the encoded
		// form only after computing checkSum, so the signature covers the unencoded text.
		paramMaps.put("device", getDevices());// 设备对象json字符串
		return paramMaps;
		
	}
	
	private static String getDevices() {
		// The descriptor combines a device ID, the model, the OS name, the OS release and a fixed
		// app version string.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceUID", DevicesUtils.getCombinedDeviceID(AppConfig
				.getAppContext()));// 终端设备ID
		jsonObject.put("model", DevicesUtils.getModel());// 终端设备型号
		jsonObject.put("osName", "Android");// 终端系统
		jsonObject.put("osVersion", "Android " + Build.VERSION.RELEASE);// 终端系统版本号
		jsonObject.put("versionCode", "V1.0.6"); // 当前应用程序版本号
		
		try {
			LOG.i(TAG, "devices json params :" + jsonObject.toJSONString());
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
		}
		// Serialised again here, separately from the log call above, so a failure while logging
		// does not affect the returned string.
		return jsonObject.toJSONString();
	}
	
	/**
	 * 登录验证码
	 * 
	 */
	public static RequestParams getLoginVerCodeParam(
			String mobile) {
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "getVerCode");
		// Sent unsigned: checkSum stays the empty string, matching the rule stated in checkSum for
		// login and the login code.
		paramMaps.put("checkSum", "");
		// body
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("mobile", mobile);
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		// With no signature to compute, p is encoded straight away.
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		RequestParams params = getCustomRequestParams();
		// Entries go into the body in key order. By now every value is final, including the
		// encoded p and device.
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		// A parser with no target class leaves dataObj unset, so only the response envelope is
		// available to the caller.
		params.setParser(new CustomParser());
		return params;
	}
	
	/**
	 * 登录
	 * 
	 */
	public static RequestParams getLoginParam(
			String mobile, String verCode) {
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "login");
		// body
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("mobile", mobile);
		jsonParams.put("verCode", verCode);
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		// Also unsigned. p and device are encoded directly, and the reply's data is bound to
		// LoginResultInfo.
		paramMaps.put("checkSum", "");
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.setParser(new CustomParser(LoginResultInfo.class));
		return params;
	}
	
	/**
	 * 查询用户信息
	 * 
	 */
	public static RequestParams getUserInfoParam(String mobile) {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "getUserInfo");
		// body
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("mobile", mobile);
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		// p must hold the plain JSON while checkSum runs. It is then overwritten with the encoded
		// text, so moving these three lines changes the signature that is sent.
		paramMaps.put("p", jsonParams.toJSONString());
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.setParser(new CustomParser(UserInfo.class));
		return params;

	}
	
	/**
	 * 修改用户信息
	 * 
	 */
	public static RequestParams getModifyUserInfoParam(
			String nickname, String sex, String birthday, File iconImage) {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "editUserInfo");
		// body
		JSONObject jsonParams = new JSONObject();
		// The user ID comes from the cached user info, not from a parameter.
		jsonParams.put("userID", SpUtils.getInstance().getUserInfo().getUserid());
		// Empty or null optional fields are left out of p rather than sent blank.
		if (!TextUtils.isEmpty(nickname)) {
			jsonParams.put("nickname", nickname);
		}
		if (!TextUtils.isEmpty(sex)) {
			jsonParams.put("sex", sex);
		}
		if (!TextUtils.isEmpty(birthday)) {
			jsonParams.put("birthday", birthday);
		}
		if (iconImage != null) {
			// The image is read into a buffer sized from File.length(). Its Base64 text goes into
			// p as iconImage, so the image is part of the signed JSON.
			byte[] buffer = new byte[(int) iconImage.length()];
			FileInputStream fis;
			try {
				fis = new FileInputStream(iconImage);
				fis.read(buffer);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			jsonParams.put("iconImage", 
					Base64.encodeToString(buffer, Base64.DEFAULT));
		}
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", jsonParams.toJSONString());
		// The signature covers the full JSON, including the image text.
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.setParser(new CustomParser(UserInfo.class));
		return params;

	}
	
	/**
	 * 退出登录
	 * 
	 */
	public static RequestParams getLogoutParam() {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "logout");
		// body
		paramMaps.put("p", "");
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.setParser(new CustomParser());
		return params;

	}
	
	/**
	 * 新闻分类列表
	 * 
	 */
	public static RequestParams getNewsCategoryListParam() {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "newsCategoryList");
		// body
		JSONObject jsonParams = new JSONObject();
		// parentId is sent as the JSON number 0, not as a string.
		jsonParams.put("parentId", 0);
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", jsonParams.toJSONString());
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		// The reply is bound to the NewsCategoryList wrapper class as one object, not read in list
		// mode.
		params.setParser(new CustomParser(NewsCategory.NewsCategoryList.class));
		return params;

	}
	
	/**
	 * 新闻列表
	 * 
	 */
	public static RequestParams getNewsListParam(String pageNumber, String pageSize, String categoryID) {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "newsList");
		// body
		JSONObject jsonParams = new JSONObject();
		// Paging values and categoryID are strings, so they appear quoted in p.
		jsonParams.put("pageNumber", pageNumber);
		jsonParams.put("pageSize", pageSize);
		jsonParams.put("categoryID", categoryID);
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", jsonParams.toJSONString());
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		// Binds the reply to the NewsList wrapper class, again as a single object.
		params.setParser(new CustomParser(News.NewsList.class));
		return params;

	}
	
	/**
	 * 新闻列表轮播图
	 * 
	 */
	public static RequestParams getBannerParam() {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "getRollPicture");
		// body
		JSONObject jsonParams = new JSONObject();
		// This empty JSONObject is only logged. The request sends p as an empty string, as logout
		// does.
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", "");
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.setParser(new CustomParser(BannerInfo.BannerInfoList.class));
		return params;

	}
	
	/**
	 * 最新版本
	 * 
	 */
	public static RequestParams getAppVersionParam() {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "appVersion");
		// body
		JSONObject jsonParams = new JSONObject();
		// osType is the string "1", the same value the feedback call sends.
		jsonParams.put("osType", "1");
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", jsonParams.toJSONString());
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		// The reply's data is bound to VersionBean.
		params.setParser(new CustomParser(VersionBean.class));
		return params;

	}
	
	/**
	 * 意见反馈
	 * 
	 */
	public static RequestParams getFeedbackParam(String content, String email) {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "feedback");
		// body
		JSONObject jsonParams = new JSONObject();
		// The key here is lower-case userid, unlike the userID key used by the profile and comment
		// calls. Its value comes from the cached user info.
		jsonParams.put("userid", SpUtils.getInstance().getUserInfo().getUserid());
		jsonParams.put("content", content);
		jsonParams.put("osType", "1");
		jsonParams.put("email", email);
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", jsonParams.toJSONString());
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.setParser(new CustomParser());
		return params;

	}
	
	/**
	 * 评论列表
	 * 
	 */
	public static RequestParams getNewsCommentListParam(
			String newsID, String pageNumber, String pageSize) {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "newsCommentList");
		// body
		JSONObject jsonParams = new JSONObject();
		// All three values are strings passed through unchanged into the signed p.
		jsonParams.put("newsID", newsID);
		jsonParams.put("pageNumber", pageNumber);
		jsonParams.put("pageSize", pageSize);
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", jsonParams.toJSONString());
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		// The reply is bound to the NewsCommentList wrapper class.
		params.setParser(new CustomParser(NewsComment.NewsCommentList.class));
		return params;

	}
	
	/**
	 * 评论点赞
	 * 
	 */
	public static RequestParams getNewsCommentPriaseParam(String commentID) {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "newsCommentPriase");
		// body
		JSONObject jsonParams = new JSONObject();
		// The praising user is taken from the cached user info rather than from a parameter.
		jsonParams.put("userID", SpUtils.getInstance().getUserInfo().getUserid());//用户ID
		jsonParams.put("commentID", commentID);//评论ID
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", jsonParams.toJSONString());
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.setParser(new CustomParser());
		return params;

	}
	
	/**
	 * 提交评论
	 * 
	 */
	public static RequestParams getSubmitNewsCommentParam(
			String newsID, String userID, String fatherID, String content) {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		paramMaps.put("method", "newsCommentCommit");
		// body
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("newsID", newsID);
		// Unlike the praise call, the user ID is supplied by the caller.
		jsonParams.put("userID", userID);//用户ID
		jsonParams.put("fatherID", fatherID);//评论ID
		jsonParams.put("content", content);//回复内容
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", jsonParams.toJSONString());
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.setParser(new CustomParser());
		return params;
	}
	
	/**
	 * 投屏
	 * 
	 */
	public static RequestParams getCastParam(String mobile) {
		
		RequestParams params = getCustomRequestParams();
		
		TreeMap<String, String> paramMaps = getCommonParams();
		// Sends the same getUserInfo method and mobile body as getUserInfoParam, signed the same
		// way, and binds the reply to UserInfo.
		paramMaps.put("method", "getUserInfo");
		// body
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("mobile", mobile);
		LOG.i(TAG, "json params :" + jsonParams.toJSONString());
		paramMaps.put("p", jsonParams.toJSONString());
		paramMaps.put("checkSum", checkSum(paramMaps));
		paramMaps.put("p", encryption(jsonParams.toJSONString()));
		paramMaps.put("device", encryption(getDevices()));
		
		for (Map.Entry<String, String> entry : paramMaps.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		params.setParser(new CustomParser(UserInfo.class));
		return params;

	}

}
