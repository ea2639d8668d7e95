/*
 * Keeps the app's camera settings in static fields shared across the process: a photo and a record
 * parameter object for each lens, common settings, the current facing and mode, and a loaded flag
 * per lens. loadCommon must run first, since it creates the objects that every load, init and lens
 * getter uses. For a lens, loadCamera tries the configuration saved through ConfigExecutor. When
 * that reports false, initCamera can rebuild the values from the device's CameraInfo and save
 * them, and either path sets the flag that isCameraConfigReady reports. release drops the objects
 * and flags, so loadCommon is needed again afterwards.
 */
package com.dorvinix.projectorpartner.config;

import android.content.Context;
import android.os.Environment;

import com.dorvinix.projectorpartner.camera.CameraUtil;
import com.dorvinix.projectorpartner.util.ConfigExecutor;
import com.dorvinix.projectorpartner.util.LogUtil;

/**
 * 参数类
 * 包含照相、摄像、通用设置
 */

public class Parameter {

    private static final String TAG = "Parameter";

    /**
     * cameraFacing starts as 0, which is FRONT_CAMERA. cameraMode starts as 0, which matches
     * neither PHOTO nor RECORD until setCameraMode is called.
     */
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    public static final int PHOTO = 100;
    public static final int RECORD = 101;

    /**
     * 当前 的 镜头
     * {@link #FRONT_CAMERA}
     * {@link #BACK_CAMERA}
     */
    private static int cameraFacing;
    /**
     * 当前 的 模式
     * {@link #PHOTO}
     * {@link #RECORD}
     */
    private static int cameraMode;

    /**
     * 前置摄像头-照相参数
     */
    public static CameraParameter fCPhotoParameter;
    /**
     * 前置摄像头-录像参数
     */
    public static RecordParameter fCRecordParameter;
    /**
     * 后置摄像头-照相参数
     */
    public static CameraParameter bCPhotoParameter;
    /**
     * 后置摄像头-录像参数
     */
    public static RecordParameter bCRecordParameter;
    /**
     * 通用设置
     */
    private static CommonParameter commonParameter;


    /**
     * Per-lens flags, set when saved configuration loads or when initCamera saves new values, and
     * cleared only by release. A failed load leaves them as they were.
     */
    private static boolean loadFrontCamera;
    private static boolean loadBackCamera;

    /**
     * 设置相机方向
     *
     * @param facing {@link #FRONT_CAMERA} or {@link #BACK_CAMERA}
     */
    public static void setCameraFacing(int facing) {
        // Stores any code. Any value other than FRONT_CAMERA is logged as the back camera, while
        // the getters treat unknown codes as neither lens.
        cameraFacing = facing;
        LogUtil.i(TAG, "设置" + (cameraFacing == FRONT_CAMERA ? "前置摄像头" : "后置摄像头"));
    }

    /**
     * 获取相机方向
     *
     * @return {@link #FRONT_CAMERA} or {@link #BACK_CAMERA}
     */
    public static int getCameraFacing() {
        return cameraFacing;
    }

    /**
     * 获取预览模式
     *
     * @return {@link #PHOTO} or {@link #RECORD}
     */
    public static int getCameraMode() {
        return cameraMode;
    }

    /**
     * 设置 预览模式
     */
    public static void setCameraMode(int cameraMode) {
        Parameter.cameraMode = cameraMode;
        LogUtil.i(TAG, "设置" + (cameraMode == PHOTO ? "照相模式" : "录像模式"));
    }

    /**
     * 获取 当前 相机照相参数
     */
    public static CameraParameter getPhotoParameter() {
        // Picks the photo object by the current facing. Returns null when the facing is neither
        // code or before loadCommon has created the objects.
        CameraParameter param = null;
        if (cameraFacing == BACK_CAMERA) {
            param = bCPhotoParameter;
        } else if (cameraFacing == FRONT_CAMERA) {
            param = fCPhotoParameter;
        }
        return param;
    }

    /**
     * 获取 当前 相机录像参数
     */
    public static RecordParameter getRecordParameter() {
        // Picks the record object by the same rule as getPhotoParameter.
        RecordParameter param = null;
        if (cameraFacing == BACK_CAMERA) {
            param = bCRecordParameter;
        } else if (cameraFacing == FRONT_CAMERA) {
            param = fCRecordParameter;
        }

        return param;
    }

    /**
     * 获取通用设置参数
     */
    public static CommonParameter getCommonParameter() {
        return commonParameter;
    }


    /**
     * 获取后置摄像头-照相参数
     */
    public static CameraParameter getBCPhotoParameter() {
        return bCPhotoParameter;
    }

    /**
     * 获取后置摄像头-录像参数
     */
    public static RecordParameter getBCRecordParameter() {
        return bCRecordParameter;
    }

    /**
     * 获取前置摄像头-照相参数
     */
    public static CameraParameter getFCPhotoParameter() {
        return fCPhotoParameter;
    }

    /**
     * 获取前置摄像头-录像参数
     */
    public static RecordParameter getFCRecordParameter() {
        return fCRecordParameter;
    }

    /**
     * 摄像头配置已经加载
     */
    public static boolean isCameraConfigReady() {
        // Reports only the current lens's flag, so changing the facing can change the answer
        // without any load. An unknown facing gives false.
        if (cameraFacing == FRONT_CAMERA) {
            return loadFrontCamera;
        } else if (cameraFacing == BACK_CAMERA) {
            return loadBackCamera;
        } else {
            return false;
        }
    }

    /**
     * 加载前置摄像头配置
     */
    public static boolean loadFrontCamera(Context context) {
        // Also switches the current facing to front. Facing is set on both front objects before
        // ConfigExecutor fills them, so this throws if loadCommon has not run.
        LogUtil.i(TAG, "加载前置摄像头参数.");
        fCPhotoParameter.setFacing(FRONT_CAMERA);
        fCRecordParameter.setFacing(FRONT_CAMERA);
        cameraFacing = FRONT_CAMERA;
        // The front flag is set only when ConfigExecutor reports a successful load; on false, the
        // flag keeps its earlier value.
        if (ConfigExecutor.loadFrontCamera(context)) {
            LogUtil.i(TAG, "加载前置摄像头参数完成.");
            loadFrontCamera = true;
            return true;
        } else {
            LogUtil.i(TAG, "还没有保存的前置摄像头参数.");
            return false;
        }

    }

    /**
     * 加载后置摄像头配置
     */
    public static boolean loadBackCamera(Context context) {
        // Same steps as loadFrontCamera for the back lens, and it switches the current facing to
        // back.
        LogUtil.i(TAG, "加载后置摄像头参数.");
        bCPhotoParameter.setFacing(BACK_CAMERA);
        bCRecordParameter.setFacing(BACK_CAMERA);
        cameraFacing = BACK_CAMERA;
        if (ConfigExecutor.loadBackCamera(context)) {
            LogUtil.i(TAG, "加载后置摄像头参数完成.");
            loadBackCamera = true;
            return true;
        } else {
            LogUtil.i(TAG, "还没有保存的后置摄像头参数.");
            return false;
        }
    }

    /**
     * 加载当前镜头配置
     */
    public static boolean loadCamera(Context context) {
        // Dispatches on the current facing; an unknown facing loads nothing and returns false.
        if (cameraFacing == FRONT_CAMERA) {
            return loadFrontCamera(context);
        } else if (cameraFacing == BACK_CAMERA) {
            return loadBackCamera(context);
        } else {
            return false;
        }
    }

    /**
     * 初始化camera参数
     *
     * @param context    保存参数context
     * @param cameraInfo camera信息
     */
    public static void initCamera(Context context, CameraUtil.CameraInfo cameraInfo) {
        // An unknown facing initializes nothing and leaves both flags unchanged.
        if (cameraFacing == FRONT_CAMERA) {
            initFrontCameraParams(context, cameraInfo);
        } else if (cameraFacing == BACK_CAMERA) {
            initBackCameraParams(context, cameraInfo);
        }
    }

    /**
     * 初始化前置摄像头参数
     *
     * @param context    保存参数context
     * @param cameraInfo camera信息
     */
    private static void initFrontCameraParams(Context context, CameraUtil.CameraInfo cameraInfo) {

        // The photo and record objects receive the same preview sizes, and quality is fixed to
        // "middle". Resolutions are saved before the camera config, and the flag is then set, so
        // isCameraConfigReady reports true for this lens.
        LogUtil.i(TAG, "初始化前置摄像头参数.");
        CameraParameter fcp = getFCPhotoParameter();
        fcp.initResolution(cameraInfo.getPreviewSizes(), cameraInfo.getPictureSizes());

        RecordParameter frp = getFCRecordParameter();
        frp.initResolution(cameraInfo.getPreviewSizes());
        frp.setQuality("middle");
        //保存前置摄像头分辨率配置
        ConfigExecutor.saveFrontResolutions(context);
        //保存前置摄像头系统配置
        ConfigExecutor.saveFrontCameraConfig(context);
        loadFrontCamera = true;
    }

    /**
     * 初始化后置摄像头参数
     *
     * @param context    保存参数context
     * @param cameraInfo camera信息
     */
    private static void initBackCameraParams(Context context, CameraUtil.CameraInfo cameraInfo) {

        // Same steps as the front initializer, using the back objects and the back save calls.
        LogUtil.i(TAG, "初始化后置摄像头参数.");
        CameraParameter bcp = getBCPhotoParameter();
        bcp.initResolution(cameraInfo.getPreviewSizes(), cameraInfo.getPictureSizes());

        RecordParameter brp = getBCRecordParameter();
        brp.initResolution(cameraInfo.getPreviewSizes());
        brp.setQuality("middle");
        //保存后置摄像头分辨率配置
        ConfigExecutor.saveBackResolutions(context);
        //保存后置摄像头系统配置
        ConfigExecutor.saveBackCameraConfig(context);
        loadBackCamera = true;
    }



    /**
     * 加载通用配置参数
     */
    public static void loadCommon(Context context) {

        // Creates fresh objects for both lenses and the common settings, replacing any earlier
        // ones, then lets ConfigExecutor fill the common settings. The loaded flags are not reset
        // here.
        LogUtil.i(TAG, "初始化通用参数.");
        fCPhotoParameter = new CameraParameter();
        fCRecordParameter = new RecordParameter();
        bCPhotoParameter = new CameraParameter();
        bCRecordParameter = new RecordParameter();
        commonParameter = new CommonParameter();
        ConfigExecutor.loadCommon(context);
    }

    /**
     * 保存前置摄像头配置参数
     */
    public static void saveFrontCamera(Context context) {
        // Saves only the camera config, not the resolution lists that initFrontCameraParams saves
        // separately.
        LogUtil.i(TAG, "保存前置摄像头参数.");
        ConfigExecutor.saveFrontCameraConfig(context);
    }

    /**
     * 保存后置摄像头配置参数
     */
    public static void saveBackCamera(Context context) {
        LogUtil.i(TAG, "保存后置摄像头参数.");
        ConfigExecutor.saveBackCameraConfig(context);
    }

    /**
     * 保存通用配置参数
     */
    public static void saveCommon(Context mContext) {
        LogUtil.i(TAG, "保存通用参数.");
        ConfigExecutor.saveCommonConfig(mContext);
    }

    /**
     * 释放
     */
    public static void release() {
        // Nulls every parameter object and clears both flags. Facing and mode keep their values,
        // so a later loadCommon followed by loadCamera targets the same lens.
        bCPhotoParameter = null;
        fCPhotoParameter = null;
        bCRecordParameter = null;
        fCRecordParameter = null;
        commonParameter = null;
        loadFrontCamera = false;
        loadBackCamera = false;
    }

    public static String getFacingString(){
        // Label of the current facing; an unknown code gives an empty string.
        if (cameraFacing == BACK_CAMERA) {
            return "后置摄像头";
        } else if (cameraFacing == FRONT_CAMERA) {
            return "前置摄像头" ;
        } else {
             return "";
        }
    }
    public static String getModeString(){
        // Returns an empty string until setCameraMode stores PHOTO or RECORD, since the default 0
        // matches neither.
        if (cameraMode == PHOTO) {
            return "拍照预览模式" ;
        }else if (cameraMode == RECORD){
            return "录像预览模式" ;
        }else {
            return "";
        }
    }


    /**
     * Output folders under the external storage root, computed once when the class is initialized.
     */
    public static String DEFAULT_PHOTO_OUTPUT_PATH = Environment.getExternalStorageDirectory() + "/DCIM/projector/photo";
    public static String DEFAULT_RECORD_OUTPUT_PATH = Environment.getExternalStorageDirectory() + "/DCIM/projector/video";
}
