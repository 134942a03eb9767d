/*
 * Stand-in for the Umeng analytics SDK (the served jar lacks onError): only the calls the app's
 * base screens make. It records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onError(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
