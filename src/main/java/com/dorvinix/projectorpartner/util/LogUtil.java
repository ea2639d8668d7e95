/*
 * Sends info and error messages to the Android log under one shared tag, prefixing the caller's
 * tag when one is given.
 */
package com.dorvinix.projectorpartner.util;

import android.util.Log;

/**
 * log 日志输出类
 */

public class LogUtil {
    private static final String TAG ="tag";// 总的标记
    // 两个信息：tag + " -- " + msg
    public static void i(String tag, String msg) {
        Log.i(TAG, tag + " -- " + msg);
    }
    // 一个信息：msg
    public static void i(String msg) {
        Log.i(TAG, msg);
    }
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
