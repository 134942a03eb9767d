/*
 * Keeps the newest known device location from Android's LocationManager in mBDLocation. The single
 * instance is tied to the application context. It first takes each enabled provider's last fix,
 * then asks for updates every minute or every 100 metres on the main looper. Without location
 * permission, the SecurityException is swallowed and mBDLocation stays null.
 */
package com.garravio.brinotra.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 定位: 保存系统定位服务的最近一次位置(没有定位权限时没有位置)
 */
public class BaiduLocationAPI implements LocationListener {

    private static BaiduLocationAPI instance;

    private final Context mContext;
    /** 最近一次定位, 没有时为null */
    public Location mBDLocation;

    private BaiduLocationAPI(Context context) {
        mContext = context;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getProviders(true)) {
                onLocationChanged(lm.getLastKnownLocation(provider));
                lm.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // 没有定位权限
        }
    }

    public static synchronized BaiduLocationAPI getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context rebuilds the instance, which registers its listeners
        // again.
        if (instance == null || instance.mContext != app)
            instance = new BaiduLocationAPI(app);
        return instance;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix replaces the stored one only if it is at least as recent, so an older last-known
        // fix from a second provider cannot overwrite a newer one. Null fixes are ignored.
        if (location != null && (mBDLocation == null || location.getTime() >= mBDLocation.getTime()))
            mBDLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
