/*
 * Works like HandlerActivity, but for FragmentActivity: mHandler is tied to the main looper, so
 * every message sent to it from any thread reaches getResult on the main thread.
 */
package com.garravio.brinotra.handler;

import android.support.v4.app.FragmentActivity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 带主线程Handler的FragmentActivity, 消息交给getResult处理
 */
public abstract class HandlerFragmentActivity extends FragmentActivity {

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            getResult(msg);
        }
    };

    public abstract void getResult(Message msg);
}
