/*
 * Callback that receives the integer result code of an app's activation check.
 */
package com.jaldalin.listener;

public interface AppActivatedListener {
		
	public void onAppActivatedResponse(int responseCode);

}
