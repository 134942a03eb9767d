/*
 * Stand-in for the Baidu statistics SDK, which no registry serves: only the calls the app's base
 * screens make. It records nothing and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
