package com.chinamobile.app.lib.common.util;

/**
 * WIFI不可用时的异常(错误码800)
 */
public class WifiException extends Exception {

}
