/*
 * Plays the system shutter sound through one lazily created shared instance: init loads the sound,
 * playCameraClickSound plays it, and release frees it.
 */
package com.dorvinix.projectorpartner.util;

import android.content.Context;
import android.media.MediaActionSound;

/**
 * 拍照声音，使用系统的快门声
 */
public class SoundUtil {

    private static SoundUtil soundUtil;
    private MediaActionSound sound;

    private SoundUtil() {
    }

    public static SoundUtil getInstance() {
        synchronized (SoundUtil.class) {
            if (soundUtil == null) {
                soundUtil = new SoundUtil();
            }
        }
        return soundUtil;
    }

    public void init(Context context) {
        sound = new MediaActionSound();
        sound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public void playCameraClickSound() {
        // Does nothing before init or after release; calling init again after release loads a new
        // sound.
        if (sound != null) {
            sound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    public void release() {
        if (sound != null) {
            sound.release();
            sound = null;
        }
    }
}
