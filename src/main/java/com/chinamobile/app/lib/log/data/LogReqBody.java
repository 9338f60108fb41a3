/*
 * Carries one error record to the server; LogProcessor copies these eight fields into the JSON
 * body.
 */
package com.chinamobile.app.lib.log.data;

/**
 * 日志上报请求体
 */
public class LogReqBody extends ReqBody {

    /* 上报请求 */
    public String custCode;

    public String opType;

    public String resultCode;

    public String resultInfo;

    public String req_date;

    public String wlanacname;

    public String wlanapmac;

    public String mac;
}
