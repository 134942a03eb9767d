/*
 * Gives subclasses a Handler tied to the main looper, so messages sent to mHandler from any thread
 * reach getResult on the main thread.
 */
package com.garravio.brinotra.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 带主线程Handler的Activity, 消息交给getResult处理
 */
public abstract class HandlerActivity extends Activity {

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            getResult(msg);
        }
    };

    public abstract void getResult(Message msg);
}
