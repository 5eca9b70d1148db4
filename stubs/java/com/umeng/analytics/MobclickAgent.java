// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), a tracking service whose jar is
// not served. Nothing is sent: each call is recorded in the log under the tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {

    static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent " + eventId + " " + new TreeMap<String, String>(map));
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume appkey=" + AnalyticsConfig.appkey + " channel=" + AnalyticsConfig.channel
                + " encrypt=" + AnalyticsConfig.encrypt);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }
}
