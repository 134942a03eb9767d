/*
 * Checks the m field of a server reply. Any value but 1, including a missing m read as 0, shows a
 * toast with msg, or with a fixed fallback text when msg is empty. The listener is always called
 * with m, so callers decide what to do next.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 检查接口返回结果
 */
public class CheckCallback {

    public interface IHttpResultListener {
        void onHttpResultListener(int m);
    }

    public static String getMessage(Context context, JSONObject jsonObject) {
        String msg = jsonObject.optString("msg");
        return TextUtils.isEmpty(msg) ? "请求失败，请稍后再试" : msg;
    }

    /**
     * m不为1时提示信息; 总是回调m
     */
    public static void checkHttpResult(Context context, JSONObject jsonObject, IHttpResultListener listener) {
        int m = jsonObject.optInt("m");
        if (m != 1)
            Toast.makeText(context, getMessage(context, jsonObject), Toast.LENGTH_SHORT).show();
        listener.onHttpResultListener(m);
    }
}
