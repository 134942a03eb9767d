/*
 * Provides one Volley ImageLoader with an in-memory bitmap cache, kept in a single instance tied
 * to the application context. batchDownloadImg points a NetworkImageView at a URL through the
 * loader it is given. The same default picture shows while loading and on error.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.garravio.brinotra.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

/**
 * 图片下载, 内存缓存
 */
public class DownImage {

    private static DownImage instance;

    private final Context mContext;
    private final ImageLoader mImageLoader;

    private DownImage(Context context) {
        mContext = context;
        // An LruCache without a sizeOf override counts entries, so at most 40 bitmaps are kept
        // whatever their size, and the least recently used one is dropped first.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
        mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized DownImage getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance, and with it the request queue and
        // the cache.
        if (instance == null || instance.mContext != app)
            instance = new DownImage(app);
        return instance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * 加载url到view, 加载中和失败时显示默认图
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView view, String url, int width, int height) {
        view.setDefaultImageResId(R.drawable.ic_brinotra_head);
        view.setErrorImageResId(R.drawable.ic_brinotra_head);
        view.setImageUrl(url, imageLoader);
    }
}
