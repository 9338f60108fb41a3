/*
 * Static accessors that keep app settings under fixed string keys through SettingHelper's
 * setEditor and getSharedPreferences, with the Context fetched from BaseController on each call.
 * Each setter writes one key, and its getter reads the same key back with a default: "" for
 * strings, false for booleans, and the current time for the refresh time. Renaming a key string
 * leaves already stored values unreadable under the new name.
 */
package com.chinamobile.app.lib.common.util;

import android.content.Context;

import com.chinamobile.app.lib.common.inter.BaseController;

public class SettingUtility {
    /**
     * Private so the class is used only through its static methods.
     */
    private SettingUtility() {
    }

    public static void setApInfo(String apinfo) {
        SettingHelper.setEditor(getContext(), "apinfo", apinfo);
    }

    public static String getApInfo() {
        return SettingHelper.getSharedPreferences(getContext(), "apinfo", "");
    }

    public static void setWifipwd(String Wifipwd) {
        SettingHelper.setEditor(getContext(), "Wifipwd", Wifipwd);
    }

    public static String getWifipwd() {
        return SettingHelper.getSharedPreferences(getContext(), "Wifipwd", "");
    }

    public static void setSsid(String ssid) {
        SettingHelper.setEditor(getContext(), "ssid", ssid);
    }

    public static String getSsid() {
        return SettingHelper.getSharedPreferences(getContext(), "ssid", "");
    }

    public static void setUserId(String user_id) {
        SettingHelper.setEditor(getContext(), "user_id", user_id);
    }

    public static String getUserId() {
        return SettingHelper.getSharedPreferences(getContext(), "user_id", "");
    }

    /**
     * The boolean argument selects the boolean overload of setEditor; the getter's default when
     * the key is absent is false.
     */
    public static void setIsSafe(boolean IsSafe) {
        SettingHelper.setEditor(getContext(), "IsSafe", IsSafe);
    }

    public static boolean getIsSafe() {
        return SettingHelper.getSharedPreferences(getContext(), "IsSafe", false);
    }

    public static void setIsDebug(boolean isDebug) {
        SettingHelper.setEditor(getContext(), "isDebug", isDebug);
    }

    public static boolean getIsDebug() {
        return SettingHelper.getSharedPreferences(getContext(), "isDebug", false);
    }

    public static void setUsername(String username) {
        SettingHelper.setEditor(getContext(), "username", username);
    }

    public static String getUsername() {
        return SettingHelper.getSharedPreferences(getContext(), "username", "");
    }

    public static void setWsmpUserUUID(String UserUUID) {
        SettingHelper.setEditor(getContext(), "WsmpUserUUID", UserUUID);
    }

    public static String getWsmpUserUUID() {
        return SettingHelper.getSharedPreferences(getContext(), "WsmpUserUUID", "");
    }

    public static void setWsmpurl(String wsmpurl) {
        SettingHelper.setEditor(getContext(), "wsmpurl", wsmpurl);
    }

    public static String getWsmpurl() {
        return SettingHelper.getSharedPreferences(getContext(), "wsmpurl", "");
    }

    public static void setVnoCode(String vnocode) {
        SettingHelper.setEditor(getContext(), "vnocode", vnocode);
    }

    public static String getVnoCode() {
        return SettingHelper.getSharedPreferences(getContext(), "vnocode", "");
    }

    /**
     * Stored through the long overload under the key "refreshTime".
     */
    public static void setRefreshTime(long lastrefreshtime) {
        SettingHelper.setEditor(getContext(), "refreshTime", lastrefreshtime);
    }

    public static long getRefreshTime() {
        // When nothing is stored the default is the current time, so time elapsed since the last
        // refresh works out to about 0 on first use.
        return SettingHelper.getSharedPreferences(getContext(), "refreshTime", System.currentTimeMillis());
    }

    public static void setPassword(String pwd) {
        SettingHelper.setEditor(getContext(), "password", pwd);
    }

    public static String getPassword() {
        return SettingHelper.getSharedPreferences(getContext(), "password", "");
    }

    public static void setAccountAvatar(String avatar) {
        SettingHelper.setEditor(getContext(), "avatar", avatar);
    }

    public static String getAccountAvatar() {
        return SettingHelper.getSharedPreferences(getContext(), "avatar", "");
    }

    public static void setNickName(String name) {
        SettingHelper.setEditor(getContext(), "nick_name", name);
    }

    public static String getNickName() {
        return SettingHelper.getSharedPreferences(getContext(), "nick_name", "");
    }

    public static void setPhoneId(String id) {
        SettingHelper.setEditor(getContext(), "phoneid", id);
    }

    public static String getPhoneId() {
        return SettingHelper.getSharedPreferences(getContext(), "phoneid", "");
    }

    public static void setHost(String host) {
        // The key is "redirect_host", not "host".
        SettingHelper.setEditor(getContext(), "redirect_host", host);
    }

    public static String getHost() {
        return SettingHelper.getSharedPreferences(getContext(), "redirect_host", "");
    }

    public static void setGeXinClientid(String clientid) {
        // Written here and read by getClientid; both use the key "clientid".
        SettingHelper.setEditor(getContext(), "clientid", clientid);
    }

    public static String getClientid() {
        return SettingHelper.getSharedPreferences(getContext(), "clientid", "");
    }

    public static void setGeXinIsSended(Boolean sended) {
        // A boxed Boolean is passed; getGeXinIsSended reads the same "sended" key with default
        // false.
        SettingHelper.setEditor(getContext(), "sended", sended);
    }

    public static boolean getGeXinIsSended() {
        return SettingHelper.getSharedPreferences(getContext(), "sended", false);
    }

    public static void clearCommentToMeCount() {
        // Writes the int 0 under "commenttome"; no getter in this class reads that key.
        SettingHelper.setEditor(getContext(), "commenttome", 0);
    }

    public static void setApLocationInfo(String locInfo) {
        SettingHelper.setEditor(getContext(), "APLocInfo", locInfo);
    }

    public static String getApLocationInfo() {
        return SettingHelper.getSharedPreferences(getContext(), "APLocInfo", "");
    }

    public static void setUserInfo(String userinfo) {
        SettingHelper.setEditor(getContext(), "userinfo", userinfo);
    }

    public static String getUserInfo() {
        return SettingHelper.getSharedPreferences(getContext(), "userinfo", "");
    }

    public static void setAppid(String appid) {
        SettingHelper.setEditor(getContext(), "appid", appid);
    }

    public static String getAppid() {
        return SettingHelper.getSharedPreferences(getContext(), "appid", "");
    }

    public static void setModulus(String modulus) {
        SettingHelper.setEditor(getContext(), "modulus", modulus);
    }

    public static String getModulus() {
        return SettingHelper.getSharedPreferences(getContext(), "modulus", "");
    }

    public static void setExponent(String exponent) {
        SettingHelper.setEditor(getContext(), "exponent", exponent);
    }

    public static String getExponent() {
        return SettingHelper.getSharedPreferences(getContext(), "exponent", "");
    }

    public static void setWlanacname(String wlanacname) {
        SettingHelper.setEditor(getContext(), "wlanacname", wlanacname);
    }

    public static String getWlanacname() {
        return SettingHelper.getSharedPreferences(getContext(), "wlanacname", "");
    }

    public static void setGZS(String gz) {
        // The key is "GZSJ", which differs from the method name.
        SettingHelper.setEditor(getContext(), "GZSJ", gz);
    }

    public static String getGZS() {
        return SettingHelper.getSharedPreferences(getContext(), "GZSJ", "");
    }

    /**
     * Synchronized on SettingUtility.class, so setErrors and getErrors exclude each other, but the
     * other accessors are not synchronized.
     */
    public static synchronized void setErrors(String errors) {
        SettingHelper.setEditor(getContext(), "errors", errors);
    }

    public static synchronized String getErrors() {
        return SettingHelper.getSharedPreferences(getContext(), "errors", "");
    }

    public static void setSsids(String ssids) {
        SettingHelper.setEditor(getContext(), "ssids", ssids);
    }

    public static String getSsids() {
        return SettingHelper.getSharedPreferences(getContext(), "ssids", "");
    }

    /**
     * Called by every accessor at call time, so BaseController must already hold a context before
     * any setting is read or written.
     */
    private static Context getContext() {
        return BaseController.getContext();
    }
}
