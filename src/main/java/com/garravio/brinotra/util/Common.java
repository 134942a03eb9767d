/*
 * Static helpers shared across screens: debug logging, the current mall id, URL splitting, date
 * reformatting and user-behaviour reporting. The reporting part keeps one process-wide list of
 * visited pages, both class names and web URLs, with the current page last. uploadGoForward pushes
 * onto it, popUpClass and deleteUrl remove from it, and the other upload methods read its top as
 * the from or to page of an event sent through WebAPI.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.user.action.UserActions;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 公用方法: 日志, 商场, 地址解析, 日期, 用户行为统计
 */
public class Common {

    private static final String TAG = "brinotra";

    /** 用户经过的页面(类名和网页地址), 最后一个是当前页面 */
    private static final ArrayList<String> preActivityList = new ArrayList<String>();

    public static void println(String msg) {
        Log.d(TAG, msg);
    }

    /** 行为统计日志 */
    public static void buryPrintln(String msg) {
        Log.d(TAG + "-bury", msg);
    }

    /**
     * 当前商场: 保存的值, 否则配置的商场
     */
    public static String getMid(Context context) {
        // A saved id always wins; the mall_id string resource is used only when none was saved.
        String mid = context.getSharedPreferences(UserData.PREFS, Context.MODE_PRIVATE).getString("mid", "");
        return TextUtils.isEmpty(mid) ? context.getString(R.string.mall_id) : mid;
    }

    /**
     * 当前商场的数字id, 不是数字时为0
     */
    public static int checkMall(Context context) {
        try {
            // For example, a saved "12" gives 12, while "abc" gives 0.
            return Integer.parseInt(getMid(context));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 本应用的进程是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which counts as not in the foreground.
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only this app's own process, matched by package name, counts, and only at foreground
            // importance.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }
        return false;
    }

    /* ---------------- 地址解析 ---------------- */

    private static String orEmpty(String s) {
        // Uri getters return null for an absent part; this turns that null into "" for all the
        // getters below.
        return s == null ? "" : s;
    }

    public static String getProtocol(String url) {
        return orEmpty(Uri.parse(url).getScheme());
    }

    /** 主机, 带端口 */
    public static String getHost(String url) {
        return orEmpty(Uri.parse(url).getEncodedAuthority());
    }

    public static String getPath(String url) {
        return orEmpty(Uri.parse(url).getEncodedPath());
    }

    public static String getQuery(String url) {
        return orEmpty(Uri.parse(url).getEncodedQuery());
    }

    /** '#'后面的部分 */
    public static String getUrlRef(String url) {
        return orEmpty(Uri.parse(url).getEncodedFragment());
    }

    /**
     * 解析 a=1&b=2, 保持顺序
     */
    public static Map<String, String> getParseParameters(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(query))
            return map;
        for (String pair : query.split("&")) {
            // Empty pieces, as in "a=1&&b=2", are skipped.
            if (pair.length() == 0)
                continue;
            // Splits at the first '=', so "x=1=2" maps x to "1=2" and a bare "c" maps c to "". A
            // repeated key keeps its first position but takes the last value, and nothing is
            // URL-decoded.
            int i = pair.indexOf('=');
            if (i > -1)
                map.put(pair.substring(0, i), pair.substring(i + 1));
            else
                map.put(pair, "");
        }
        return map;
    }

    /* ---------------- 日期 ---------------- */

    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String reformat(String text, String from, String to) {
        try {
            // Text that does not match the from pattern comes back unchanged instead of throwing.
            return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(text));
        } catch (ParseException e) {
            return text;
        }
    }

    /** "yyyy-MM-dd" 转为 pattern */
    public static String formatDate(String date, String pattern) {
        return reformat(date, "yyyy-MM-dd", pattern);
    }

    /** "yyyy-MM-dd HH:mm:ss" 转为 pattern */
    public static String formatDateTime(String dateTime, String pattern) {
        return reformat(dateTime, "yyyy-MM-dd HH:mm:ss", pattern);
    }

    private static boolean isDayAfterToday(String dateTime, int days) {
        Calendar c = Calendar.getInstance();
        // Shifts today by the given number of days and compares whole calendar days, so any time
        // on that day matches. Input that fails to parse is compared as written.
        c.add(Calendar.DAY_OF_MONTH, days);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return day.equals(formatDateTime(dateTime, "yyyy-MM-dd"));
    }

    /** "yyyy-MM-dd HH:mm:ss" 是否今天 */
    public static boolean checkDataIsToday(String dateTime) {
        return isDayAfterToday(dateTime, 0);
    }

    public static boolean checkDataIsTomorrow(String dateTime) {
        return isDayAfterToday(dateTime, 1);
    }

    /* ---------------- 用户行为统计 ---------------- */

    public static List<String> getPreActivityList() {
        return preActivityList;
    }

    private static String lastPage() {
        // An empty stack gives "" as the page.
        return preActivityList.isEmpty() ? "" : preActivityList.get(preActivityList.size() - 1);
    }

    private static boolean isUrl(String page) {
        return page.startsWith("http://") || page.startsWith("https://");
    }

    /**
     * 一次上报: 事件, 来源页面, 目标页面和附加参数
     */
    public static void uploadBehavior(Context context, String event, String from, String to, Map<String, String> extra) {
        buryPrintln(event + ": " + from + " -> " + to);
        Map<String, String> map = new HashMap<String, String>();
        if (extra != null)
            map.putAll(extra);
        // e, f and t are put after the extras, so they overwrite any extra with the same key.
        map.put("e", event);
        map.put("f", from);
        map.put("t", to);
        // The reply body is ignored, and a failed request is only logged.
        WebAPI.getInstance(context).requestPost(Constant.UPLOAD_BEHAVIOR, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                println("upload behavior: " + error);
            }
        });
    }

    public static void uploadBehavior(Context context, UserActions.UserActionEnum action, String page) {
        uploadBehavior(context, action.name(), lastPage(), page, null);
    }

    /** 从上一个页面进入page, 然后page入栈 */
    public static void uploadGoForward(Context context, String page) {
        // The report is sent before the push, so from is the previous top, and page becomes the
        // top afterwards.
        uploadBehavior(context, "GoForward", lastPage(), page, null);
        preActivityList.add(page);
    }

    /** 从栈顶页面返回到page */
    public static void uploadGoBack(Context context, String page) {
        // Only reports; the page stack is changed by popUpClass, not here.
        uploadBehavior(context, "GoBack", lastPage(), page, null);
    }

    /**
     * 当前页面下面是网页时, 统计返回到网页
     */
    public static void checkAppGoBackToWeb(Activity activity) {
        String page = activity.getLocalClassName();
        // Finds the last occurrence of the current activity. i > 0 makes sure an entry sits below
        // it, and the event is sent only when that entry is an http or https URL.
        int i = preActivityList.lastIndexOf(page);
        if (i > 0 && isUrl(preActivityList.get(i - 1)))
            uploadBehavior(activity, "GoBackToWeb", page, preActivityList.get(i - 1), null);
    }

    /** 页面出栈 */
    public static void popUpClass(String page) {
        int i = preActivityList.lastIndexOf(page);
        if (i > -1)
            preActivityList.remove(i);
    }

    /** 删除这些网页 */
    public static void deleteUrl(List<String> urls) {
        // removeAll drops every occurrence of each URL, not just the last one.
        preActivityList.removeAll(urls);
    }

    /** 从网页url返回到App */
    public static void uploadWebGoBackToApp(Context context, String url) {
        // The URL is the from page, and the current top of the stack is the to page.
        uploadBehavior(context, "WebGoBackToApp", url, lastPage(), null);
    }
}
