package com.jaldalin.listener;

/**
 * Notified when the offer wall state changes.
 */
public interface OfferWallStateListener {
	/**
	 * 推广墙状态发生变化时调用
	 * @param state 推广墙状态
	 */
	public void onOfferWallState(int state);
}
