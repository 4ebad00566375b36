/*
 * Callback with a success notification and an error message.
 */
package com.jaldalin.other;

/**
 * 操作结果回调
 *
 */
public interface ResultCallback {
	public void onComplete();
	public void onError(String msg);
}
