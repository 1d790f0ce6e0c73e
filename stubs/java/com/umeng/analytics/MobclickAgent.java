/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. The analytics service is not rebuilt here:
 * each call the app makes is accepted and nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Unlike Umeng's, this sets up no error reporting.
	 */
	public static void onError(Context context) {
	}

	public static void setDebugMode(boolean debugMode) {
	}
}
