/*
 * Holds four boolean general settings (reverse landscape, picture mute, screen sleep and record
 * mute) as plain get/set pairs, each false until set. Parameter creates one in loadCommon and
 * returns it from getCommonParameter.
 */
package com.dorvinix.projectorpartner.config;

/**
 * 通用设置
 */

public class CommonParameter {
    /**
     * 是否 反向横屏
     */
    private boolean isReverseLandscape;
    /**
     * 照相静音
     */
    private boolean pictureMute;
    /**
     * 是否 休眠
     */
    private boolean screenSleep;
    /**
     * 录像静音
     */
    private boolean recordMute;

    public boolean isReverseLandscape() {
        return isReverseLandscape;
    }

    public void setReverseLandscape(boolean reverseLandscape) {
        isReverseLandscape = reverseLandscape;
    }

    public boolean isPictureMute() {
        return pictureMute;
    }

    public void setPictureMute(boolean pictureMute) {
        this.pictureMute = pictureMute;
    }

    public boolean isScreenSleep() {
        return screenSleep;
    }

    public void setScreenSleep(boolean screenSleep) {
        this.screenSleep = screenSleep;
    }

    public boolean isRecordMute() {
        return recordMute;
    }

    public void setRecordMute(boolean recordMute) {
        this.recordMute = recordMute;
    }
}
