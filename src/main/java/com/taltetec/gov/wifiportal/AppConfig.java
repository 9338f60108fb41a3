/*
 * Application subclass that runs first in the process: it keeps itself as the global context and
 * configures the Wi-Fi SDK's context, server environment and LBS URL.
 */
package com.taltetec.gov.wifiportal;

import android.app.Application;
import android.content.Context;

import com.chinamobile.app.lib.bl.WifiInterface;

/**
 * 应用入口（清单中的 android:name），提供全局 Context 并初始化 Wi-Fi 认证 SDK
 */
public class AppConfig extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the Application instance, which lives as long as the process.
        appContext = this;
        WifiInterface.init(this);
        // The server URL and VNO code come from system properties, each with a built-in default;
        // the SSID comes from Constants.
        WifiInterface.initEnv(System.getProperty("wifiportal.wsmp.url", "http://203.0.113.10:18081/wsmp/"),
                Constants.WIFI_SSID, System.getProperty("wifiportal.vnocode", "gov"));
        WifiInterface.initLBSEnv(System.getProperty("wifiportal.lbs.url", "http://203.0.113.10:18083/lbs/"));
    }
}
