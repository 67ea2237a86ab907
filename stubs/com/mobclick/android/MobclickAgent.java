/*
 * Stand-in for the Mobclick analytics SDK: not the SDK. Each call logs one line (tag
 * "MobclickAgent") and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onError(Context context) { Log.d("MobclickAgent", "onError"); }
	public static void updateOnlineConfig(Context context) { Log.d("MobclickAgent", "updateOnlineConfig"); }
	public static void update(Context context) { Log.d("MobclickAgent", "update"); }
	public static void onPause(Context context) { Log.d("MobclickAgent", "onPause"); }
	public static void onResume(Context context) { Log.d("MobclickAgent", "onResume"); }
}
