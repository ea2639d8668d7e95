/*
 * Holds the recording settings for one camera. These are the sizes it supports, limited to
 * 1920x1080 and 1280x720, the chosen size, and a quality level and bit rate kept separately for
 * each of those two sizes, plus frame rate, output path, facing and mirroring. The quality and
 * bit-rate methods compare resolution by reference with the two static Size constants. They act on
 * the 1080 or 720 slot only when resolution is exactly one of those objects; otherwise getters
 * return null or -1 and setters do nothing. initResolution or setResolution must run before
 * getSurfaceSize, which reads resolution from the shared instance given by getRecordParameter.
 */
package com.dorvinix.projectorpartner.config;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Size;

import com.dorvinix.projectorpartner.util.LogUtil;
import com.dorvinix.projectorpartner.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 录像参数类
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RecordParameter extends Parameter implements Serializable {

    private static final String TAG = "RecordParameter";
    /**
     * setResolution and initResolution store these exact objects, which is what the == checks
     * throughout the class depend on.
     */
    public static final Size resolution_1080 = new Size(1920, 1080);
    public static final Size resolution_720 = new Size(1280, 720);
    //帧率
    private int frameRate = 30;
    //码率
    public static final int low_bit_rate_1080 = 5120000;
    public static final int mid_bit_rate_1080 = 6656000;
    public static final int high_bit_rate_1080 = 8192000;
    public static final int low_bit_rate_720 = 2211840;
    public static final int mid_bit_rate_720 = 2764800;
    public static final int high_bit_rate_720 = 3317760;

    /**
     * These three strings are the only values setQuality1080 and setQuality720 map to a bit rate.
     */
    public static final String MID = "middle";
    public static final String LOW = "low";
    public static final String HIGH = "high";
    /**
     * Quality is remembered per resolution, so switching between 1080 and 720 brings back each
     * size's last choice.
     */
    private String quality1080 = "middle";
    private String quality720 = "middle";

    /**
     * Filled by initResolution or replaced by setResolutionList; getResolutionList hands out this
     * same list.
     */
    private ArrayList<Size> resolutionList = new ArrayList<>();
    private String outputPath = DEFAULT_RECORD_OUTPUT_PATH;
    private Size resolution;
    /**
     * Each starts at the middle rate, matching the "middle" that its quality starts with.
     */
    private int bitRate1080 = mid_bit_rate_1080;
    private int bitRate720 = mid_bit_rate_720;
    private int facing;
    private boolean mirror;
    private boolean initialized;

    /**
     * A null or empty list is ignored so existing entries stay; otherwise the contents are
     * replaced.
     */
    public void setResolutionList(List<Size> sizes) {
        if (null != sizes && sizes.size() > 0) {
            this.resolutionList.clear();
            this.resolutionList.addAll(sizes);
        }
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public String getQuality() {
        if(resolution == resolution_720)
            return quality720;
        else if(resolution == resolution_1080)
            return quality1080;
        else
            return null;
    }

    /**
     * Maps a selector position to a level: 0 is HIGH, 1 is MID and any other value, negatives
     * included, is LOW; e.g. progress 2 at 720p sets bitRate720 to low_bit_rate_720.
     */
    public void setQuality(int progress) {
        String quality;
        if(progress == 0)
            quality = HIGH;
        else if(progress == 1)
            quality = MID;
        else
            quality = LOW;
        if(resolution == resolution_720)
            setQuality720(quality);
        else if(resolution == resolution_1080)
            setQuality1080(quality);
    }

    public void setQuality(String quality) {
        if(resolution == resolution_720)
            setQuality720(quality);
        else if(resolution == resolution_1080)
            setQuality1080(quality);
    }

    public void setQuality1080(String quality1080) {
        this.quality1080 = quality1080;
        // A switch on a null String throws NullPointerException; any string other than the three
        // constants is stored while bitRate1080 keeps its previous value.
        switch(quality1080){
            case HIGH:
                bitRate1080 = high_bit_rate_1080;
                LogUtil.i(TAG,"设置1080高质量");
                break;
            case MID:
                bitRate1080 = mid_bit_rate_1080;
                LogUtil.i(TAG,"设置1080中质量");
                break;
            case LOW:
                bitRate1080 = low_bit_rate_1080;
                LogUtil.i(TAG,"设置1080低质量");
                break;
        }
    }

    public void setQuality720(String quality720) {
        this.quality720 = quality720;
        switch(quality720){
            case HIGH:
                bitRate720 = high_bit_rate_720;
                LogUtil.i(TAG,"设置720高质量");
                break;
            case MID:
                bitRate720 = mid_bit_rate_720;
                LogUtil.i(TAG,"设置720中质量");
                break;
            case LOW:
                bitRate720 = low_bit_rate_720;
                LogUtil.i(TAG,"设置720低质量");
                break;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public Size getResolution() {
        return resolution;
    }

    /**
     * Returns -1 when resolution is not one of the two constants, e.g. before initResolution has
     * found a size.
     */
    public int getBitRate() {
        if(resolution == resolution_720)
            return bitRate720;
        else if(resolution == resolution_1080)
            return bitRate1080;
        else
            return -1;
    }

    public int getFrameRate() {
        return frameRate;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initResolution(Size[] sizes) {
        // Any facing other than FRONT_CAMERA is logged as rear.
        LogUtil.i(TAG,(facing == FRONT_CAMERA?"前置":"后置") + "camera初始化分辨率");
        // Set before scanning, so isInitialized is true even when no usable size is found.
        initialized = true;
        StringBuilder sb = new StringBuilder();
        sb.append("摄像头录像分辨率： ");
        // Only exact 1920x1080 and 1280x720 sizes are kept, stored as the shared constants and
        // appended to whatever the list already holds.
        for (Size size : sizes) {
            if(size.getWidth() == 1920 && size.getHeight() == 1080) {
                resolutionList.add(resolution_1080);
                sb.append("[1920,1080]");
            }else if (size.getWidth() == 1280 && size.getHeight() == 720){
                resolutionList.add(resolution_720);
                sb.append("[1280,720]");
            }
        }
        sb.append("\r\n");
        // With an empty list, resolution keeps its old value, which may be null.
        if (resolutionList.size() > 0) {
            sortResolution(resolutionList);
            // After the descending sort the first entry is the largest, so 1080p is chosen
            // whenever the camera offers it.
            resolution = resolutionList.get(0);
            sb.append("默认录像分辨率： " + "[" + resolutionList.get(0).getWidth() + "," + resolutionList.get(0).getHeight() + "]\r\n");
        } else {
            sb.append("没有找到合适的分辨率\n");
        }
        LogUtil.i(TAG,sb.toString());
    }

    /**
     * 排序
     * @param resolutionList
     */
    private void sortResolution(List<Size> resolutionList) {
        // Orders widest first, then tallest first; for [1280x720, 1920x1080] the result is
        // [1920x1080, 1280x720].
        Collections.sort(resolutionList, new Comparator<Size>() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public int compare(Size lhs, Size rhs) {
                if (lhs.getWidth() > rhs.getWidth()) {
                    return -1;
                } else if (lhs.getWidth() < rhs.getWidth()) {
                    return 1;
                }
                if (lhs.getHeight() > rhs.getHeight()) {
                    return -1;
                }
                return 1;
            }
        });
    }

    public ArrayList<Size> getResolutionList() {
        return resolutionList;
    }



    /**
     * A new Size(1920, 1080) is swapped for the constant so the == checks still match; any other
     * size leaves resolution unchanged.
     */
    public void setResolution(Size resolution) {
        if(resolution.getWidth() == 1920 && resolution.getHeight() == 1080)
            this.resolution = resolution_1080;
        else if(resolution.getWidth() == 1280 && resolution.getHeight() == 720)
            this.resolution = resolution_720;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Overrides the rate for the current resolution only, without changing its quality string.
     */
    public void setBitRate(int bitRate) {
        if(resolution == resolution_720)
            bitRate720 = bitRate;
        else if(resolution == resolution_1080)
            bitRate1080 = bitRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * 通过视频分辨率，设备屏幕分辨率 计算出 适合的TextureView宽高
     * @return TextureView适合的宽高
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Size getSurfaceSize(){
        // Reads the shared record parameters rather than this object; throws NullPointerException
        // if no resolution has been chosen yet.
        Size video_resolution = getRecordParameter().resolution;
        LogUtil.i(TAG,"当前录制分辨率 : [" + video_resolution.getWidth() + "," + video_resolution.getHeight() + "]" );
        Size physical_resolution = ScreenUtil.getScreenSize();

        // The video's aspect ratio; the surface keeps it so the preview is not stretched.
        float rate = (float) video_resolution.getWidth() / video_resolution.getHeight();
        float rate_w = (float) video_resolution.getWidth() / physical_resolution.getWidth();
        float rate_h = (float) video_resolution.getHeight() / physical_resolution.getHeight();
        int width;
        int height;
        // The side that overflows the screen more is pinned to the screen edge, as in
        // CameraParameter.getSurfaceSize: 1920x1080 on a 1280x800 screen gives 1280x720.
        if(rate_h >= rate_w) {
            height = physical_resolution.getHeight();
            width = (int)(height * rate);
        } else {
            // Width-bound case, e.g. 1280x720 on a 1080x1920 screen: rate_w 1.185 beats rate_h
            // 0.375, so width is 1080 and height is (int)(1080 / 1.778) = 607.
            width = physical_resolution.getWidth();
            height = (int)(width / rate);
        }
        LogUtil.i(TAG,"计算出适合的TextureView大小 : [" + width + "," + height + "]" );
        return new Size(width, height);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isMirror() {

        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
