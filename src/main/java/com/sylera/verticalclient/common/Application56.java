/*
 * Sets up image loading, networking and crash handling when the process starts, and offers static
 * screen-size helpers. onCreate keeps the application context in a static field that every getter
 * below reads, so those getters work only after onCreate has run. The size getters read the
 * display metrics on each call, while the density getters keep their first reading.
 */
package com.sylera.verticalclient.common;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.sylera.verticalclient.util.CrashHandler;
import com.sylera.verticalclient.util.Network;

public class Application56 extends Application {

    private static Bundle _bundle;

    private static Context _context;

    public static boolean isinstalled_service = false;

    private static int _width = 0;

    private static int _height = 0;

    private static int _densityDpi = 0;

    private static float _density = 0;

    public static String USER_ID = "sample_user";

    public static boolean isDownForceClose = false;

    public static boolean isUpdate = false;

    public static boolean isDownload = false;

    public static boolean mInterupt = false;

    @Override
    public void onCreate() {
        // Caps concurrent network requests at 8 and bounds the bitmap caches to 20 entries each,
        // with limits of 400*400 = 160,000 and 1,000,000 pixels.
        AjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setIconCacheLimit(20);
        BitmapAjaxCallback.setCacheLimit(20);
        BitmapAjaxCallback.setPixelLimit(400 * 400);
        BitmapAjaxCallback.setMaxPixelLimit(1000000);

        super.onCreate();

        _context = getApplicationContext();
        Network.init(_context);
        _bundle = new Bundle();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        _width = dm.widthPixels;
        _height = dm.heightPixels;

        CrashHandler.init(_context);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Drops cached bitmaps to free memory when the system reports that memory is low.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    public void onTerminate() {
        shutdown();

        // Passed to AQuery's cache cleaner, which trims the file cache toward targetSize once it
        // grows past triggerSize.
        long triggerSize = 3000000;
        long targetSize = 2000000;
        AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
        super.onTerminate();
    }

    private void shutdown() {
    }

    public static Bundle getBundle() {
        return _bundle;
    }

    public static Context getInstance() {
        return _context;
    }

    public static int getWidth() {
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        _width = dm.widthPixels;
        return _width;
    }

    public static int getHeight() {
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        _height = dm.heightPixels;
        return _height;
    }

    /**
     * Returns the smaller screen side in either orientation, so both 1080x1920 and 1920x1080 give
     * 1080; getPortraitHeight returns the larger side, 1920.
     */
    public static int getPotraitWidth() {
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        _width = dm.widthPixels;
        int height = dm.heightPixels;
        if (_width > height) {
            _width = height;
        }
        return _width;
    }

    public static int getPortraitHeight() {
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        _height = dm.heightPixels;
        if (_height < width) {
            _height = width;
        }
        return _height;
    }

    public static int getDensityDpi() {
        // Zero marks the value as not yet read, so the first call fills it and later calls return
        // that stored value even after a configuration change.
        if (_densityDpi == 0) {
            DisplayMetrics dm = _context.getResources().getDisplayMetrics();
            _densityDpi = dm.densityDpi;
        }
        return _densityDpi;
    }

    public static float getDensity() {
        if (_density == 0) {
            DisplayMetrics dm = _context.getResources().getDisplayMetrics();
            _density = dm.density;
        }
        return _density;
    }

}
