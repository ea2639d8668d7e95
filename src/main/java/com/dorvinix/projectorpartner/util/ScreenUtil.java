/*
 * Measures the display once with getRealMetrics, which counts the status and navigation bars, and
 * keeps the size in a static field that getScreenSize returns.
 */
package com.dorvinix.projectorpartner.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtil {

    private static Size screenSize;

    /**
     * 测量屏幕的真实尺寸（全屏，包括系统栏）
     */
    public static void calculateScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        screenSize = new Size(metrics.widthPixels, metrics.heightPixels);
        LogUtil.i("屏幕尺寸: [" + metrics.widthPixels + "," + metrics.heightPixels + "]");
    }

    /**
     * Returns null until calculateScreenSize has run; the width and height are those of the
     * orientation at the time of that call.
     */
    public static Size getScreenSize() {
        return screenSize;
    }
}
