/*
 * Turns raw sensor angles into two landscape states and notifies a callback once for each change
 * between them. The static mOrientation holds the last reported state and is shared by all
 * instances. Readings near portrait leave that state as it is. release() clears the state so that
 * the next landscape reading notifies again.
 */
package com.dorvinix.projectorpartner.ui;

import android.content.Context;
import android.view.OrientationEventListener;

import com.dorvinix.projectorpartner.util.LogUtil;

/**
 * 方向senser的监听器
 */
public class MyOrientationEventListener extends OrientationEventListener {

    private static final String TAG = "MyOrientationEventListener";
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;//横屏
    public static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 2;//反向横屏
    /**
     * 0 means no landscape state has been recorded yet; because it is static it outlives any one
     * listener.
     */
    public static int mOrientation = 0;//方向属性
    private Context context;
    private OrientationChangedCallback callback;

    public MyOrientationEventListener(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * After this, the next reading in either landscape band fires its callback again.
     */
    public static void release(){

        mOrientation = 0;
    }

    /**
     * Only 226–314 maps to landscape and 46–134 to reverse landscape. Readings of -1 (flat
     * device), 135–225, and exactly 45 or 315 fall through every branch and change nothing.
     */
    @Override
    public void onOrientationChanged(int orientation) {

        //接近竖屏时不做处理
        if (orientation >= 0 && orientation < 45 || orientation > 315) {

        } else if(orientation > 225 && orientation < 315){ //横屏

            //防止重复处理
            if (mOrientation != SCREEN_ORIENTATION_LANDSCAPE){

                LogUtil.i(TAG,"横屏");

                // Recording the state means repeated readings in the same band call back once
                // only; for example, 270 and then 260 gives a single onLandscape.
                mOrientation = SCREEN_ORIENTATION_LANDSCAPE;
                if(callback != null){

                    callback.onLandscape();
                }
            }
        } else if(orientation > 45 && orientation < 135){ //反向横屏
            //防止重复处理
            if (mOrientation != SCREEN_ORIENTATION_REVERSE_LANDSCAPE){

                LogUtil.i(TAG,"反向横屏");

                // A switch from landscape, for example 270 to 90, fires here once and then stays
                // silent while readings stay in this band.
                mOrientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                if(callback != null){

                    callback.onReverseLandscape();
                }
            }
        }
    }

    /**
     * When the callback is null, the state still updates and only the notification is skipped.
     */
    public void setCallback(OrientationChangedCallback callback) {
        this.callback = callback;
    }

    public interface OrientationChangedCallback{

        void onReverseLandscape();

        void onLandscape();
    }

}
