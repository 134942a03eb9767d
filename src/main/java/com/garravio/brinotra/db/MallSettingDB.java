/*
 * Keeps one JSON settings object per mall in a local SQLite table keyed by mall id.
 * saveMallSetting writes a row for any id it is given, but getMallSetting reads only the row of
 * the current mall from Common.getMid. Each call closes the helper afterwards, so the next call
 * opens the database again.
 */
package com.garravio.brinotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商场的会员卡配置, 每个商场一条JSON
 */
public class MallSettingDB extends SQLiteOpenHelper {

    private Context mContext;

    public MallSettingDB(Context context) {
        super(context, "mall_setting.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mall_setting (mid TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveMallSetting(String mid, JSONObject json) {
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("json", json.toString());
        // With CONFLICT_REPLACE, a second save for the same mid overwrites the earlier JSON
        // instead of failing on the primary key.
        getWritableDatabase().insertWithOnConflict("mall_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    /**
     * 当前商场的配置, 没有时为null
     */
    public JSONObject getMallSetting() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM mall_setting WHERE mid = ?",
                new String[] { Common.getMid(mContext) });
        try {
            return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
        } catch (JSONException e) {
            return null;
        } finally {
            cursor.close();
            close();
        }
    }
}
