/*
 * Shares timestamp state for encoders: getPTSUs converts System.nanoTime minus accumulated pause
 * time to microseconds and never falls below the previous output timestamp.
 */
package com.dorvinix.projectorpartner.recorder;

/**
 * 媒体编码类
 */

public class MediaEncoder {
    //上一帧数据的时间戳
    protected long prevOutputPTSUs = 0;

    protected volatile long pauseDelayTime;

    protected volatile long oncePauseTime;

    protected long baseTime;

    public MediaEncoder() {
    }

    /**
     * 获取当前时间戳
     * @return 当前时间戳
     */
    protected long getPTSUs() {
        long result = System.nanoTime();
        result = ((result - pauseDelayTime)/1000L);
        if (result < prevOutputPTSUs)
            result = (prevOutputPTSUs);
        return result;
    }
}
