package com.chinamobile.app.lib.log.data;

/**
 * 用户请求体对象, 存放各类请求的参数
 */
public class ReqBody {

    /* 登陆请求 */
    public String custCode;

    /**
     * These fields are shared by every request type; LogReqBody redeclares custCode, wlanapmac,
     * wlanacname and mac, hiding the ones here.
     */
    public String wlanacip;

    /**
     * Fields that a request does not set stay null.
     */
    public String ip;

    public String wlanusermac;

    public String acip;

    public String validcode;

    public String ssid;

    public String apmac;

    public String wlanapmac;

    public String nasid;

    public String gisx;

    public String gisy;

    public String wlanacname;

    /* 密码修改请求 */
    public String oldPass;

    /**
     * oldPass and newPass are only meaningful as a pair, for the password-change request.
     */
    public String newPass;

    /* 注册补全请求 */
    public String mailAddr;

    public String effDate;

    public String billingType;

    public String expDate;

    /**
     * mobilePhone and mobilephone are separate fields that differ only in case.
     */
    public String mobilePhone;

    public String mobilephone;

    /* 取消订购业务 */
    public String pass;

    public String mac;

}
