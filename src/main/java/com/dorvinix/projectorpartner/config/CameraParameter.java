/*
 * Holds one camera lens's photo settings: its facing, flash and mirror flags, the preview and
 * picture size lists, and the chosen picture and preview sizes. initResolution fills both lists
 * from the sizes the device reports and sorts them largest first. It then takes the largest
 * picture size, and setPictureResolution derives a preview size of matching shape that fits within
 * the screen or the picture. getSurfaceSize scales that preview size to fit the screen. Setting a
 * picture size through setPictureResolution recomputes the preview size, so the preview list must
 * be filled first.
 */
package com.dorvinix.projectorpartner.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Size;

import com.dorvinix.projectorpartner.util.LogUtil;
import com.dorvinix.projectorpartner.util.ScreenUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraParameter extends Parameter implements Serializable {

    private static final String TAG = "CameraParameter";

    /**
     * 镜头
     * <p>
     * 0 为前置镜头
     * 1 为后置镜头
     */
    private int facing;
    /**
     * 是否有闪光灯
     */
    private boolean flashAvailable;
    /**
     * 照相分辨率
     */
    private Size pictureResolution;
    /**
     * 照相分辨率列表
     */
    private List<Size> pictureResolutionList = new ArrayList<>();
    /**
     * 预览分辨率列表
     */
    private List<Size> previewResolutionList = new ArrayList<>();

    /**
     * 前后，镜头
     */
    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public boolean isFlashAvailable() {
        return flashAvailable;
    }

    public void setFlashAvailable(boolean flashAvailable) {
        this.flashAvailable = flashAvailable;
    }

    /**
     * 当前预览分辨率
     */
    private Size previewResolution;

    public Size getPreviewResolution() {
        return previewResolution;
    }

    public Size getPictureResolution() {
        return pictureResolution;
    }

    public List<Size> getPreviewResolutionList() {
        return previewResolutionList;
    }

    public List<Size> getPictureResolutionList() {
        return pictureResolutionList;
    }


    /**
     * Package-private, so code outside this package changes the preview size only through
     * setPictureResolution, which derives it from the picture size.
     */
    void setPreviewResolution(Size previewResolution) {
        this.previewResolution = previewResolution;
    }

    /**
     * Stores the picture size and immediately recomputes the preview size from it. With an empty
     * preview list that lookup throws, and a null size fails when it is logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setPictureResolution(Size cameraResolution) {
        this.pictureResolution = cameraResolution;
        Size cr = getPreviewResolutionByPicture(pictureResolution);
        setPreviewResolution(cr);
    }

    /**
     * Sorts the caller's list in place, largest first, then replaces the stored list's contents
     * with it and logs each size. A null or empty list leaves the stored list unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setPreviewResolutionList(List<Size> list) {
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("摄像头预览分辨率： ");
            sortResolution(list);
            previewResolutionList.clear();
            previewResolutionList.addAll(list);
            for (Size cr : previewResolutionList) {
                sb.append("[" + cr.getWidth() + "," + cr.getHeight() + "]  ");
            }
            sb.append("\r\n");
            LogUtil.i(TAG, sb.toString());
        }
    }

    /**
     * Works like the preview setter, for picture sizes. The sorted order matters because
     * initResolution takes element 0 as the default picture size.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setPictureResolutionList(List<Size> list) {
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("摄像头照相分辨率： ");
            sortResolution(list);
            pictureResolutionList.clear();
            pictureResolutionList.addAll(list);
            for (Size cr : pictureResolutionList) {
                sb.append("[" + cr.getWidth() + "," + cr.getHeight() + "]  ");
            }
            sb.append("\r\n");
            LogUtil.i(TAG, sb.toString());
        }
    }


    /**
     * Copies the reported arrays into new lists, stores them, then picks the default picture size.
     * The local lists shadow the fields but have been sorted in place by the setters, so get(0) is
     * the largest picture size: 4000x3000 comes before 1920x1080. An empty picture array makes
     * get(0) throw, and an empty preview array makes setPictureResolution throw.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initResolution(Size[] sizeArray, Size[] picSizeArray) {

        String s;
        // facing is compared with the inherited FRONT_CAMERA code (0) only to label the log line.
        if (facing == FRONT_CAMERA) {
            s = "前置";
        } else {
            s = "后置";
        }
        LogUtil.i(TAG, s + "camera初始化分辨率");

        List<Size> previewResolutionList = new ArrayList<>();
        for (Size size : sizeArray) {
            Size cameraResolution = new Size(size.getWidth(), size.getHeight());
            previewResolutionList.add(cameraResolution);
        }
        setPreviewResolutionList(previewResolutionList);
        List<Size> pictureResolutionList = new ArrayList<>();
        for (Size size : picSizeArray) {
            Size cameraResolution = new Size(size.getWidth(), size.getHeight());
            pictureResolutionList.add(cameraResolution);
        }
        setPictureResolutionList(pictureResolutionList);

        Size defaultPictureResolution = pictureResolutionList.get(0);
        setPictureResolution(defaultPictureResolution);

        // previewResolution is set here: with no preview size matching, the smallest one was taken.
        String s1 = "默认预览分辨率：" + " [" + previewResolution.getWidth() + "," + previewResolution.getHeight() + "]\r\n";
        String s2 = "默认照相分辨率：" + " [" + pictureResolution.getWidth() + "," + pictureResolution.getHeight() + "]";
        LogUtil.i(TAG, s1 + s2);

    }

    /**
     * 降序排序
     */
    private void sortResolution(List<Size> cameraResolutions) {
        // Orders by width descending, and for equal widths by height descending, so 1920x1080
        // sorts before 1440x1080, and 1280x960 before 1280x720.
        Collections.sort(cameraResolutions, new Comparator<Size>() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public int compare(Size o1, Size o2) {
                if (o1.getWidth() > o2.getWidth()) {
                    return -1;
                } else if (o1.getWidth() < o2.getWidth()) {
                    return 1;
                } else if (o1.getHeight() > o2.getHeight()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * 判断是否有导航栏
     */
    private boolean checkDeviceHasNavigationBar(Context context) {
        // Starts from false and takes the framework's config_showNavigationBar boolean resource
        // when it exists. The qemu.hw.mainkeys system property then overrides it: "1" means no
        // bar, "0" means a bar, and anything else keeps the resource value.
        boolean hasNavigationBar = false;

        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }

        try {
            // android.os.SystemProperties is looked up by name, and its static get(String) is
            // invoked by reflection; the receiver argument is ignored for a static method.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // 反射失败时沿用资源中的配置
        }
        return hasNavigationBar;

    }

    /**
     * 获取默认的预览分辨率
     *
     * @param defaultPicResolution 默认照相分辨率
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getDefaultPreviewResolution(Size defaultPicResolution) {
        // Delegates to getPreviewResolutionByPicture without storing the result, unlike
        // setPictureResolution.
        Size resolution = getPreviewResolutionByPicture(defaultPicResolution);
        return resolution;
    }


    /**
     * 获得最佳surface尺寸
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Size getSurfaceSize() {
        // Scales the current preview size to the largest size with the same aspect ratio that fits
        // inside the screen. The side with the larger preview-to-screen ratio takes the screen's
        // length, and the other side follows the ratio. For a 1920x1080 preview on a 1080x1920
        // screen, ratioW 1.78 beats ratioH 0.56, so width is 1080 and height is 1080/1.78,
        // truncated to 607. previewResolution must be set first.
        Size resolution = getPreviewResolution();
//获取屏幕尺寸
        Size screenResolution = ScreenUtil.getScreenSize();
        float ratio = (float) resolution.getWidth() / resolution.getHeight();
        float ratioW = (float) resolution.getWidth() / screenResolution.getWidth();
        float ratioH = (float) resolution.getHeight() / screenResolution.getHeight();

        int height;
        int width;
        if (ratioH >= ratioW) {
            height = screenResolution.getHeight();
            width = (int) (height * ratio);
        } else {
            width = screenResolution.getWidth();
            height = (int) (width / ratio);
        }
        LogUtil.i(TAG, "计算出适合的TextureView大小 : [" + width + "," + height + "]");
        return new Size(width, height);
    }

    /**
     * 照相时，等比例选择最佳的预览分辨率
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Size getPreviewResolutionByPicture(Size pictureResolution) {
        LogUtil.i(TAG, "选择的照相分辨率 : [" + pictureResolution.getWidth() + "," + pictureResolution.getHeight() + "]");
        float pictureRatio = (float) pictureResolution.getWidth() / pictureResolution.getHeight();
        List<Size> resolutionList = getPreviewResolutionList();
        //获取屏幕尺寸
        Size screenResolution = ScreenUtil.getScreenSize();

        /**照相分辨率小于屏幕分辨率时，以照相分辨率为限制条件，否则以屏幕分辨率为限制条件*/
        int limitedW, limitedH;
        // Example: a 4000x3000 picture on a 1920x1080 screen is capped at 1920x1080. A 1600x1200
        // picture on the same screen is narrower than the screen, so the cap is 1600x1200.
        if (pictureResolution.getWidth() >= screenResolution.getWidth() && pictureResolution.getHeight() >= screenResolution.getHeight()) {
            limitedW = screenResolution.getWidth();
            limitedH = screenResolution.getHeight();
        } else {
            limitedW = pictureResolution.getWidth();
            limitedH = pictureResolution.getHeight();
        }
        Size resolution = null;
        float ratio;
        // The list is sorted largest first, so the first size within both the cap and the ratio
        // tolerance is the largest such size. With a 1920x1080 cap and picture ratio 1.33,
        // 1920x1080 (1.78) is rejected and 1440x1080 (1.33) is chosen.
        for (Size cr : resolutionList) {
            if (cr.getWidth() <= limitedW && cr.getHeight() <= limitedH) {
                ratio = (float) cr.getWidth() / cr.getHeight();
                /**比例容错值设置为0.1f*/
                if (Math.abs(ratio - pictureRatio) <= 0.1f) {
                    resolution = cr;
                    break;
                }
            }
        }
        // No size meeting both the limit and the ratio: the smallest preview size is taken instead.
        if (resolution == null) {
            // An empty preview list reaches get(-1) here and throws.
            resolution = resolutionList.get(resolutionList.size() - 1);
        }
        LogUtil.i(TAG, "计算出适合的预览分辨率 : [" + resolution.getWidth() + "," + resolution.getHeight() + "]");

        return resolution;
    }

    private boolean mirror;

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
