/*
 * Abstract base for handler-driven activities that can share content. onCreate creates and
 * initialises an SNSUtil that both share overloads and onActivityResult depend on, so none of them
 * may run before onCreate. Each resume closes the soft keyboard before the framework resumes.
 * getResult is an empty default for messages from the handler base.
 */
package com.garravio.brinotra.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.SystemInfoUtil;

/**
 * 第三方使用
 * 
 * 
 */
public abstract class SNSActivityV2 extends HandlerActivity {

	private SNSUtil snsUtil=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		snsUtil=new SNSUtil();
		snsUtil.init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The soft keyboard is closed every time the activity comes back to the front.
		SystemInfoUtil.closeBoard(this);
		super.onResume();
	}
	
	public void share(String shareStr, String weixinStr, String weixinUrl, String QQUrl, int shareType, String id, String name, UserActions.UserActionEnum action) {
		// Passes null as the dismiss listener.
		snsUtil.shareDialog(shareStr, weixinStr, weixinUrl, QQUrl,null,shareType,id,name,action);
	}

	public void share(String shareStr, String weixinStr, String weixinUrl, String QQUrl, DialogInterface.OnDismissListener dismissListener, int shareType, String id, String name, UserActions.UserActionEnum action) {
		snsUtil.shareDialog(shareStr, weixinStr, weixinUrl, QQUrl,dismissListener,shareType,id,name,action);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results after the default handling, so share flows that return through another
		// activity reach snsUtil.
		snsUtil.activityResult(requestCode, resultCode, data);
	}

	@Override
	public void getResult(Message msg) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
