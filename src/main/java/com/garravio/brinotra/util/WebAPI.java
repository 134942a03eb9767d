/*
 * Sends form POST requests to the server through one Volley queue tied to the application context.
 * Callers get the shared instance with getInstance, then call requestPost. Each request is tagged
 * with its url, so cancelAllByTag(url) drops every pending request to that endpoint, for example
 * when a screen closes. requestPost copies the caller's fields, then adds the signed-in user's
 * token and the current mall id from stored data.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.data.UserData;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求, 每个应用一个Volley队列
 */
public class WebAPI {

    private static WebAPI instance;

    private final Context mContext;
    private final RequestQueue mQueue;

    private WebAPI(Context context) {
        mContext = context;
        mQueue = Volley.newRequestQueue(context);
    }

    public static synchronized WebAPI getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares against the application context, so calls from different activities share one
        // queue; if the application context ever differs, the old queue is stopped before a new
        // one is built.
        if (instance == null || instance.mContext != app) {
            if (instance != null)
                instance.mQueue.stop();
            instance = new WebAPI(app);
        }
        return instance;
    }

    /**
     * 服务器地址: 系统属性 brinotra.server, 否则默认地址
     */
    private static String getServer() {
        return System.getProperty("brinotra.server", Constant.SERVER);
    }

    /**
     * POST表单到 服务器地址+url, 加上登录用户的_token和当前商场的_mid; url作为请求的tag
     */
    public void requestPost(String url, Map<String, String> params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        final Map<String, String> form = new HashMap<String, String>();
        // Fields with null values are skipped, and params itself must be non-null. _token and _mid
        // are put after the copy, so they replace any caller field of the same name.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null)
                form.put(entry.getKey(), entry.getValue());
        }
        String token = UserData.getUserToken(mContext);
        if (!TextUtils.isEmpty(token))
            form.put("_token", token);
        String mid = Common.getMid(mContext);
        if (!TextUtils.isEmpty(mid))
            form.put("_mid", mid);
        // The server address and url are joined with no separator, so one of them must carry the
        // slash.
        StringRequest request = new StringRequest(Request.Method.POST, getServer() + url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        request.setShouldCache(false);
        request.setTag(url);
        mQueue.add(request);
    }

    public void cancelAllByTag(String tag) {
        mQueue.cancelAll(tag);
    }
}
