/*
 * Runs an Android MediaRecorder on a camera given through setCamera, using one shared instance.
 * Status moves from NONE to READY in init, then to RECORDING in startRecord, between RECORDING and
 * PAUSE with pauseRecord and resumeRecord, and back to NONE in stopRecord. Every step locks on the
 * class object and does nothing when the status does not match, so out-of-order calls are ignored.
 * Before init, the camera and the Config output directory, resolution and bit rate must be set.
 * stopRecord releases the recorder, so each recording needs a fresh init.
 */
package com.dorvinix.projectorpartner.recorder;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Size;

import com.dorvinix.projectorpartner.util.LogUtil;

import java.io.File;
import java.io.IOException;

public class MediaRecordUtil {

    private static final String TAG = "MediaRecordUtil";
    /**
     * Created lazily on the first getInstance call and never cleared, so every caller shares one
     * Config, camera and recorder.
     */
    private static MediaRecordUtil mediaRecordUtil = null;

    private MediaRecordUtil() {
    }

    /**
     * The null check and the creation run under the same class lock that guards the recording
     * steps, so two threads calling at once still get one object.
     */
    public static MediaRecordUtil getInstance() {
        synchronized (MediaRecordUtil.class) {
            if (mediaRecordUtil == null) {
                mediaRecordUtil = new MediaRecordUtil();
            }
        }
        return mediaRecordUtil;
    }

    //状态枚举
    public enum Status {
        NONE,
        READY,
        RECORDING,
        PAUSE,
    }

    //当前状态
    private Status mStatus = Status.NONE;

    //摄像头
    private Camera mCamera;

    //资源配置封装
    private Config mConfig = new Config();

    //当前保存文件路径
    private String currentSaveFilePath;

    //录像主要工具类
    MediaRecorder mediaRecorder;

    public Config getConfig() {
        return mConfig;
    }

    //录像资源配置封装
    public class Config {
        /**
         * A directory, not a file: init creates it if needed and writes a new timestamped .mp4
         * inside it.
         */
        String outputPath;                              //输出路径
        /**
         * Must be non-null before init, which reads its width and height for the video size and
         * the log.
         */
        Size resolution;                                //录像分辨率
        int bitRate;                                    //码率
        int frameRate;                                  //帧率

        //是否需要静音
        boolean isMute;

        //是否需要180°反转
        boolean isReverseLandscape;

        public String getOutputPath() {
            return outputPath;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }

        public Size getResolution() {
            return resolution;
        }

        public void setResolution(Size resolution) {
            this.resolution = resolution;
        }

        public int getBitRate() {
            return bitRate;
        }

        public void setBitRate(int bitRate) {
            this.bitRate = bitRate;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(int frameRate) {
            this.frameRate = frameRate;
        }

        public boolean isMute() {
            return isMute;
        }

        public void setMute(boolean mute) {
            isMute = mute;
        }

        public boolean isReverseLandscape() {
            return isReverseLandscape;
        }

        public void setReverseLandscape(boolean reverseLandscape) {
            isReverseLandscape = reverseLandscape;
        }
    }

    /*
     * 初始化
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void init() {
        // The camera is unlocked first so MediaRecorder can take it over; setCamera must have been
        // called, or this line throws a NullPointerException.
        synchronized (MediaRecordUtil.class) {
            //摄像头解锁
            mCamera.unlock();

            //录像核心类
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(mCamera);

            //设置最大录像时长
            mediaRecorder.setMaxDuration(-1);

            //创建路径
            File outputPath = new File(mConfig.getOutputPath());
            if (!outputPath.exists()) {
                outputPath.mkdirs();
            }

            //保存文件路径
            currentSaveFilePath = mConfig.getOutputPath() + "/" + System.currentTimeMillis() + ".mp4";
            // The name is the current time in milliseconds plus .mp4; the path is kept so
            // stopRecord can delete the file if stopping fails.
            mediaRecorder.setOutputFile(currentSaveFilePath);

            //视频音频源
            if (!mConfig.isMute) {
                // When muted, no audio source is set, and the matching check below skips the audio
                // encoder, so the file has a video track only.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Sources are set before the output format and encoders after it, the order
            // MediaRecorder requires.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (!mConfig.isMute) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }

            //设置分辨率、码率、帧率
            mediaRecorder.setVideoEncodingBitRate(mConfig.getBitRate());
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoSize(mConfig.getResolution().getWidth(), mConfig.getResolution().getHeight());

            //反转180度
            if (mConfig.isReverseLandscape) {
                LogUtil.i(TAG, "需要旋转180度");
                // Stores a 180° rotation in the output file for players to apply; the encoded
                // frames themselves are not turned.
                mediaRecorder.setOrientationHint(180);
            }

            try {
                // If prepare fails, the status stays NONE, so startRecord() ignores later calls;
                // the recorder is released and the camera locked again.
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaRecorder.release();
                mCamera.lock();
                return;
            }

            // READY is reached only after prepare succeeds, and startRecord checks for exactly
            // that status.
            mStatus = Status.READY;

            LogUtil.i(TAG, "初始化 mediaRecorder");
            LogUtil.i(TAG, "分辨率[" + mConfig.getResolution().getWidth() + "," + mConfig.getResolution().getHeight() + "]");
            LogUtil.i(TAG, "码率: " + mConfig.getBitRate() + "bps");
            LogUtil.i(TAG, "保存路径: " + currentSaveFilePath);

        }
    }

    /*
     * 获取当前状态
     */
    public Status getStatus() {
        return mStatus;
    }

    /*
     * 开始录像
     */
    public void startRecord() {
        synchronized (MediaRecordUtil.class) {
            if (mStatus == Status.READY) {
                // start runs only once per prepared recorder; a second startRecord finds RECORDING
                // and does nothing.
                mediaRecorder.start();
                mStatus = Status.RECORDING;
                LogUtil.i(TAG, "开始录像");
            }
        }
    }

    /*
     * 停止录像
     */
    public void stopRecord() {
        synchronized (MediaRecordUtil.class) {
            if (mStatus == Status.PAUSE || mStatus == Status.RECORDING) {
                //摄像头上锁
                mCamera.lock();
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // recorded, for example right after start; the unplayable file is then
                    // deleted.
                    mediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, "录像失败，删除文件：" + currentSaveFilePath);
                    File file = new File(currentSaveFilePath);
                    if (file.exists()) {
                        file.delete();
                        LogUtil.i(TAG, "录像文件 " + currentSaveFilePath + " 已删除");
                    }
                }
                // After release the recorder cannot be reused; status NONE means init must build a
                // new one before the next startRecord.
                mediaRecorder.reset();
                mediaRecorder.release();
                mStatus = Status.NONE;
                currentSaveFilePath = null;
                LogUtil.i(TAG, "停止录像");
            }
        }
    }

    /*
     * 暂停录像
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void pauseRecord() {
        synchronized (MediaRecordUtil.class) {
            if (mStatus == Status.RECORDING) {
                // MediaRecorder.pause needs API 24, hence the annotation; only a running recording
                // can be paused.
                mediaRecorder.pause();
                mStatus = Status.PAUSE;
                LogUtil.i(TAG, "暂停录像");
            }
        }
    }

    /*
     * 恢复录像
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void resumeRecord() {
        synchronized (MediaRecordUtil.class) {
            if (mStatus == Status.PAUSE) {
                mediaRecorder.resume();
                mStatus = Status.RECORDING;
                LogUtil.i(TAG, "恢复录像");
            }
        }
    }

    /*
     * 设置Camera
     */
    public void setCamera(Camera camera) {
        // Not synchronized; set the camera before init, which unlocks it and hands it to the
        // recorder.
        mCamera = camera;
    }
}
