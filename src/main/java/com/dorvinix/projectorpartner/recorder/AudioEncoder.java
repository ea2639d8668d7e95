/*
 * Encodes raw PCM audio to AAC with MediaCodec in asynchronous mode, with its callbacks running on
 * a private HandlerThread. Data from putData and free input buffer indexes from the codec meet
 * through two deques: whichever arrives first waits until the other comes. Both sides run on the
 * encode thread, so they never race. Encoded buffers and the output format go to the
 * AudioEncodeCallback. Calls are expected in the order setCallback and setBaseTime, init,
 * startEncode, putData as often as needed, then stopEncode; pauseRecord and resumeRecord shift
 * timestamps to skip paused time.
 */
package com.dorvinix.projectorpartner.recorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.dorvinix.projectorpartner.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 音频编码类
 */
@TargetApi(Build.VERSION_CODES.M)
public class AudioEncoder {
    private static final String TAG = "AudioEncoder";

    private MediaCodec mAudioEncoder;
    /**
     * Presentation time of the last encoded output; getPTSUs never returns less than this.
     */
    private long prevOutputPTSUs = 0;
    /**
     * Total nanoseconds spent paused, subtracted from every timestamp.
     */
    private volatile long pauseDelayTime;
    /**
     * Holds the pause start time between pauseRecord and resumeRecord, then the length of that
     * pause.
     */
    private volatile long oncePauseTime;
    private volatile long baseTime;
    /**
     * Input chunks waiting for a free codec buffer; touched only on the encode thread until
     * stopEncode clears them after that thread has ended.
     */
    private LinkedBlockingDeque<byte[]> dataS = new LinkedBlockingDeque<>();
    /**
     * Free input buffer indexes waiting for data.
     */
    private LinkedBlockingDeque<Integer> inputIndexS = new LinkedBlockingDeque<>();
    private HandlerThread encodeThread;
    private Handler encodeHandler;
    public AudioEncodeCallback callback;
    private volatile boolean isEncoding;

    /**
     * 设置基础时间
     * @param mBaseTime 基础时间
     */
    public void setBaseTime(long mBaseTime) {
        baseTime = mBaseTime;
    }

    /**
     * 初始化编码器
     */
    public void init(){
        MediaCodecInfo mCodecInfo = selectSupportCodec(MediaFormat.MIMETYPE_AUDIO_AAC);
        try {
            mAudioEncoder = MediaCodec.createByCodecName(mCodecInfo.getName());
        }catch (IOException e){
            LogUtil.i(TAG,"创建AudioCodec失败," + e.getMessage()+".");
            throw new IllegalStateException(e);
        }
        LogUtil.i(TAG,"创建AudioCodec.");
        final MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        // 8000 Hz mono AAC-LC at 16000 bps, so the PCM fed in must use the same rate and channel
        // count.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE,8000);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        // Asks for input buffers of at least 1600 bytes, room for a 1024-byte chunk, which with
        // 16-bit mono samples at 8000 Hz is 512 samples or 64 ms.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1600);
        if(mAudioEncoder != null) {
            encodeThread = new HandlerThread("encodeThread");
            encodeThread.start();
            encodeHandler = new Handler(encodeThread.getLooper());
            // Async mode needs setCallback before configure; passing encodeHandler makes every
            // callback run on encodeThread.
            mAudioEncoder.setCallback(mediaCodecCallback,encodeHandler);
            mAudioEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        LogUtil.i(TAG,"配置AudioCodec.");
    }

    /**
     * 开启编码器
     */
    public void startEncode() {
        LogUtil.i(TAG,"开启AudioEncoder.");
        // Throws if init was not called.
        mAudioEncoder.start();
        isEncoding = true;
    }

    /**
     * 停止编码器
     */
    public synchronized void stopEncode() {
        LogUtil.i(TAG,"关闭AudioEncoder.");
        // Cleared first so putData, which shares this object's lock, posts nothing while the
        // thread shuts down.
        isEncoding = false;
        // quitSafely lets already-posted putData tasks run, and join waits for them, so no task or
        // callback touches the codec after stop and release.
        encodeThread.quitSafely();
        try {
            encodeThread.join();
            encodeThread = null;
            encodeHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mAudioEncoder.stop();
        mAudioEncoder.release();
        mAudioEncoder = null;
        // Leftover chunks and indexes belong to the released codec, so they are dropped.
        dataS.clear();
        inputIndexS.clear();
    }

    public boolean isEncoding() {
        return isEncoding;
    }

    private MediaCodecInfo selectSupportCodec(String mimeType){
        // Returns the first encoder in the system list that names the type, compared without case,
        // or null when none does.
        int support_number = MediaCodecList.getCodecCount();
        for(int i=0;i<support_number;i++){
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if(codecInfo.isEncoder()){
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Callback回调对象
     */
    private MediaCodec.Callback mediaCodecCallback = new MediaCodec.Callback() {

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            // With no data waiting, the index is saved for the next putData task.
            byte[] inputData = dataS.poll();
            if (inputData == null) {
                inputIndexS.add(new Integer(index));
                return;
            }
            ByteBuffer inputBuffer = codec.getInputBuffer(index);
            inputBuffer.clear();
            inputBuffer.put(inputData);
            // The timestamp is taken when the chunk enters the codec, not when it was captured.
            codec.queueInputBuffer(index, 0, inputData.length, getPTSUs(), 0);
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            ByteBuffer outputBuffer = codec.getOutputBuffer(index);
            if(outputBuffer != null) {
                // Position and limit frame exactly the encoded bytes; flags are not checked, so
                // every buffer, a codec-config one included, is passed on.
                outputBuffer.position(info.offset);
                outputBuffer.limit(info.offset + info.size);
                prevOutputPTSUs = info.presentationTimeUs;
                LogUtil.i(TAG,"获取音频数据帧" + info.size);
                callback.onOutPutDataEncoded(outputBuffer,info);
                // The buffer returns to the codec right after the callback, so the callback must
                // copy or write out the bytes before returning.
                codec.releaseOutputBuffer(index, false);
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            e.printStackTrace();
            // Stops further putData calls from posting; the codec itself is left for stopEncode.
            isEncoding = false;
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            LogUtil.i(TAG,"编码器输出缓存区格式改变，添加视频轨道到混合器");
            // Passes the codec's current output format, which a muxer needs before it can take the
            // audio samples.
            callback.onOutPutFormatChange(codec.getOutputFormat());
        }
    };

    /**
     * 存入数据
     * @param data 数据
     */
    public synchronized void putData(byte[] data){
        // Data arriving before startEncode, after stopEncode or after a codec error is dropped.
        if(isEncoding){
            // The array is read later on the encode thread, so the caller must not change it after
            // this call.
            encodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    Integer inputIndex = inputIndexS.poll();
                    if (inputIndex == null) {
                        dataS.add(data);
                        return;
                    }
                    // An index is already waiting, so the chunk goes straight into that buffer.
                    ByteBuffer inputBuffer = mAudioEncoder.getInputBuffer(inputIndex);
                    inputBuffer.clear();
                    inputBuffer.put(data);
                    mAudioEncoder.queueInputBuffer(inputIndex, 0, data.length, getPTSUs(), 0);
                }
            });
        }
    }

    /**
     * 暂停录制
     */
    public void pauseRecord() {
        oncePauseTime = System.nanoTime();
    }

    /**
     * 恢复录制
     */
    public void resumeRecord() {
        // E.g. pausing at 10 s and resuming at 13 s adds 3 s to pauseDelayTime, so timestamps
        // carry on from about 10 s instead of jumping to 13 s.
        oncePauseTime = (System.nanoTime() - oncePauseTime);
        pauseDelayTime += oncePauseTime;
    }

    /**
     * 获取当前时间戳
     * @return 当前时间戳
     */
    protected long getPTSUs() {
        long result = System.nanoTime();
        // Nanoseconds since baseTime minus paused time, divided by 1000 to give microseconds.
        result = ((result - baseTime - pauseDelayTime)/1000L);
        // Keeps timestamps from going backwards: if the last output was at 500000 us and this
        // gives 499000, 500000 is returned.
        if (result < prevOutputPTSUs)
            result = (prevOutputPTSUs);
        return result;
    }

    public interface AudioEncodeCallback{
        void onOutPutFormatChange(MediaFormat format);
        void onOutPutDataEncoded(ByteBuffer outputBuffer, MediaCodec.BufferInfo info);
    }

    public void setCallback(AudioEncodeCallback callback) {
        this.callback = callback;
    }
}
