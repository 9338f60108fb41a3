/*
 * Stores login, user and download state in SharedPreferences through one lazily created instance
 * bound to the application context. Strings default to the empty string. The download id defaults
 * to -1, the value ApkDownLoadManager treats as no saved download.
 */
package com.taltetec.gov.wifiportal.utils;

import com.taltetec.eframe.utils.SharedPreferencesUtils;
import com.taltetec.gov.wifiportal.AppConfig;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;

import java.io.IOException;

public class SpUtils {

    private SpUtils() {
        preferencesUtils = new SharedPreferencesUtils(AppConfig.getAppContext());
    }

    private static SpUtils instance;

    public static SpUtils getInstance() {
        if (instance == null) {
            synchronized (SpUtils.class) {
                // Checks instance again inside the lock, so two threads arriving together create
                // only one SpUtils.
                if (instance == null)
                    instance = new SpUtils();
            }
        }
        return instance;
    }

    private SharedPreferencesUtils preferencesUtils;

    /**
     * token相关
     */
    private static final String TOKEN = "token";

    public void setCurrentLoginPlantform(String plantform) {
        preferencesUtils.putString("third_plantfrom", plantform);
    }

    public String getCurrentLoginPlantform() {
        return preferencesUtils.getString("third_plantfrom", "");
    }

    public void setToken(String token) {
        preferencesUtils.putString(TOKEN, token);
    }

    public String getToken() {
        return preferencesUtils.getString(TOKEN, "");
    }

    /**
     * 个人信息的缓存
     */

    public void setUserInfo(UserInfo bean) {
        try {
            preferencesUtils.putObject("user_info", bean);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = null;

        try {
            // Any failure to read or cast the stored object is printed, and null is returned.
            userInfo = (UserInfo) preferencesUtils.getObject("user_info");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    /**
     * 下载信息相关
     */
    public void setDownloadUrl(String downloadUrl) {
        preferencesUtils.putString("download_url", downloadUrl);
    }

    public String getDownloadUrl() {
        return preferencesUtils.getString("download_url", "");
    }

    public void setDownloadId(Long downloadId) {
        // commit writes synchronously; the Long is unboxed, so a null id throws here.
        preferencesUtils.getEidt().putLong("download_id",downloadId).commit();
    }

    public Long getDownloadId() {
        return preferencesUtils.getSharedPreferences().getLong("download_id", -1L);
    }

}
