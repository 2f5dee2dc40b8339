/*
 * Keeps a single Volley request queue for the whole process, plus an image loader built on it.
 * getInstance creates it on the first call; later calls ignore their context and return the same
 * object. Images fetched through the loader are cached in memory by URL, so a repeated URL is
 * served from the cache while it stays there.
 */
package com.beltavik.modiApp.extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, and one image loader that keeps the pictures in memory.
 */
public class VolleyCon {
    private static final int IMAGE_CACHE_SIZE = 20;
    private static VolleyCon instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleyCon(Context context) {
        // Taking the application context means the long-lived queue does not hold on to the screen
        // that happened to create it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so LruCache counts entries: it holds at most 20 bitmaps
            // and drops the least recently used first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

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

    public static synchronized VolleyCon getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyCon(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }
}
