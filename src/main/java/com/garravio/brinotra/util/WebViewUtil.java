/*
 * Prepares URLs for an in-app web view: isLoadUrl decides whether a link opens as a new page, and
 * getUrl rebuilds the query of links on a fixed partner host list, appending session, mall and
 * location parameters taken from UserData, Common and the Baidu location singleton. getRedirectUrl
 * decodes a redirect target, sets its fragment aside, runs it through getUrl and then reattaches
 * the fragment. getUrlParameter is the shared step, and it adds only keys whose names the query
 * text lacks.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WebViewUtil {
	/**
	 * Returns true for any non-mallcooapp URL that either has no _targetType or whose _targetType
	 * parses to HomeWidgetUtil.OPEN_NEW_WEBVIEW; mallcooapp links always give false.
	 */
	public static boolean isLoadUrl(Activity mActivity, String url){
		boolean b=false;
		if (!Common.getProtocol(url).equals("mallcooapp")) {
			String parameters = Common.getQuery(url);
			Map<String, String> map = Common.getParseParameters(parameters);
			// The presence test looks at the whole URL text, while the value is read from the
			// parsed query map.
			if (url.contains("_targetType")) {
				String targetType = map.get("_targetType");
				int type = -1;
				// An empty, literal "null" or non-numeric value leaves type at -1, so the URL is not
				// opened.
				if (!TextUtils.isEmpty(targetType) && !targetType.equals("null")) {
					try {
						type = Integer.parseInt(targetType);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				if (type == HomeWidgetUtil.OPEN_NEW_WEBVIEW)// 新增临时网页
					b = true;
			} else
				b = true;
		}
		return b;
	}
	
	/**
	 * 组装地址参数
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 */
	public static String getUrl(Context context, String url,
			boolean isAddPmrk) {
		Common.println("getUrl:url:" + url);
		// The base keeps only protocol, host and path; a non-partner URL is returned as given,
		// apart from the question mark added below.
		String baseUrl = Common.getProtocol(url) + "://"
				+ Common.getHost(url) + Common.getPath(url);
		if (isPartnerHost(Common.getHost(url))) {
			Common.println("getUrl:" + baseUrl);
			String parameters = Common.getQuery(url);
			Map<String, String> map = Common.getParseParameters(parameters);
			Set<String> set = map.keySet();
			String params = "";
			// Each parsed pair is written as key=value&, so the common parameters follow directly;
			// a=1 becomes a=1&_type=1&... .
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String key = it.next();
				String value = map.get(key);
				params += key + "=" + value + "&";
			}
			if (!TextUtils.isEmpty(params)) {
				Common.println("qqqqqqqqqqqqqqq:" + params);
			}
			Common.println("wwwwwwwwwwwwwwwwwwwww:" + params);
			params = params + getUrlParameter(context, params);
			Common.println("eeeeeeeeeeeeeeeeeeeeee:" + params);
			url = baseUrl + "?" + params;
		}
		Common.println("rrrrrrrrrrrrrrrrrrrr:url:" + url);
		if (!url.contains("?"))
			url += "?";
		return url;
	}
	
	private static boolean isPartnerHost(String host) {
		if (host == null)
			return false;
		// Matching ignores case and any port, and a subdomain must end in a dot plus a listed
		// domain: WX.Partner-Two.example:8080 matches, but otherplatform.example does not.
		host = host.toLowerCase(Locale.US);
		int colon = host.indexOf(':');
		if (colon > -1)
			host = host.substring(0, colon);
		String[] domains = { "app.partner-one.example", "wx.partner-two.example",
				"platform.example", "m.partner-three.example", "partner-four.example" };
		for (String domain : domains) {
			if (host.equals(domain) || host.endsWith("." + domain))
				return true;
		}
		return false;
	}
	
	/**
	 * 获取重定向地址
	 * 
	 * @param context
	 *            上下文
	 * @param redirecturl
	 *            原地址
	 */
	public static String getRedirectUrl(Context context, String redirecturl) {
		String refStr = "";
		try {
			redirecturl = URLDecoder.decode(redirecturl, "UTF-8");
			Common.println("redirecturl:" + redirecturl);
			if (!TextUtils.isEmpty(Common.getUrlRef(redirecturl)))
				refStr = Common.getUrlRef(redirecturl);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Cuts at the last # so the fragment is not folded into the rebuilt query; refStr restores
		// it afterwards.
		redirecturl = redirecturl.lastIndexOf("#") > -1 ? redirecturl
				.substring(0, redirecturl.lastIndexOf("#")) : redirecturl;
		redirecturl = getUrl(context, redirecturl, false);
		if (!TextUtils.isEmpty(refStr))
			redirecturl += "#" + refStr;
		Common.println("SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS:" + redirecturl);
		return redirecturl;
	}
	
	/**
	 * 获取地址后公用参数
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 */
	private static String getUrlParameter(Context context, String url) {
		String token = UserData.getUserToken(context);
		String uid = UserData.getUserUID(context);
		String mid = Common.getMid(context);
		int at = Common.checkMall(context);
		String params = "";
		// The &mid= test is prefixed with & so an existing _mid= does not count as mid=; for
		// example "_mid=5&" still gains mid.
		if (!url.contains("_type="))
			params += "_type=1&";
		if (!url.contains("_token=") && !TextUtils.isEmpty(token))
			params += "_token=" + token + "&";
		if (!url.contains("_m=") && !TextUtils.isEmpty(uid))
			params += "_m=" + uid + "&";
		if (!url.contains("_uid=") && !TextUtils.isEmpty(uid))
			params += "_uid=" + uid + "&";
		if (!url.contains("_mid=") && !TextUtils.isEmpty(mid))
			params += "_mid=" + mid + "&";
		if (!("&" + url).contains("&mid=") && !TextUtils.isEmpty(mid))
			params += "mid=" + mid + "&";
		if (!url.contains("_at="))
			params += "_at=" + at + "&";
		if (!url.contains("_MGV="))
			params += "_MGV=" + 1 + "&";
		BaiduLocationAPI mBaidu = BaiduLocationAPI
				.getInstance(context.getApplicationContext());
		// Without a location fix, _lat and _lon are sent as 0.
		if (mBaidu.mBDLocation != null) {
			if (!url.contains("_lat="))
				params += "_lat=" + mBaidu.mBDLocation.getLatitude() + "&";
			if (!url.contains("_lon="))
				params += "_lon=" + mBaidu.mBDLocation.getLongitude() + "&";
		} else {
			if (!url.contains("_lat="))
				params += "_lat=" + 0 + "&";
			if (!url.contains("_lon="))
				params += "_lon=" + 0 + "&";
		}
		// Drops the ampersand left by the last added pair.
		if (!TextUtils.isEmpty(params))
			params = params.substring(0, params.length() - 1);
		return params;
	}
}
