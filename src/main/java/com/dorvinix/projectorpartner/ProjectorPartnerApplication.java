/*
 * Keeps the Application instance in a static field so that code without its own Context can reach
 * one.
 */
package com.dorvinix.projectorpartner;

import android.app.Application;
import android.content.Context;

import com.dorvinix.projectorpartner.util.LogUtil;

/**
 * Description: 获取ApplicationContext
 */

public class ProjectorPartnerApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        LogUtil.i("app onCreate");
        super.onCreate();
        // Stays null until Application.onCreate runs.
        appContext = this;
        LogUtil.i("get app context");
    }
}
