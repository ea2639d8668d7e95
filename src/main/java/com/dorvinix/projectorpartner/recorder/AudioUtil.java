/*
 * Captures microphone audio as 16-bit mono PCM at 8000 Hz on a new background thread for each
 * startRecord call, passing each 1024-byte read to the SoundRecordCallback. The volatile loop and
 * wait flags are set from other threads and read on every pass of the capture loop. Clearing loop
 * ends the thread, which then stops and releases the AudioRecord, while wait skips reads during a
 * pause.
 */
package com.dorvinix.projectorpartner.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dorvinix.projectorpartner.util.LogUtil;

/**
 * 音频录制类
 */
public class AudioUtil {

    private static final String TAG = "MyMediaRecorder";
    private volatile boolean loop;
    public AudioRecord audioRecord;
    private SoundRecordCallback soundRecordCallback;
    private volatile boolean wait;

    public AudioUtil() {

    }

    /**
     * 开始录制
     */
    public void startRecord() {
        loop = true;
        new AudioRecordThread().start();
    }

    /**
     * 停止录制
     */
    public synchronized void stopRecord() {
        LogUtil.i(TAG, "关闭AudioRecorder.");
        // Only signals the thread; it returns before the AudioRecord is released.
        loop = false;
    }

    /**
     * 暂停录制
     */
    public void pauseRecord() {
        LogUtil.i(TAG, "暂停AudioRecorder.");
        wait = true;
    }

    /**
     * 恢复录制
     */
    public void resumeRecord() {
        LogUtil.i(TAG, "恢复AudioRecorder.");
        wait = false;
    }

    /**
     * 设置录音回调
     * @param soundRecordCallback 录音回调
     */
    public void setSoundRecordCallback(SoundRecordCallback soundRecordCallback){
        this.soundRecordCallback = soundRecordCallback;
    }

    /**
     * 录音线程类
     */
    private class AudioRecordThread extends Thread {

        private byte[] audioBuf = new byte[1024];

        @Override
        public void run() {
            //缓存区至少1600字节
            int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The floor also covers the negative error codes getMinBufferSize can return.
            if (minBufferSize < 1600)
                minBufferSize = 1600;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize);
            audioRecord.startRecording();
            LogUtil.i(TAG, "AudioRecorder开启.");
            while (loop) {
                // No read happens while paused or without a callback, so audio from those periods
                // is not captured.
                if(soundRecordCallback != null && !wait) {
                    audioRecord.read(audioBuf, 0, audioBuf.length);
                    // The same audioBuf array is passed on every call and overwritten by the next
                    // read, so a receiver that keeps the data must copy it.
                    soundRecordCallback.onSoundRecord(audioBuf);
                }
            }
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            LogUtil.i(TAG, "AudioRecorder已关闭.");
        }

    }

    /**
     * 声音回调接口
     */
    public interface SoundRecordCallback{
        public void onSoundRecord(byte[] src);
    }
}
