// Stand-in for Umeng analytics' settings (com.umeng.analytics.AnalyticsConfig), whose jar is not
// served. It keeps the settings, which MobclickAgent reports with each session, and logs them under
// the tag "MobclickAgent".
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    static String appkey;
    static String channel;
    static boolean encrypt;

    public static void setAppkey(String key) {
        appkey = key;
        Log.i(MobclickAgent.TAG, "setAppkey " + key);
    }

    public static void setChannel(String name) {
        channel = name;
        Log.i(MobclickAgent.TAG, "setChannel " + name);
    }

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
        Log.i(MobclickAgent.TAG, "enableEncrypt " + enable);
    }
}
