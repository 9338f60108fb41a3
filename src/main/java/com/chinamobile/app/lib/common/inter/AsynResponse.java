/*
 * Callback for WifiSrvCtrl's background calls; succ receives the raw reply on a pool thread.
 */
package com.chinamobile.app.lib.common.inter;

/**
 * 异步结果回调
 */
public interface AsynResponse<T> {

	void succ(T result);
}
