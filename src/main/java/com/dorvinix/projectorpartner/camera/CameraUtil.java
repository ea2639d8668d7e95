/*
 * Wraps the legacy android.hardware.Camera API in one shared instance that looks up front and back
 * camera ids, opens one camera onto a preset SurfaceTexture, and drives preview, capture, zoom,
 * touch focus and flash. Sizes, the flash choice and the zoom reset come from the CameraConfig
 * object, and outcomes are reported through a single CameraCallback. The expected order is
 * setSurfaceTexture, then openCamera, then startPreview. Capture, zoom and focus calls follow, and
 * closeCamera releases the device while keeping the last facing for restartCamera and
 * switchCamera. manualFocus, its autofocus callback and takePicture share two flags, so a capture
 * asked for during a touch focus runs once that focus ends.
 */
package com.dorvinix.projectorpartner.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Size;

import com.dorvinix.projectorpartner.util.LogUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CameraUtil {

    /**
     * Facing selectors accepted by openCamera; any other value makes it throw.
     */
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;
    /**
     * Flash choices stored in CameraConfig and mapped to platform flash modes by flashLight().
     */
    public static final int FLASHLIGHT_ALWAYS_ON = 21;
    public static final int FLASHLIGHT_AUTO = 22;
    public static final int FLASHLIGHT_OFF = 23;
    public static final int FLASHLIGHT_ON = 20;
    private static final String TAG = "CameraUtil";
    private static CameraUtil cameraUtil;
    private Camera mCamera;
    /**
     * True from an accepted autoFocus request in manualFocus until the autofocus callback or
     * closeCamera clears it.
     */
    private boolean isWaitingFocus;
    /**
     * Set when takePicture is called during a focus; the autofocus callback consumes it and takes
     * the picture then.
     */
    private boolean waitForTakePicture;
    /**
     * Receives the result of the autofocus started in manualFocus and puts back the focus mode
     * saved in mFocusMode, which manualFocus had switched to macro.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            LogUtil.i(TAG, "聚焦回调.");
            //恢复到之前的聚焦模式
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(mFocusMode);
            camera.setParameters(parameters);

            // Any focus result ends the wait, so a capture that takePicture deferred runs even
            // when focusing failed; only a successful focus shows the focused marker.
            isWaitingFocus = false;
            if (success) {
                LogUtil.i(TAG, "聚焦成功.");
                if (mCallback != null) {
                    mCallback.onTouchFocusResult();
                }
            }
            if (waitForTakePicture) {
                waitForTakePicture = false;
                takePicture();
            }
        }
    };
    public SurfaceTexture mSurfaceTexture;
    private CameraCallback mCallback;
    /**
     * Stays -1 until openCamera is first called with a valid facing. It is set before the camera
     * lookup, so it holds even when that open failed.
     */
    private int mCameraFacing = -1;
    /**
     * Platform camera ids, cached once findCamera finds them; -1 means not found yet.
     */
    private int frontCameraId = -1;
    private int backCameraId = -1;
    private int mCameraId = -1;
    private boolean isCameraOpened;
    private boolean isCameraPreview;
    private boolean isRecordPause;
    private byte[] buffer;
    /**
     * Focus mode in force before the touch focus, restored by the autofocus callback.
     */
    private String mFocusMode;
    private CameraConfig mCameraConfig = new CameraConfig();
    private FrameRateCalculator calculator;

    private CameraUtil() {

    }

    /**
     * Lazily creates the single instance under a lock on the class; every caller shares the same
     * camera state and callback.
     */
    public static CameraUtil getInstance() {
        synchronized (CameraUtil.class) {
            if (cameraUtil == null) {
                cameraUtil = new CameraUtil();
            }
        }
        return cameraUtil;
    }

    /**
     * Scans camera ids in order and records the first one whose facing matches the request,
     * returning false if none does. It returns true at once when both ids are already cached. Only
     * the id for the requested facing is set, so finding the back camera leaves frontCameraId at
     * -1 for a later call.
     */
    private boolean findCamera(int cameraFacing) {

        if (backCameraId != -1 && frontCameraId != -1) {
            return true;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camId = 0; camId < cameraCount; camId++) {
            Camera.getCameraInfo(camId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraFacing == BACK_CAMERA) {
                backCameraId = camId;
                LogUtil.i(TAG, "找到后置摄像头 , id :" + camId);
                return true;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraFacing == FRONT_CAMERA) {
                frontCameraId = camId;
                LogUtil.i(TAG, "找到前置摄像头 , id :" + camId);
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the id for the facing, looking it up only the first time, then opens that camera
     * and binds it to mSurfaceTexture. A missing camera, a failed open or a failed texture bind is
     * reported through the callback and returns early without setting isCameraOpened; only the
     * full path ends in cameraOpenSuccess.
     */
    public void openCamera(int cameraFacing) {

        if (cameraFacing == FRONT_CAMERA) {
            mCameraFacing = cameraFacing;
            if (frontCameraId == -1) {
                if (!findCamera(cameraFacing)) {
                    if (mCallback != null) {
                        mCallback.cameraNotFound();
                    }
                    return;
                }
            }

            mCameraId = frontCameraId;
        } else if (cameraFacing == BACK_CAMERA) {
            mCameraFacing = cameraFacing;
            if (backCameraId == -1) {
                if (!findCamera(cameraFacing)) {
                    if (mCallback != null) {
                        mCallback.cameraNotFound();
                    }
                    return;
                }
            }

            mCameraId = backCameraId;
        } else {
            throw new RuntimeException("wrong camera facing.");
        }

        // Camera.open throws when the device is busy or access is denied; that is reported as
        // cameraOpenFail.
        try {
            mCamera = Camera.open(mCameraId);
        } catch (Exception e) {
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.cameraOpenFail();
            }
            return;
        }

        LogUtil.i(TAG, "打开" + (mCameraFacing == FRONT_CAMERA ? "前置" : "后置") + "camera摄像头.");

        // 设置预览的画布
        if (mSurfaceTexture == null) {
            // setSurfaceTexture must have been called before opening; otherwise this throws.
            throw new RuntimeException("surfaceTexture has not change.");
        } else {
            try {
                mCamera.setPreviewTexture(mSurfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
                // The camera is given back, so it is neither left held nor reported as opened.
                mCamera.release();
                mCamera = null;
                if (mCallback != null) {
                    mCallback.cameraOpenFail();
                }
                return;
            }
        }

        isCameraOpened = true;
        if (mCallback != null) {
            mCallback.cameraOpenSuccess();
        }
    }

    /**
     * Builds one Parameters object from the current ones and applies every change in a single
     * setParameters call. CameraConfig must already hold both sizes, as they are read without a
     * null check and passed straight to the camera.
     */
    private void initParams() {
        // 设置拍摄时的参数Parameters，主要是设置图片的格式、尺寸
        LogUtil.i(TAG, "设置camera参数.");
        Camera.Parameters parameters = mCamera.getParameters();//获得当前的参数，在现有参数的基础上修改

        // 设置预览分辨率
        Size previewSize = mCameraConfig.getPreviewSize();
        parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        LogUtil.i(TAG, "预览分辨率：[" + previewSize.getWidth() + "," + previewSize.getHeight() + "]");

        // 设置拍照照片分辨率
        Size pictureSize = mCameraConfig.getPictureSize();
        parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
        LogUtil.i(TAG, "照相分辨率：[" + pictureSize.getWidth() + "," + pictureSize.getHeight() + "]");
        /*-------分界线 ， 以上是必须要设置的参数*/

        //自动聚焦模式 ， 用于video时的聚焦
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous video focus is set only when supported; otherwise the camera keeps its
        // current mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            LogUtil.i(TAG, "video持续聚焦模式.");
        }

        parameters.setPreviewFormat(ImageFormat.NV21);

        parameters.setRotation(0);
        //查看camera的一些配置信息
        int previewFormat = parameters.getPreviewFormat();
        LogUtil.i(TAG, "默认的预览图像格式 :" + previewFormat);

        // With resetZoom on, which is the default, each preview start or resolution switch returns
        // zoom to 0.
        if (mCameraConfig.isResetZoom()) {
            parameters.setZoom(0);
        }

        mCamera.setParameters(parameters);

    }

    /**
     * Needs an open camera. Copies the supported preview and picture sizes into android.util.Size
     * arrays in the order the camera lists them, together with flash modes and zoom support.
     */
    public CameraInfo getCameraInfo() {

        CameraInfo cameraInfo = new CameraInfo();

        Camera.Parameters parameters = mCamera.getParameters();//获得当前的参数，在现有参数的基础上修改

        //获取预览分辨率
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        Size[] previewSizesArray = new Size[previewSizes.size()];
        for (int i = 0; i < previewSizes.size(); i++) {
            Camera.Size size = previewSizes.get(i);
            previewSizesArray[i] = new Size(size.width, size.height);
        }

        //获取照相分辨率
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        Size[] pictureSizesArray = new Size[pictureSizes.size()];
        for (int i = 0; i < pictureSizes.size(); i++) {
            Camera.Size size = pictureSizes.get(i);
            pictureSizesArray[i] = new Size(size.width, size.height);
        }

        //获取闪光灯模式
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();

        cameraInfo.setPreviewSizes(previewSizesArray);
        cameraInfo.setPictureSizes(pictureSizesArray);
        cameraInfo.setFlashModes(supportedFlashModes);
        cameraInfo.setZoomSupported(parameters.isZoomSupported());
        return cameraInfo;

    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.mSurfaceTexture = surfaceTexture;
    }

    /**
     * Applies CameraConfig, starts preview and reports cameraStartPreview 500 ms later. Handler()
     * binds to the calling thread's Looper, so the caller must be on a Looper thread. Does nothing
     * when no camera is open.
     */
    public void startPreview() {

        if (mCamera != null) {
            initParams();
            mCamera.startPreview();
            isCameraPreview = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, "开始预览.");
                    if (mCallback != null) {
                        mCallback.cameraStartPreview();
                    }
                }
            }, 500);

        }

    }

    /**
     * Same steps as startPreview, with a 250 ms delay before cameraStartPreview.
     */
    public void restartPreview() {

        if (mCamera != null) {
            initParams();
            mCamera.startPreview();
            isCameraPreview = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, "开始预览.");
                    if (mCallback != null) {
                        mCallback.cameraStartPreview();
                    }
                }
            }, 250);
        }
    }

    /**
     * Stops preview only if it is running and releases only if the open completed, then drops the
     * camera reference.
     */
    public void closeCamera() {
        if (mCamera != null) {
            if (isCameraPreview) {
                mCamera.stopPreview();
                isCameraPreview = false;
                LogUtil.i(TAG, "停止预览.");
            }
            if (isCameraOpened) {
                mCamera.release();
                isCameraOpened = false;
                LogUtil.i(TAG, "关闭camera.");
            }
            // mCameraFacing is left unchanged, so restartCamera and switchCamera can still use the
            // last facing. A focus still running ends with the camera, and a capture waiting for it
            // is dropped.
            mCamera = null;
            isWaitingFocus = false;
            waitForTakePicture = false;
        }
    }

    public boolean isCameraOpened() {
        return isCameraOpened;
    }

    /**
     * Unlike pausePreview, isCameraPreview is left as it was, so a later closeCamera still calls
     * stopPreview.
     */
    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            LogUtil.i(TAG, "停止预览.");
        }
    }

    public boolean isCameraPreview() {
        return isCameraPreview;
    }

    public void pausePreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            isCameraPreview = false;

            LogUtil.i(TAG, "暂停预览.");
        }
    }

    /**
     * Restarts preview with the parameters already set, without running initParams again, so zoom
     * and sizes are kept.
     */
    public void resumePreview() {

        if (mCamera != null) {
            mCamera.startPreview();
            isCameraPreview = true;

            LogUtil.i(TAG, "恢复预览.");
        }

    }

    /**
     * Requests a JPEG-only capture; the shutter and raw callbacks are null. Nothing happens when
     * no camera is open.
     */
    public void takePicture() {

        if (mCamera != null) {

            // While a touch focus is in progress, the capture is deferred. The autofocus callback
            // calls takePicture again once focusing ends.
            if (isWaitingFocus) {
                waitForTakePicture = true;
                return;
            }

            LogUtil.i(TAG, "拍照.");
            try {
                mCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        LogUtil.i(TAG, "拍照完成.");
                        // The platform stops preview after a capture, so it is restarted here
                        // before the JPEG bytes go to the callback.
                        mCamera.startPreview();
                        LogUtil.i(TAG, "恢复预览.");
                        if (mCallback != null) {
                            mCallback.onCaptureResult(true, data);
                        }

                    }
                });

                // onCapture fires right after the request is accepted, before the picture arrives.
                // If takePicture throws, neither callback fires.
                if (mCallback != null) {
                    mCallback.onCapture();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reopens with the last facing and needs mCameraFacing set by an earlier openCamera. Preview
     * is not started here.
     */
    public void restartCamera() {
        if (mCameraFacing == -1) {
            throw new RuntimeException("before calling restartCamera , " +
                    "you should have called openCamera and closeCamera last time");
        } else {
            LogUtil.i(TAG, "重启camera.");
            openCamera(mCameraFacing);
        }
    }

    /* --------------------------------camera功能--------------------------------------*/

    public void startRecord() {
        // These call unlock and lock on mCamera with no null check, so a camera must be open. The
        // recorder needs the camera unlocked while it records; stopping takes it back.
        mCamera.unlock();
    }

    public void stopRecord() {
        mCamera.lock();
    }

    public void pauseRecord() {
        isRecordPause = true;
    }

    public void resumeRecord() {
        isRecordPause = false;
    }

    public CameraConfig getCameraConfig() {
        return mCameraConfig;
    }

    /**
     * Reapplies the CameraConfig sizes while preview is stopped, then restarts it. It needs an
     * open camera, since mCamera is used without a check, and cameraStartPreview follows after 200
     * ms.
     */
    public void switchResolution() {
        LogUtil.i(TAG, "切换分辨率.");
        mCamera.stopPreview();
        initParams();
        mCamera.startPreview();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "开始预览.");
                if (mCallback != null) {
                    mCallback.cameraStartPreview();
                }
            }
        }, 200);

    }

    /**
     * Closes the current camera and opens the other facing, choosing it from the facing that
     * closeCamera keeps. openCamera does not start preview, so the caller starts it again.
     */
    public void switchCamera() {
        LogUtil.i(TAG, "切换摄像头.");

        if (mCameraFacing == -1) {
            throw new RuntimeException("before calling switchCamera , you should call openCamera first time");
        }

        closeCamera();

        if (mCameraFacing == BACK_CAMERA) {
            openCamera(FRONT_CAMERA);
        } else if (mCameraFacing == FRONT_CAMERA) {
            openCamera(BACK_CAMERA);

        }
    }

    /**
     * Raises the zoom index by 3, capped at getMaxZoom; for example index 28 with a max of 30
     * becomes 30.
     */
    public void zoomIn() {

        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (!parameters.isZoomSupported()) {
                LogUtil.i(TAG, "camera不支持缩放.");
                return;
            }

            int maxZoom = parameters.getMaxZoom();//缩放值范围
            int zoom = parameters.getZoom();
            if (zoom + 3 > maxZoom) {
                zoom = maxZoom;
            } else {
                zoom = zoom + 3;
            }

            parameters.setZoom(zoom);
            LogUtil.i(TAG, "camera缩放" + zoom);

            try {
                mCamera.setParameters(parameters);

                if (mCallback != null) {
                    List<Integer> zoomRatios = parameters.getZoomRatios();
                    DecimalFormat decimalFormat = new DecimalFormat("#.0");//格式化，保留一位小数
                    // getZoomRatios gives each zoom index's ratio times 100, so 250 becomes 2.5
                    // and is shown as "2.5x".
                    String rateStr = decimalFormat.format(zoomRatios.get(zoom).intValue() / 100f) + "x";

                    mCallback.onZoom(rateStr);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Lowers the zoom index by 3, floored at 0; for example 9 becomes 6 and 2 becomes 0.
     */
    public void zoomOut() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (!parameters.isZoomSupported()) {
                LogUtil.i(TAG, "camera不支持缩放.");
                return;
            }

            int zoom = parameters.getZoom();
            // Less than one step above 0 goes back to 0; at 0 there is nothing to zoom out.
            if (zoom == 0) {
                return;
            } else if (zoom - 3 < 0) {
                zoom = 0;
            } else {
                zoom = zoom - 3;
            }
            parameters.setZoom(zoom);
            LogUtil.i(TAG, "camera缩放" + zoom);

            try {
                mCamera.setParameters(parameters);
                if (mCallback != null) {
                    // At zoom 0 the callback gets null instead of a ratio string.
                    if (zoom == 0) {
                        mCallback.onZoom(null);
                    } else {
                        List<Integer> zoomRatios = parameters.getZoomRatios();

                        DecimalFormat decimalFormat = new DecimalFormat("#.0");//格式化，保留一位小数
                        String rateStr = decimalFormat.format(zoomRatios.get(zoom).intValue() / 100f) + "x";

                        mCallback.onZoom(rateStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Needs an open camera. Maps the tap at (x, y) in a view of the given size to one focus and
     * metering area, switches to macro focus and starts a one-shot autofocus whose result arrives
     * in autoFocusCallback. Areas are set only when the camera reports support for them; the focus
     * runs either way.
     */
    public void manualFocus(float x, float y, int viewWidth, int viewHeight, int focusAreaSize) {

        Rect focusRect = calculateTapArea(x, y, viewWidth, viewHeight, focusAreaSize, 1f);
        // 1000 is the highest weight a Camera.Area accepts.
        Camera.Area cameraArea = new Camera.Area(focusRect, 1000);

        Camera.Parameters mParams = mCamera.getParameters();

        if (mParams.getMaxNumFocusAreas() > 0) {
            LogUtil.i(TAG, "支持手动对焦.");
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(cameraArea);
            mParams.setFocusAreas(focusAreas);
        }

        if (mParams.getMaxNumMeteringAreas() > 0) {
            LogUtil.i(TAG, "支持手动测光.");
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(cameraArea);
            mParams.setMeteringAreas(meteringAreas);
        }

        // Saves the current focus mode so the autofocus callback can restore it. While a focus is
        // still running the mode is already macro, so the one saved before it is kept.
        if (!isWaitingFocus) {
            mFocusMode = mParams.getFocusMode();
        }
        mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);

        try {
            // Cancelling first stops any autofocus still running before the new areas and mode are
            // applied. isWaitingFocus is set only after autoFocus is accepted, so a thrown
            // exception leaves it unchanged.
            mCamera.cancelAutoFocus();
            mCamera.setParameters(mParams);
            mCamera.autoFocus(autoFocusCallback);
            isWaitingFocus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts view pixels to the camera area space of -1000 to 1000 on each axis and builds a
     * square of focusAreaSize times coefficient around that point. For a 1080-wide view and a size
     * of 200, x = 540 gives centerX 0 with left -100 and right 100. x = 1080 gives centerX 1000,
     * left 900 and right clamped to 1000, so the square shrinks at the far edges.
     */
    private Rect calculateTapArea(float x, float y, int width, int height,
                                  float focusAreaSize, float coefficient) {

        int areaSize = (int) (focusAreaSize * coefficient);
        int surfaceWidth = width;
        int surfaceHeight = height;
        int centerX = (int) (x / surfaceWidth * 2000 - 1000);
        int centerY = (int) (y / surfaceHeight * 2000 - 1000);

        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        // Right and bottom start from the clamped left and top, so at the near edges the area
        // keeps its full size: x = 0 gives left -1000 and right -800.
        int right = clamp(left + areaSize, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);

        LogUtil.i("focusCenter :[" + centerX + "," + centerY + "]" + ", focusArea: [ " + left + ", " + top + ", " + right + ", " + bottom + "] ");

        return new Rect(left, top, right, bottom);
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Maps the CameraConfig flash choice to a platform flash mode and applies it. Any other value,
     * such as the default 0, leaves the flash mode as it is, and a failing setParameters is only
     * logged.
     */
    public void flashLight() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();

            if (mCameraConfig.getFlashLight() == FLASHLIGHT_ALWAYS_ON) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (mCameraConfig.getFlashLight() == FLASHLIGHT_AUTO) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            } else if (mCameraConfig.getFlashLight() == FLASHLIGHT_ON) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else if (mCameraConfig.getFlashLight() == FLASHLIGHT_OFF) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* --------------------------------class-------------------------------*/

    public void setCameraCallback(CameraCallback callback) {
        mCallback = callback;
    }

    /**
     * Listener for open, preview, capture, focus and zoom events, set through setCameraCallback.
     * Each call site here checks it for null, so it may be left unset.
     */
    public interface CameraCallback {

        void cameraNotFound();

        void cameraOpenSuccess();

        void cameraOpenFail();

        void cameraStartPreview();

        /**
         * success is true at each call shown here, and data holds the JPEG bytes.
         */
        void onCaptureResult(boolean success, byte[] data);

        void onCapture();

        void onTouchFocus(Rect rect);

        void onTouchFocusResult();

        /**
         * Gets a ratio text such as "2.5x", or null once zoom is back at 0.
         */
        void onZoom(String zoomRate);

    }

    public interface CameraPreviewCallback {
        void onFrameAvailable(byte[] data);
    }

    /**
     * Settings read by initParams and flashLight. Changes take effect on the next preview start,
     * resolution switch or flashLight call.
     */
    public static class CameraConfig {
        private Size previewSize;
        private Size pictureSize;
        /**
         * Holds one of the FLASHLIGHT_ constants; its default of 0 matches none of them.
         */
        private int flashLight;
        private boolean resetZoom = true;

        public Size getPreviewSize() {
            return previewSize;
        }

        public Size getPictureSize() {
            return pictureSize;
        }

        public void setPreviewSize(Size previewSize) {
            this.previewSize = previewSize;
        }

        public void setPictureSize(Size pictureSize) {
            this.pictureSize = pictureSize;
        }

        public boolean isResetZoom() {
            return resetZoom;
        }

        public void setResetZoom(boolean resetZoom) {
            this.resetZoom = resetZoom;
        }

        public int getFlashLight() {
            return flashLight;
        }

        public void setFlashLight(int flashLight) {
            this.flashLight = flashLight;
        }

    }

    /**
     * Snapshot of what the open camera supports, filled by getCameraInfo. It is an inner class, so
     * each instance is tied to the CameraUtil that created it.
     */
    public class CameraInfo {

        Size[] previewSizes;
        Size[] pictureSizes;
        List<String> flashModes;
        boolean isZoomSupported;

        public boolean isZoomSupported() {
            return isZoomSupported;
        }

        public void setZoomSupported(boolean zoomSupported) {
            isZoomSupported = zoomSupported;
        }

        public Size[] getPreviewSizes() {
            return previewSizes;
        }

        public void setPreviewSizes(Size[] previewSizes) {
            this.previewSizes = previewSizes;
        }

        public Size[] getPictureSizes() {
            return pictureSizes;
        }

        public void setPictureSizes(Size[] pictureSizes) {
            this.pictureSizes = pictureSizes;
        }

        public List<String> getFlashModes() {
            return flashModes;
        }

        public void setFlashModes(List<String> flashModes) {
            this.flashModes = flashModes;
        }

    }

    /**
     * Counts frames per second: putFrame increments a counter, and a background thread logs and
     * resets it about once a second until stop is called.
     */
    private class FrameRateCalculator {

        private boolean loop;
        private CalculatorThread calculatorThread;
        private int frameCount;

        public void start() {
            loop = true;
            calculatorThread = new CalculatorThread();
            calculatorThread.start();
        }

        /**
         * The thread sees the change only after its current one-second sleep, so it can log once
         * more before ending.
         */
        public void stop() {
            loop = false;
        }

        public void putFrame() {
            frameCount++;
        }


        private class CalculatorThread extends Thread {
            @Override
            public void run() {
                super.run();

                LogUtil.i(TAG, "开始计算帧率.");

                while (loop) {
                    try {
                        // An interrupt only ends the sleep early; the loop keeps going while loop
                        // is true.
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }

                    LogUtil.i(TAG, "frameRate： " + frameCount);
                    frameCount = 0;
                }

                LogUtil.i(TAG, "计算帧率结束.");

            }

        }
    }

}
