// Stand-in for the push and pay-log SDK (com.zx.cg.p.sdk.CGSdkManager), which is not served. Nothing
// is pushed or sent: each call is recorded with its arguments in the log under the tag "CGSdkManager".
package com.zx.cg.p.sdk;

import android.content.Context;
import android.util.Log;

public class CGSdkManager {

    private static final String TAG = "CGSdkManager";

    public static void Init(Context context, String appId, String channel) {
        Log.i(TAG, "Init " + appId + " " + channel);
    }

    public static void onPayLog(Context context, String appId, String channel, String order, int price,
            int state) {
        Log.i(TAG, "onPayLog " + order + " " + price + " " + state);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onExit(Context context) {
        Log.i(TAG, "onExit");
    }
}
