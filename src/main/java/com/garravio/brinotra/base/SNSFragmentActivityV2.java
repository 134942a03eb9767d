/*
 * Abstract base for handler-driven fragment activities that can share content. onCreate creates
 * and initialises an SNSUtil, which every share method and onActivityResult then use, so none of
 * them may run before onCreate. Each resume closes the soft keyboard first. Besides the
 * dialog-based share overloads, shareSNS sends content to one chosen platform, identified by the
 * numeric codes declared at the top. getResult is an empty default for messages from the handler
 * base.
 */
package com.garravio.brinotra.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.SystemInfoUtil;

/**
 * 第三方使用
 * 
 * 
 */
public abstract class SNSFragmentActivityV2 extends HandlerFragmentActivity {

	/**
	 * Platform codes numbered 1 through 10, one per listed service; they are public static and not
	 * final.
	 */
	public static int  SINA=1;							//新浪微博
	public static int  TENCENT=2;						//腾讯微博
	public static int  WEIXIN=3;						//微信
	public static int  WEIXIN_CIRCLE=4;					//微信朋友圈
	public static int  QZONE=5;							//qq空间
	public static int  QQ=6;							//qq
	public static int  RENREN=7;						//人人
	public static int  DOUBAN=8;						//豆瓣
	public static int  EMAIL=9;							//邮件
	public static int  SMS=10;							//短信
	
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
		// Closes the soft keyboard before the framework resumes the activity.
		SystemInfoUtil.closeBoard(this);
		super.onResume();
	}
	
	/**
	 * Unlike share, this calls snsUtil.share with a chosen platform tag instead of showing the
	 * dialog, and sets the type, id, name and action on the helper first.
	 */
	public void shareSNS(int tag,String shareStr, String weixinStr, String weixinUrl, String QQUrl, int shareType, String id, String name, UserActions.UserActionEnum action) {
		snsUtil.setParameters(shareType,id,name,action);
		snsUtil.share(tag,shareStr, weixinStr, weixinUrl, QQUrl);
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
		// Forwards every result to snsUtil after the default handling.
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
