/*
 * Base for entry activities that reports navigation events. onCreate reports an app start and a
 * forward navigation before the framework's own setup runs. onStop and onRestart share
 * isOnForground to tell a return from the background, reported as AppStart, from a return within
 * the app, reported as going back. onDestroy checks for a return to a web page and then pops this
 * class from the tracked page stack.
 */
package com.garravio.brinotra.base;

import android.app.Activity;
import android.os.Bundle;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 补全web跳转app的用户行为统计(用于启动Activity,activity重新入栈)
 * 
 * 
 */
public class BaseSplashActivity extends Activity {

	private boolean isOnForground=true;						// 判断App是否切换到后台
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both reports run before super.onCreate, so they are sent even when this activity is
		// immediately recreated.
		Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getLocalClassName());
		upload();																// 补全web跳转app页面的行为统计
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
	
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

	/**
	 * Information supplement when in Jump Interface from Web page
	 */
	public void upload() {
		Common.uploadGoForward(this, getLocalClassName());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		//if you have on this Activity,indicate back to current Activity
		if (isOnForground) {									
			// The last entry of the previous-activity list decides whether the restart is reported
			// as going back.
			int tempListSize = Common.getPreActivityList().size();
			// With an empty list, nothing is reported.
			if (tempListSize >= 1) {
				String tempLastActivityName = Common
						.getPreActivityList().get(tempListSize - 1);
				// Skip entries that look like web addresses
				if (!tempLastActivityName.contains("http://")
						&& !tempLastActivityName.contains("/")
						&& !tempLastActivityName.contains(".com")) {
					Common.buryPrintln("onRestart()");
					Common.uploadGoBack(this, getLocalClassName());
				}
			}
		} else {
			
			// App切换到前台
			isOnForground = true;
			Common.buryPrintln("AppStart");
			Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart,
					getLocalClassName());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Records whether the whole app is still in front, which onRestart uses to choose between
		// a go-back report and an AppStart report.
		isOnForground = Common.isAppOnForeground(this);
	}

	@Override
	protected void onDestroy() {
		// The web-return check runs before the class is popped from the stack and before
		// super.onDestroy.
		Common.checkAppGoBackToWeb(this);						// 检查Java调用H5页面是否要统计
		Common.popUpClass(getLocalClassName());					// 当前页面是否从栈顶到栈底
		super.onDestroy();
	}

}
