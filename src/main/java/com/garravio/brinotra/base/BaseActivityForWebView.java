/*
 * Base activity for web-view screens that reports usage to analytics and offers sharing. Each
 * lifecycle step notifies the two statistics SDKs, and onCreate sets up an SNSUtil that the share
 * methods and onActivityResult rely on. onStop and onRestart together detect a return from the
 * background and report it as an app start. On destroy, the last URL in mUrlList becomes pmrkUrl
 * and is reported as a return from the web to the app.
 */
package com.garravio.brinotra.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivityForWebView extends Activity {

    /**
     * Subclasses append visited URLs; only the last entry is read, in onDestroy.
     */
    protected ArrayList<String>	mUrlList		= new ArrayList<String>();	// 历史url
    protected String 			pmrkUrl			= "";										// 上一层次的url
    protected String 			preActivityName	= "";										// 上一层次的name
    /**
     * Written in onStop and read in onRestart; it starts true, so the first restart after a stop
     * in the foreground reports nothing.
     */
    private boolean             isOnForground   = true;                                     // 判断App是否切换到后台
    private SNSUtil snsUtil=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        // share and onActivityResult use snsUtil, so they depend on onCreate having run first.
        snsUtil=new SNSUtil();
        snsUtil.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether the app as a whole is still in front when this activity stops, so the
        // next restart can tell a background return from in-app navigation.
        isOnForground = Common.isAppOnForeground(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a restart after the app went to the background reports AppStart; returning from
        // another screen of the app does not.
        if (!isOnForground) {
            // App切换到前台
            isOnForground = true;
            Common.buryPrintln("AppStart");
            Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart,getLocalClassName());
        }
    }

    @Override
    protected void onDestroy() {
        // With an empty list, pmrkUrl keeps its previous value, empty by default, and that value
        // is still reported below.
        if(mUrlList.size() > 0){
            pmrkUrl = mUrlList.get(mUrlList.size() - 1);
            Common.deleteUrl(mUrlList);
        }
        // Record the return from the web page to the app unless the previous page is itself a web view
        if (!TextUtils.isEmpty(preActivityName)) {
            if (!preActivityName.contains("NewWebView")
                    && !preActivityName.contains("OtherWebView")) {
                Common.uploadWebGoBackToApp(this, pmrkUrl);
            }
        } else {
            // An empty preActivityName is treated like a non-web previous page, so the return is
            // reported.
            Common.uploadWebGoBackToApp(this, pmrkUrl);
        }
        super.onDestroy();
    }

    /**
     * Same as the overload below, but with no dismiss listener.
     */
    public void share(String shareStr, String weixinStr, String weixinUrl, String QQUrl, int shareType, String id, String name, UserActions.UserActionEnum action) {
        snsUtil.shareDialog(shareStr, weixinStr, weixinUrl, QQUrl, null, shareType, id, name, action);
    }

    public void share(String shareStr, String weixinStr, String weixinUrl, String QQUrl, DialogInterface.OnDismissListener dismissListener, int shareType, String id, String name, UserActions.UserActionEnum action) {
        snsUtil.shareDialog(shareStr, weixinStr, weixinUrl, QQUrl, dismissListener, shareType, id, name, action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to snsUtil after the default handling.
        snsUtil.activityResult(requestCode, resultCode, data);
    }
}
