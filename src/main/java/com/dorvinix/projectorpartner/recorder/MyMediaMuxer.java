/*
 * Writes encoded samples into an MP4 through MediaMuxer. Callers set the output directory, mute
 * and rotation, call init to create the file, then call addTrack for each encoder format. The
 * muxer starts once the video track and, unless muted, the audio track are both added. putData
 * writes samples only after that start, picking the track by code. release stops a started muxer,
 * frees it and clears the indexes so init can be called again. addTrack, putData and release
 * synchronize on the instance, so encoder threads can call them concurrently.
 */
package com.dorvinix.projectorpartner.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dorvinix.projectorpartner.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaMuxer 音视频混合器
 */

public class MyMediaMuxer {

    private static final String TAG = "MyMediaMuxer";

    /**
     * Codes for addTrack and putData that select which track index a format or sample belongs to.
     */
    public static final int CODE_VIDEO = 1;
    public static final int CODE_AUDIO = 2;

    //输出路径
    private String outputPath;

    //是否需要旋转180°
    private boolean isReverseLandscape;

    //是否需要静音
    private boolean isMute;

    //是否准备完毕
    private boolean isReady;

    //MediaMuxer
    private MediaMuxer mMediaMuxer;

    //音频轨道
    private int mAudioTrackIndex = -1;

    //视频轨道
    private int mVideoTrackIndex = -1;


    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public void setReverseLandscape(boolean reverseLandscape) {
        isReverseLandscape = reverseLandscape;
    }

    public void init() {
        //输出路径创建
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String fileName = System.currentTimeMillis() + ".mp4";

        try {
            // The file is named by the current time in milliseconds inside outputPath; the
            // orientation hint is set here because MediaMuxer accepts it only before start.
            mMediaMuxer = new MediaMuxer(outputPath + File.separator + fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMediaMuxer.setOrientationHint(isReverseLandscape ? 180 : 0);
        } catch (IOException e) {
            LogUtil.i(TAG, "MediaMuxer创建失败.");
            // The checked IOException is rethrown unchecked, so a failed init reaches the caller
            // as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addTrack(MediaFormat mediaFormat, int code) {
        if (mMediaMuxer == null) {
            LogUtil.i(TAG, "MyMediaMuxer 没有初始化.");
            return;
        }

        // Once both indexes are set, further formats are refused, so a repeated format change
        // cannot add a third track.
        if (mAudioTrackIndex != -1 && mVideoTrackIndex != -1) {
            LogUtil.i(TAG, "已经添加音视频轨道，该次添加无效.");
            return;
        }

        // The track is added even when code matches neither constant, but then no index records it
        // and it never starts the muxer.
        int trackIndex = mMediaMuxer.addTrack(mediaFormat);
        if (code == CODE_VIDEO) {
            mVideoTrackIndex = trackIndex;
            LogUtil.i(TAG, "加入视轨到MediaMuxer.");
        } else if (code == CODE_AUDIO) {
            mAudioTrackIndex = trackIndex;
            LogUtil.i(TAG, "加入音轨到MediaMuxer.");
        }

        //如果不需要音频，MediaMuxer直接设置好配置即可启动
        if (!isMute) {
            // For example, video arrives first and waits while audio is still -1; when audio
            // arrives both are set and the muxer starts.
            if (mAudioTrackIndex != -1 && mVideoTrackIndex != -1) {
                mMediaMuxer.start();
                isReady = true;
                LogUtil.i(TAG, "音轨、视轨就绪，MediaMuxer开启.");
            }
        } else {
            if (mVideoTrackIndex != -1) {
                mMediaMuxer.start();
                isReady = true;
                LogUtil.i(TAG, "视轨就绪，MediaMuxer开启.");
            }
        }
    }

    public synchronized void putData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, int code) {
        if (mMediaMuxer == null) {
            LogUtil.i(TAG, "MediaMuxer处于关闭状态.");
            return;
        }

        if (!isReady) {
            LogUtil.i(TAG, "轨道没有设置完成.");
            return;
        }

        int trackIndex;
        if (code == CODE_VIDEO) {
            trackIndex = mVideoTrackIndex;
        } else {
            trackIndex = mAudioTrackIndex;
        }

        try {
            // Write failures are logged and dropped, so one bad sample does not stop the stream.
            mMediaMuxer.writeSampleData(trackIndex, byteBuffer, bufferInfo);
        } catch (Exception e) {
            LogUtil.i(TAG, "写入数据失败.");
            e.printStackTrace();
        }
    }

    public synchronized void release() {
        // stop() is only called after a successful start(); a muxer that was never started is only
        // released.
        if (mMediaMuxer != null) {
            if (isReady) {
                mMediaMuxer.stop();
            }
            mMediaMuxer.release();
            // Indexes go back to -1 so the next init and addTrack sequence counts tracks afresh.
            mAudioTrackIndex = mVideoTrackIndex = -1;
            mMediaMuxer = null;
            isReady = false;
            LogUtil.i(TAG, "MyMediaMuxer关闭.");
        }
    }

    public boolean isReady() {
        return isReady;
    }
}
