/*
 * Reads and writes the signed-in user's saved fields in the private "user" preferences file. Every
 * getter returns "" when its key was never saved. Only name, phone and sex can be written here,
 * through apply, which saves in the background.
 */
package com.garravio.brinotra.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户的信息(登录在本应用之外, 这里只读写保存的值)
 */
public class UserData {

    /**
     * Common.getMid reads the current mall id from this same file.
     */
    public static final String PREFS = "user";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getUserToken(Context context) {
        return getPrefs(context).getString("token", "");
    }

    public static String getUserUID(Context context) {
        return getPrefs(context).getString("uid", "");
    }

    public static String getUserName(Context context) {
        return getPrefs(context).getString("name", "");
    }

    public static String getUserPhone(Context context) {
        return getPrefs(context).getString("phone", "");
    }

    public static String getUserSex(Context context) {
        return getPrefs(context).getString("sex", "");
    }

    public static void setUserName(Context context, String name) {
        getPrefs(context).edit().putString("name", name).apply();
    }

    public static void setUserPhone(Context context, String phone) {
        getPrefs(context).edit().putString("phone", phone).apply();
    }

    public static void setUserSex(Context context, String sex) {
        getPrefs(context).edit().putString("sex", sex).apply();
    }
}
