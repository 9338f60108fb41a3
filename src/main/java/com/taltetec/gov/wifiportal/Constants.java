package com.taltetec.gov.wifiportal;

public class Constants {

    /**
     * 政务 Wi-Fi 的 SSID
     */
    public static final String WIFI_SSID = "GOV-WIFI";

    /**
     * 分页：第一页（刷新时回到第 1 页）及每页条数
     */
    public static final int PAGE_NUMBER = 1;
    /**
     * Ten items per page. Pages are numbered from 1, not 0.
     */
    public static final int PAGE_SIZE = 10;
}
