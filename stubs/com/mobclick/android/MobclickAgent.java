package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's MobclickAgent: it does not report to any server, it only logs
 * when a screen is shown and left.
 */
public class MobclickAgent {

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "onPause " + context.getClass().getName());
	}

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume " + context.getClass().getName());
	}
}
