package com.chinamobile.app.lib.log.data;

import java.util.Date;

/**
 * 错误信息对象
 */
public class ErrorVO {
    /**
     * 错误所属的动作编号
     */
    public int    errorAction;

    /** 错误code **/
    public String errorCode;

    /** 错误描述 **/
    public String reason;

    /** 错误sdk版本 **/
    public String sdkVersion = "and_metting_sdk_v1.0.4";

    /** 客户编码 **/
    public String custCode;

    /**
     * Defaults match the values ErrorHelper.createError sets explicitly.
     */
    public String osType   = "0";

    /** 操作发生的时间 */
    public Date   createAt;

    /**
     * ErrorHelper and LogProcessor never set mac, wlanacname or wlanapmac here; the upload takes
     * them from elsewhere.
     */
    public String mac;

    /**
     * This is a separate class from common.data.ErrorVO. ErrorBO and ErrorHelper import the
     * common.data one.
     */
    public String wlanacname;

    public String wlanapmac;
}
