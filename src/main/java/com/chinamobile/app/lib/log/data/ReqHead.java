package com.chinamobile.app.lib.log.data;

/**
 * 用户行为请求头对象, 业务的请求都需要带上头信息
 */
public class ReqHead {

    /** 动作: 动作表征了这是一个什么请求 */
    public String action;

    /** 加密用的key */
    public String desKey;

    /** 运营商编码 */
    public String vnoCode;

}
