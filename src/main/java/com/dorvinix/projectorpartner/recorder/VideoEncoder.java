/*
 * Encodes NV21 camera frames to H.264 with an asynchronous MediaCodec, doing all frame work on one
 * HandlerThread. init picks the first AVC encoder, sizes a reused NV12 buffer and configures the
 * codec with its callback on that thread. startEncode starts the codec; stopEncode ends the
 * thread, releases the codec and resets queues and timing, so init must run again before reuse.
 * putData posts each frame to the thread, where it is converted to NV12, optionally mirrored, and
 * queued into a free input buffer, or held until the codec offers one. Encoded frames and the
 * output format go to the VideoEncodeCallback; timestamps come from System.nanoTime less the
 * setBaseTime value and the time spent paused.
 */
package com.dorvinix.projectorpartner.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.dorvinix.projectorpartner.util.LogUtil;
import com.libyuv.util.YuvUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 异步编码，需要API Level >= 23
 */

@RequiresApi(api = Build.VERSION_CODES.M)
public class VideoEncoder {

    private static final String TAG = "VideoEncoder";

    /**
     * Only putData() reads this; frames that arrive before startEncode(), after stopEncode() or
     * after a codec error are ignored.
     */
    private volatile boolean isEncoding;

    //编码参数
    private Params mParams;

    //视频编码器
    private MediaCodec mVideoEncoder;

    //视频帧宽
    private int mFrame_width;
    //视频帧高
    private int mFrame_height;

    /**
     * One reused NV12 frame of width*height*3/2 bytes; for example, 1280x720 gives 921600 luma
     * plus 460800 chroma, 1382400 bytes. Both conversion paths write it on the encode thread, one
     * task at a time.
     */
    private byte[] nv12;

    //音视频合成时戳
    private long prevOutputPTSUs = 0;

    //上一次暂停的时间戳
    private volatile long oncePauseTime;

    //暂停累计时长
    private volatile long pauseDelayTime;

    //录像开始的基准时间戳，由 setBaseTime() 设置
    private volatile long baseTime;

    //编码线程
    private HandlerThread encodeThread;

    //编码线程消息处理器
    private Handler encodeHandler;

    /**
     * Frames waiting for a free encoder input buffer; putData() adds at the tail and the callback
     * polls from the head, so frames are taken in arrival order.
     */
    private LinkedBlockingDeque<byte[]> nv21s = new LinkedBlockingDeque<>();

    /**
     * Input buffer indexes the codec offered while no frame was waiting; putData's task takes one
     * from here before queuing a frame.
     */
    private LinkedBlockingDeque<Integer> inputIndexS = new LinkedBlockingDeque<>();

    //异步采集数据回调
    private MediaCodec.Callback mediaCodecCallback = new MediaCodec.Callback() {


        // Pairs with putData's task: whichever of a frame and a free input buffer arrives second
        // does the conversion and queueing, so neither is lost.
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            //不断从 MediaCodec 申请一个 ByteBuffer 用来进行编码输入
            byte[] bytes = nv21s.poll();
            if (bytes != null) {
                //镜像
                if (mParams.isMirror) {
                    NV21ToNV12WithMirror(bytes, nv12, mFrame_width, mFrame_height);
                } else {
                    YuvUtil.nv21TOnv12(bytes, nv12, mFrame_width, mFrame_height);
                }

                //取得输入端数据缓冲区
                ByteBuffer bb = codec.getInputBuffer(index);
                ((Buffer) bb).clear();

                // The input buffer must hold at least nv12.length bytes, or put throws
                // BufferOverflowException.
                bb.put(nv12);

                //PresentationTimeUs 很重要，不准确的话录像会很快或很慢
                codec.queueInputBuffer(index, 0, nv12.length, getPTSUs(), 0);
            } else {
                //暂无数据，记录空闲索引
                inputIndexS.add(Integer.valueOf(index));
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            //编码输出缓冲区
            ByteBuffer outputBuffer = codec.getOutputBuffer(index); // requires >= Android 5.0

            // Position and limit narrow the buffer to the valid encoded bytes described by info.
            if (outputBuffer != null) {
                ((Buffer) outputBuffer).position(info.offset);
                ((Buffer) outputBuffer).limit(info.offset + info.size);

                //记录上一帧 PTS，确保其递增
                prevOutputPTSUs = info.presentationTimeUs;

                //取出当前视频帧的格式类型，过滤PPS、SPS数据帧
                int curFrameType = outputBuffer.get(4) & 0x1F;
                // Reads absolute byte 4, the NAL header after a four-byte start code at the buffer
                // start, and keeps its low five bits, the H.264 NAL unit type; for example, 0x67 &
                // 0x1F is 7 (SPS) and 0x65 & 0x1F is 5 (IDR).
                switch (curFrameType) {
                    // SPS and PPS are not forwarded; the receiver gets the codec configuration
                    // through onOutPutFormatChange instead.
                    case 7:
                    case 8:
                        LogUtil.i(TAG, "获取PPS、SPS帧" + info.size);
                        break;
                    case 5:
                        LogUtil.i(TAG, "获取视频关键帧" + info.size);
                        callback.onOutPutDataEncoded(outputBuffer, info);
                        break;
                    default:
                        LogUtil.i(TAG, "获取视频普通帧" + info.size);
                        callback.onOutPutDataEncoded(outputBuffer, info);
                        break;
                }

                // The buffer goes back to the codec right after the callback, so the receiver must
                // finish with encodedData before returning.
                codec.releaseOutputBuffer(index, false);
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            e.printStackTrace();
            // This only stops new frames from being posted; the codec itself is left for
            // stopEncode to release.
            isEncoding = false;
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            // The format passed on is what a muxer needs before it can add the video track and
            // accept samples.
            LogUtil.i(TAG, "编码器输出缓存区格式改变，添加视频轨道到混合器");
            //告诉混合器，视频已列队
            callback.onOutPutFormatChange(codec.getOutputFormat());
        }


    };

    /**
     * Expects a System.nanoTime value, since getPTSUs subtracts it from nanoTime; left at 0, the
     * PTS would be the raw nanoTime in microseconds.
     */
    public void setBaseTime(long startTime) {
        baseTime = startTime;
    }

    /**
     * Read by init: width and height must match the NV21 frames given to putData, since the
     * conversions and the buffer size depend on them.
     */
    static class Params {
        public int width;
        public int height;
        public int bitRate;
        public int frameRate;

        //是否启用镜像
        public boolean isMirror;
    }

    /*
     * 初始化编码器
     */
    public void init(Params param) {
        mParams = param;

        try {
            //初始化视频编码器,找一个支持编码的 MediaCodec
            MediaCodecInfo mCodecInfo = selectSupportCodec(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Without any AVC encoder, init returns here, leaving mVideoEncoder null and nothing
            // configured.
            if (mCodecInfo == null) {
                return;
            }
            //根据编码器名称创建编码器,对 MP4 而言一般为 video/avc，H.264（AVC），输出 H.264 裸流
            mVideoEncoder = MediaCodec.createByCodecName(mCodecInfo.getName());
        } catch (IOException e) {
            LogUtil.i(TAG, "创建VideoCodec失败," + e.getMessage());
            throw new IllegalStateException(e);
        }
        LogUtil.i(TAG, "创建VideoCodec.");

        mFrame_width = mParams.width;
        mFrame_height = mParams.height;

        //与相机输出格式一致，否则GG
        nv12 = new byte[mFrame_width * mFrame_height * 3 / 2];

        YuvUtil.init(mFrame_width, mFrame_height);

        MediaFormat mFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mFrame_width,
                mFrame_height);
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, mParams.bitRate);
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mParams.frameRate);
        // COLOR_FormatYUV420SemiPlanar is a Y plane followed by interleaved U and V, the NV12
        // layout the conversions produce.
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // Asks for a key frame every second.
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        // 把格式配置给 「编码器」
        if (mVideoEncoder != null) {
            // Codec callbacks and the frames posted by putData both run on this one thread's
            // looper.
            encodeThread = new HandlerThread("encodeThread");
            encodeThread.start();
            encodeHandler = new Handler(encodeThread.getLooper());

            //要实现异步编码的话这个一定要实现
            mVideoEncoder.setCallback(mediaCodecCallback, encodeHandler);
            // setCallback comes before configure, as MediaCodec requires for asynchronous mode.
            mVideoEncoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }

        LogUtil.i(TAG, "配置VideoCodec.");
        LogUtil.i(TAG, "分辨率 [" + mFrame_width + "," + mFrame_height + "]");
        LogUtil.i(TAG, "码率  " + mParams.bitRate + "bps");
    }

    /*
     * 开始编码
     */
    public void startEncode() {
        LogUtil.i(TAG, "开启VideoEncoder.");
        mVideoEncoder.start();
        // Set after start, so putData never posts a frame to a codec that is not running.
        isEncoding = true;
    }

    /*
     * 结束编码
     */
    public synchronized void stopEncode() {
        LogUtil.i(TAG, "关闭VideoEncoder.");
        // Cleared first so putData stops posting; quitSafely lets tasks already due run, and join
        // waits for the thread to end before the codec is stopped.
        isEncoding = false;
        encodeThread.quitSafely();
        try {
            encodeThread.join();
            encodeThread = null;
            encodeHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mVideoEncoder.stop();
        mVideoEncoder.release();

        mVideoEncoder = null;
        // Queued frames and indexes belong to the released codec and are dropped, so a later init
        // starts empty.
        nv21s.clear();
        inputIndexS.clear();

        // Timing state goes back to zero; setBaseTime must be called again for the next recording.
        prevOutputPTSUs = 0;
        oncePauseTime = 0;
        pauseDelayTime = 0;
        baseTime = 0;
    }

    public boolean isEncoding() {
        return isEncoding;
    }

    /*
     * 根据mime-type匹配编码器
     */
    private MediaCodecInfo selectSupportCodec(String mimeType) {
        // Returns the first encoder in MediaCodecList order whose supported types match the MIME
        // type, ignoring case, or null when none does.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            //判断是否为编码器
            if (!codecInfo.isEncoder()) {
                continue;
            }
            //判断编码器所支持的 MIME 数组是否包含指定 「MIME」
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /*
     * 视频数据准备
     */
    public synchronized void putData(final byte[] bytes) {
        LogUtil.i(TAG, "视频采样.");
        // Frames are dropped unless encoding; the array itself is queued, not copied, until its
        // task converts it.
        if (isEncoding) {
            encodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    //获取空闲索引
                    Integer inputIndex = inputIndexS.poll();
                    // No free input buffer yet, so the frame waits at the tail of nv21s for
                    // onInputBufferAvailable.
                    if (inputIndex == null) {
                        //没有空闲Buffer，先缓存数据
                        nv21s.add(bytes);
                        return;
                    }
                    //镜像
                    if (mParams.isMirror) {
                        NV21ToNV12WithMirror(bytes, nv12, mFrame_width, mFrame_height);
                    } else {
                        YuvUtil.nv21TOnv12(bytes, nv12, mFrame_width, mFrame_height);
                    }

                    //取得输入端数据缓冲区
                    ByteBuffer bb = mVideoEncoder.getInputBuffer(inputIndex);
                    ((Buffer) bb).clear();

                    bb.put(nv12);

                    //PresentationTimeUs 推送不准确的话录像会很快或很慢
                    mVideoEncoder.queueInputBuffer(inputIndex, 0, nv12.length, getPTSUs(), 0);
                }
            });
        }
    }

    public void pauseRecord() {
        // Marks when the pause began, in nanoseconds.
        oncePauseTime = System.nanoTime();
    }

    public void resumeRecord() {
        // Turns the mark into the pause length and adds it to the total; for example, a pause from
        // 5000000000 ns to 7000000000 ns adds 2000000000 ns, so the PTS continues as if the gap
        // had not happened.
        oncePauseTime = System.nanoTime() - oncePauseTime;

        pauseDelayTime += oncePauseTime;
    }


    /*
     * 原地交换nv21色度区相邻字节
     */
    private void NV21ToNV12(byte[] nv21, int width, int height) {
        // For a 4x2 frame, frameSize is 8 and the chroma bytes are 8 to 11; i takes 0 and 2,
        // swapping bytes 8 and 9, then 10 and 11.
        int frameSize = width * height;
        // Walks the chroma area in pairs, swapping each VU pair to UV.
        for (int i = 0; i < frameSize / 2; i += 2) {
            byte tmp = nv21[frameSize + i + 1];
            nv21[frameSize + i + 1] = nv21[i + frameSize];
            nv21[i + frameSize] = tmp;
        }
    }

    /*
     * 镜像nv21转nv12
     */
    private void NV21ToNV12WithMirror(byte[] nv21, byte[] nv12, int width, int height) {
        // Reversing each chroma row byte by byte also swaps each pair, so one pass both mirrors
        // and turns NV21 into NV12: a row V0 U0 V1 U1 becomes U1 V1 U0 V0. With an even width,
        // every byte of a row is written.
        int a, b, index;
        //镜像Y
        for (int j = 0; j < height; j++) {
            a = j * width;
            b = (j + 1) * width - 1;

            while (a < b) {
                nv12[a] = nv21[b];
                nv12[b] = nv21[a];

                a++;
                b--;
            }
        }

        //镜像VU
        index = (width) * (height);
        // The chroma area has height/2 rows of width bytes each, starting right after the luma
        // plane.
        for (int j = 0; j < height / 2; j++) {
            a = j * width;
            b = (j + 1) * width - 1;

            while (a < b) {

                nv12[a + index] = nv21[b + index];
                nv12[b + index] = nv21[a + index];

                a++;
                b--;
            }
        }


    }


    /*
     * 水平反转nv21
     */
    private void horizontalMirror(byte[] nv21, int width, int height) {
        // The same reversal is done in place with a swap, so the chroma pairs also end up in U, V
        // order.
        int a, b, index;
        //镜像Y
        for (int j = 0; j < height; j++) {
            a = j * width;
            b = (j + 1) * width - 1;

            while (a < b) {
                byte temp = nv21[a];
                nv21[a] = nv21[b];
                nv21[b] = temp;

                a++;
                b--;
            }
        }

        //镜像VU
        index = (width) * (height);
        for (int j = 0; j < height / 2; j++) {

            a = j * width;
            b = (j + 1) * width - 1;

            while (a < b) {
                byte temp = nv21[a + index];
                nv21[a + index] = nv21[b + index];
                nv21[b + index] = temp;

                a++;
                b--;
            }
        }
    }


    /*
     * 获取视频帧PTS，毫秒 * 1000
     */
    protected long getPTSUs() {
        // Microseconds since baseTime minus total pause time; for example, nanoTime 3000000000,
        // baseTime 1000000000 and pauses of 500000000 give 1500000. A value below the last output
        // PTS is raised to it.
        long result = System.nanoTime();
        long time = (result - baseTime - pauseDelayTime) / 1000L;

        if (time < prevOutputPTSUs) {
            return prevOutputPTSUs;
        } else {
            return time;
        }
    }


    /**
     * Must be set before startEncode, because the output and format callbacks call it without a
     * null check.
     */
    public VideoEncodeCallback callback;

    public interface VideoEncodeCallback {
        /**
         * encodedData is positioned on the valid bytes and stays valid only until this call
         * returns.
         */
        void onOutPutDataEncoded(ByteBuffer encodedData, MediaCodec.BufferInfo info);

        void onOutPutFormatChange(MediaFormat format);
    }

    public void setCallback(VideoEncodeCallback callback) {
        this.callback = callback;
    }


}
