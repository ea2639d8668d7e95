/*
 * Drives one Android camera2 device for preview, video recording, digital zoom, tap-to-focus,
 * flash modes and JPEG still capture, and reports each outcome through a CameraCallback. A single
 * shared instance owns a HandlerThread, and most public operations post their work to it, so
 * camera state changes in queue order on that thread; startBackgroundThread must therefore run
 * before any of them. The caller opens a facing with openCamera, then starts a session with
 * startPreview or startRecord, each of which builds a repeating request from mRequestBuilder.
 * Every capture result passes through the capture callback's process method, where the mState
 * value steers the focus, exposure and still-capture steps.
 */
package com.dorvinix.projectorpartner.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;

import com.dorvinix.projectorpartner.util.LogUtil;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 摄像头控制类
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Camera2Util {

    private static final String TAG = "Camera2Util";
    /**
     * Capture states that process switches on. STATE_REST is set by closeSession and matches no
     * case, so results that arrive while a session is being torn down are ignored.
     */
    private static final int STATE_REST = -1;
    private static final int STATE_PREVIEW = 0;//预览
    private static final int STATE_WAITING_LOCK = 1;//等待对焦
    private static final int STATE_WAITING_PRECAPTURE = 2;//等待曝光
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;//曝光完成
    private static final int STATE_WAITING_MANUAL_LOCK = 4;//手动对焦
    /**
     * Facing values accepted by openCamera and getCameraInfo. Any other value matches neither
     * branch in getCamera or openCameraDevice.
     */
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;
    /**
     * Passed to createCameraSession to choose between the preview template (with the image reader
     * surface) and the record template (with the recording surface).
     */
    public static final int REQUEST_PREVIEW = 10;//预览请求
    public static final int REQUEST_RECORD = 11;//录像请求
    /**
     * The single shared instance. It is built by getInstance and cleared by release.
     */
    private static Camera2Util cameraUtil;
    /**
     * Shared by the repeating preview request, the focus trigger captures and the precapture
     * capture, so all of their results reach the same state machine.
     */
    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // A full result may carry AE and AF states that a partial result lacked, so both paths
            // are handled the same way.
            process(result);
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                        @NonNull CaptureResult partialResult) {
            // Partial results are handled too, so a state change can be acted on before the full
            // result arrives.
            process(partialResult);
        }

        // Runs on the background handler for each result. Every branch that starts a still capture
        // ends with captureStillPicture setting mState back to STATE_PREVIEW, so a single focus or
        // precapture sequence leads to at most one picture.
        private void process(CaptureResult result) {
            switch (mState) {
                // After a manual focus, the touched region stays in the repeating request. Once
                // continuous AF reports PASSIVE_UNFOCUSED (the scene has moved), the regions are
                // swapped for mResetRect and reapplied, which hands metering back to the device.
                case STATE_PREVIEW: {
                    //预览状态
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    //手动聚焦完成后修改预览模式为自动对焦
                    if (manualFocus && afState != null && afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                        LogUtil.i(TAG, "焦点移动，重新自动聚焦.");
                        manualFocus = false;
                        rectangles = mResetRect;
                        resetAFAEScene();
                    }
                    // isRepeating is false after each session start, pause or still capture, so
                    // the first preview result after any of these fires onStartPreview once.
                    if (!isRepeating) {
                        LogUtil.i(TAG, "onStartPreview.");
                        isRepeating = true;
                        if (cameraCallback != null) {
                            cameraCallback.onStartPreview();
                        }
                    }
                    break;
                }
                // Entered through lockFocus. The AF trigger capture is awaited here before the
                // picture is taken.
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // A null AF state means the device reports no autofocus, so the picture is
                    // taken without waiting for a lock.
                    if (afState == null) {
                        captureStillPicture();
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        LogUtil.i(TAG, "对焦完成.");
                        if (cameraCallback != null) {
                            cameraCallback.onTouchFocusResult();
                        }
                        // CONTROL_AE_STATE can be null on some devices
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // If exposure has already converged, or the device reports no AE state,
                        // the picture is taken at once; otherwise the AE precapture sequence runs
                        // first.
                        if (aeState == null ||
                                aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            captureStillPicture();
                        } else {
                            runPreCaptureSequence();
                        }
                    }
                    break;
                }
                // Waits for AE to enter the precapture phase, or to report that flash is needed,
                // before moving on to wait for that phase to end.
                case STATE_WAITING_PRECAPTURE: {
                    // CONTROL_AE_STATE can be null on some devices
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        //曝光状态可接受拍摄
                        mState = STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                }
                // Any AE state other than PRECAPTURE means the sequence is over. Example: AE moves
                // PRECAPTURE then CONVERGED, and the CONVERGED result triggers the capture.
                case STATE_WAITING_NON_PRECAPTURE: {
                    // CONTROL_AE_STATE can be null on some devices
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        //预拍序列结束后才拍摄静态图片
                        captureStillPicture();
                    }
                    break;
                }
                case STATE_WAITING_MANUAL_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // A locked AF state, focused or not, ends the manual wait and runs a pending
                    // takePicture; a null AF state (a partial result) keeps the state waiting.
                    // Only FOCUSED_LOCKED reports the focus result.
                    if (afState != null && (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState)) {
                        LogUtil.i(TAG, "手动聚焦完成.");
                        //手动对焦完成
                        manualFocus = true;
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        if (cameraCallback != null && CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState) {
                            cameraCallback.onTouchFocusResult();
                        }
                        //恢复正常的请求
                        afterManualFocus();
                        //执行拍摄请求
                        if (waitForTakePicture) {
                            // The flag is cleared before capturing so that a later manual lock
                            // does not take a second picture.
                            waitForTakePicture = false;
                            captureStillPicture();
                        }
                    }
                    break;
                }
            }
        }

    };
    /**
     * Obtained in the constructor and set to null by release. Camera lookups after release would
     * fail.
     */
    private CameraManager mCameraManager;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Rebuilt from mSurfaceTexture on each startPreview. startRecord and the record request reuse
     * whichever surface was made last.
     */
    private Surface mPreviewSurface;
    private Surface mRecordOutputSurface;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private CameraConfig mCameraConfig;
    /**
     * Current digital zoom factor. It is 1 for the full active array, larger values crop further,
     * and it is kept between minRate and maxRate by the zoom methods.
     */
    private float mRate = 1.0f;
    /**
     * Zoom limits and step of the open camera, copied from the front or back values in
     * openCameraDevice.
     */
    private float maxRate;
    private float minRate;
    private float stepRate;
    /**
     * Front camera zoom range, filled by getCamera when the front camera is first looked up.
     */
    private float fMaxRate;
    private float fMinRate;
    private float fStepRate;
    /**
     * Back camera zoom range, filled by getCamera when the back camera is first looked up.
     */
    private float bMaxRate;
    private float bMinRate;
    private float bStepRate;
    /**
     * Zero-sized region with METERING_WEIGHT_DONT_CARE weight. It is used as the AE and AF region
     * when no touch focus is in effect.
     */
    private final MeteringRectangle[] mResetRect = {new MeteringRectangle(0, 0, 0, 0,
            MeteringRectangle.METERING_WEIGHT_DONT_CARE)};
    /**
     * True from a configured session until closeSession, closeCamera or an error clears it.
     * Several operations refuse to run while it is false.
     */
    private boolean isConnected;
    /**
     * True from onOpened until closeCamera or closeCameraOnError clears it. closeCamera uses it to
     * decide whether to close the device.
     */
    private boolean isOpened;
    /**
     * Set once a preview result arrives after the repeating request starts. onError uses it to
     * tell a failed connection from a failed capture.
     */
    private boolean isRepeating;
    //当前捕获状态
    private int mState = STATE_PREVIEW;
    /**
     * Its looper runs all posted work and all camera callbacks that are given mBackgroundHandler.
     * Both fields are null until startBackgroundThread runs and after stopBackgroundThread.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Characteristics of the open camera. Zoom, manual focus and session setup read its active
     * array size as the full sensor rectangle.
     */
    private CameraCharacteristics mCharacteristics;

    //手动聚焦区域（状态）
    private MeteringRectangle[] rectangles = mResetRect;
    /**
     * Set when a manual focus locks, and cleared when continuous AF later loses focus and the
     * regions are reset.
     */
    private boolean manualFocus;
    /**
     * Set by takePicture while a manual focus is pending; the STATE_WAITING_MANUAL_LOCK branch
     * consumes it once the lock arrives.
     */
    private boolean waitForTakePicture;
    /**
     * Replaced with a fresh template builder by each createCameraSession. Zoom, focus and flash
     * settings written to the previous builder do not carry over into a new session.
     */
    private CaptureRequest.Builder mRequestBuilder;
    private CameraCallback cameraCallback;
    private CameraCharacteristics frontCharacteristics;
    private CameraCharacteristics backCharacteristics;
    /**
     * A null id means that facing has not been looked up yet. openCamera runs getCamera only in
     * that case.
     */
    private String frontCameraId = null;
    private String backCameraId = null;
    /**
     * Surfaces of the next session. startPreview lists the image reader and preview surfaces,
     * while startRecord lists the preview and recording surfaces.
     */
    private ArrayList<Surface> mSurfaceList;
    /**
     * Facing chosen by the latest openCamera or switchCamera call. getCamera and openCameraDevice
     * read it.
     */
    private int mCameraFacing;
    /**
     * JPEG target for still captures. It is recreated by each startPreview and closed by
     * closeCamera.
     */
    private ImageReader mImageReader;
    //获取到图像回调
    private ImageReader.OnImageAvailableListener pictureImageAvailableListener = new ImageReader
            .OnImageAvailableListener() {
        // Notifies onCapture first, then copies the single JPEG plane into a byte array and closes
        // the image before handing the bytes to onCaptureResult.
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (cameraCallback != null) {
                cameraCallback.onCapture();
            }
            // acquireLatestImage drops any older queued image. With maxImages 1, at most one image
            // waits here at a time.
            Image image = reader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            LogUtil.i(TAG, "获取图像");
            // Closing here frees the reader's only slot. Without it, the next still capture could
            // not be delivered.
            image.close();
            if (cameraCallback != null) {
                cameraCallback.onCaptureResult(true, data);
            }
        }
    };
    /**
     * Id of the camera opened or to be opened. getCamera and openCameraDevice set it from the
     * cached per-facing ids; restartCamera needs it to be non-null.
     */
    private String cameraId;
    /**
     * Built once when a session starts. Later changes go through mRequestBuilder.build() directly.
     */
    private CaptureRequest mPreviewRequest;

    /**
     * The context is used only to fetch the CameraManager service.
     */
    private Camera2Util(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The first call's context creates the instance. Later calls return the same object and ignore
     * their argument until release clears it.
     */
    public static Camera2Util getInstance(Context context) {
        synchronized (Camera2Util.class) {
            if (cameraUtil == null) {
                cameraUtil = new Camera2Util(context);
            }
        }
        return cameraUtil;
    }

    /**
     * 打开摄像头
     */
    public void openCamera(final int cameraFacing) {
        // Needs startBackgroundThread to have run, since it posts to mBackgroundHandler. The
        // camera is only opened here; preview starts with a later startPreview.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mCameraFacing = cameraFacing;
                //摄像头ID为null则说明，没有开启过
                if ((mCameraFacing == FRONT_CAMERA && frontCameraId == null) || (mCameraFacing == BACK_CAMERA && backCameraId == null)) {
                    // The lookup runs only once per facing. If it finds nothing, the open is
                    // abandoned without a callback.
                    if (!getCamera()) {
                        return;
                    }
                }
                openCameraDevice();
            }
        });
    }

    /**
     * Must be set before startPreview, which sizes this texture and wraps it in the preview
     * surface.
     */
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    /**
     * Must be set before startRecord, which adds this surface to the record session and its
     * request.
     */
    public void setRecordOutputSurface(Surface outputSurface) {
        mRecordOutputSurface = outputSurface;
    }

    /**
     * 重启相机
     */
    public void restartCamera() {
        // Reopens the device for the camera id already chosen, with no lookup. It does nothing if
        // no camera has been looked up yet.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraId == null) {
                    LogUtil.i(TAG, "必须开启开启过摄像头后才能重新开启.");
                    return;
                }
                openCameraDevice();
            }
        });
    }

    /**
     * 切换前后置摄像头
     */
    public void switchCamera() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isConnected) {
                    LogUtil.i(TAG, "必须开启前置或者后置摄像头后才能切换.");
                    return;
                }
                //切换使初始化摄像头参数
                resetCamera();
                // closeCamera and openCamera each post another runnable. Because the handler runs
                // them in order after this one, the old device is fully closed before the other
                // facing is opened. resetCamera puts zoom back to 1 first.
                closeCamera();
                if (mCameraFacing == BACK_CAMERA) {
                    mCameraFacing = FRONT_CAMERA;
                } else {
                    mCameraFacing = BACK_CAMERA;
                }
                openCamera(mCameraFacing);
            }
        });
    }

    /**
     * 启动子线程
     */
    public void startBackgroundThread() {
        // Must run before any posted operation. The thread's looper also receives camera device,
        // session and capture callbacks.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * 停止子线程
     */
    public void stopBackgroundThread() {
        // quitSafely lets messages that are already due run before the looper stops, and join
        // waits for them. If the join is interrupted, both fields keep their old values.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取相机设备信息
     */
    public CameraInfo getCameraInfo(int cameraFacing) {
        // Scans the camera ids and returns the sizes and flash flag of the first camera with the
        // requested facing, or null if none has that facing. It caches nothing, so it can be
        // called before openCamera.
        CameraInfo cameraInfo = null;
        try {
            String[] cameraIdList = mCameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                //获取机器支持信息摄像头
                CameraCharacteristics cameraCharacteristics = mCameraManager
                        .getCameraCharacteristics(cameraId);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap configMap = cameraCharacteristics.get
                        (CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (facing != null) {
                    if ((facing == CameraCharacteristics.LENS_FACING_BACK && cameraFacing ==
                            BACK_CAMERA) || (facing == CameraCharacteristics.LENS_FACING_FRONT
                            && cameraFacing == FRONT_CAMERA)) {
                        // The info object is assigned before the sizes are read, so an exception
                        // after this point returns a partly filled object.
                        cameraInfo = new CameraInfo();
                        Size[] previewSizes = configMap.getOutputSizes(SurfaceTexture.class);
                        Size[] pictureSize = configMap.getOutputSizes(ImageFormat.JPEG);
                        boolean flash = cameraCharacteristics.get(CameraCharacteristics
                                .FLASH_INFO_AVAILABLE);
                        cameraInfo.setPreviewSizes(previewSizes);
                        cameraInfo.setPictureSizes(pictureSize);
                        cameraInfo.setFlashAvailable(flash);
                        return cameraInfo;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "获取camera设备信息失败.");
        }
        return cameraInfo;
    }

    /**
     * Finds the first camera whose lens facing matches mCameraFacing and caches its id,
     * characteristics and zoom range for that facing. It returns false when no camera has that
     * facing or the lookup throws.
     */
    private boolean getCamera() {
        try {
            //获取摄像头的列表
            String[] cameraIdList = mCameraManager.getCameraIdList();
            //设置使用的摄像头信息；
            for (String cameraId : cameraIdList) {
                //获取机器支持信息摄像头
                CameraCharacteristics cameraCharacteristics = mCameraManager
                        .getCameraCharacteristics(cameraId);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (null != facing) {
                    if (facing == CameraCharacteristics.LENS_FACING_BACK && mCameraFacing ==
                            BACK_CAMERA) {
                        LogUtil.i(TAG, "找到后置camera.");
                        // Only logs the hardware level; the returned value is not used here.
                        isHardwareSupported(cameraCharacteristics);
                        backCameraId = cameraId;
                        this.cameraId = backCameraId;
                        backCharacteristics = cameraCharacteristics;
                        bMaxRate = getMaxZoom(cameraCharacteristics);
                        bMinRate = 1.0f;
                        // The zoom range is split into 50 steps. For example, a maximum of 4.0
                        // gives (4.0-1.0)/50 = 0.06 per zoomIn call.
                        bStepRate = (bMaxRate - bMinRate) / 50;
                        LogUtil.i("最大缩放比：" + bMaxRate);
                        LogUtil.i("每步缩放比例：" + bStepRate);
                        break;
                    } else if (facing == CameraCharacteristics.LENS_FACING_FRONT &&
                            mCameraFacing == FRONT_CAMERA) {
                        LogUtil.i(TAG, "找到前置camera.");
                        isHardwareSupported(cameraCharacteristics);
                        frontCameraId = cameraId;
                        this.cameraId = frontCameraId;
                        frontCharacteristics = cameraCharacteristics;
                        fMaxRate = getMaxZoom(cameraCharacteristics);
                        fMinRate = 1.0f;
                        fStepRate = (fMaxRate - fMinRate) / 50;
                        LogUtil.i("最大缩放比：" + fMaxRate);
                        LogUtil.i("每步缩放比例：" + fStepRate);
                        break;
                    }
                }
            }
            // This tests the id of the asked facing, so a match for the other facing found on an
            // earlier call does not make this succeed.
            if (TextUtils.isEmpty(mCameraFacing == FRONT_CAMERA ? frontCameraId : backCameraId)) {
                LogUtil.i(TAG, "获取camera设备信息失败.");
                return false;
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "获取camera设备信息失败.");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the hardware level reported by the camera, or -1 when it is absent. Levels outside
     * the four listed cases are returned without a log line.
     */
    private int isHardwareSupported(CameraCharacteristics cameraCharacteristics) {
        //查看硬件支持相机特性
        Integer deviceLevel = cameraCharacteristics.get(CameraCharacteristics
                .INFO_SUPPORTED_HARDWARE_LEVEL);
        if (deviceLevel == null) {
            LogUtil.i(TAG, "can not get INFO_SUPPORTED_HARDWARE_LEVEL");
            return -1;
        }
        LogUtil.i(TAG, "deviceLevel " + deviceLevel);
        switch (deviceLevel) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                LogUtil.i(TAG, "hardware supported level:LEVEL_LEGACY");
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                LogUtil.i(TAG, "hardware supported level:LEVEL_LIMITED");
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                LogUtil.i(TAG, "hardware supported level:LEVEL_FULL");
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                LogUtil.i(TAG, "hardware supported level:LEVEL_3");
                break;
        }
        return deviceLevel;
    }

    /**
     * 打开相机
     */
    @SuppressLint("MissingPermission")
    private void openCameraDevice() {
        //开启相应的摄像头
        if (mCameraFacing == FRONT_CAMERA) {
            // Copies the cached values for the chosen facing into the active fields that zoom,
            // focus and session setup read. Any other facing value leaves the previous camera's
            // values in place.
            LogUtil.i(TAG, "开启前置camera.");
            cameraId = frontCameraId;
            maxRate = fMaxRate;
            minRate = fMinRate;
            stepRate = fStepRate;
            mCharacteristics = frontCharacteristics;
        } else if (mCameraFacing == BACK_CAMERA) {
            LogUtil.i(TAG, "开启后置camera.");
            cameraId = backCameraId;
            maxRate = bMaxRate;
            minRate = bMinRate;
            stepRate = bStepRate;
            mCharacteristics = backCharacteristics;
        }

        try {
            // CameraManager.openCamera requires the CAMERA permission at runtime. The lint warning
            // is suppressed here, so the caller must hold it. The state callbacks run on the
            // background handler.
            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                //打开成功
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onOpened(@NonNull CameraDevice cameraDevice) {
                    LogUtil.i(TAG, "camera 已开启.");
                    // Only records the device and reports success; the caller starts a session
                    // afterwards.
                    mCameraDevice = cameraDevice;
                    isOpened = true;
                    if (cameraCallback != null) {
                        cameraCallback.onCameraOpenResult(true);
                    }
                }

                //断开连接
                @Override
                public void onDisconnected(@NonNull CameraDevice cameraDevice) {
                    LogUtil.i(TAG, "camera 断开连接.");
                    // The device is closed and the flags are cleared before onCameraError, so the
                    // callback sees an unopened camera.
                    closeCameraOnError();
                    if (cameraCallback != null) {
                        cameraCallback.onCameraError();
                    }
                }

                //错误
                @Override
                public void onError(@NonNull CameraDevice cameraDevice, int error) {
                    LogUtil.i(TAG, "camera 发生错误.");
                    // Read before closeCameraOnError clears them: no session yet means the open
                    // failed, a repeating preview means the connection failed, else a capture did.
                    boolean connected = isConnected, repeating = isRepeating;
                    //关闭相机
                    closeCameraOnError();
                    if (cameraCallback != null) {
                        if (!connected) {
                            cameraCallback.onCameraOpenResult(false);
                        } else if (repeating) {
                            cameraCallback.onConnectResult(false);
                        } else {
                            cameraCallback.onCaptureResult(false, null);
                        }
                    }
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            LogUtil.i(TAG, "camera 已开启失败.");
            if (cameraCallback != null) {
                cameraCallback.onCameraOpenResult(false);
            }
        }
    }

    /**
     * Rebuilds the preview session so that new sizes in mCameraConfig take effect. The device
     * stays open.
     */
    public void switchResolution() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                closeSession();
                startPreview();
            }
        });
    }

    /**
     * Reuses mPreviewSurface, so a preview must have started at least once before recording. The
     * image reader is not part of this session.
     */
    public void startRecord() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    //创建回话前关闭回话
                    closeSession();
                }
                // A new list is built on each call so that surfaces from the preview session are
                // not mixed in.
                mSurfaceList = new ArrayList<>();
                mSurfaceList.add(mPreviewSurface);
                mSurfaceList.add(mRecordOutputSurface);

                createCameraSession(REQUEST_RECORD);
            }
        });
    }

    /**
     * Closes only the session; the device stays open, so startPreview can resume without reopening
     * it.
     */
    public void stopPreview() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                closeSession();
            }
        });
    }

    /**
     * Runs on the calling thread only to post startPreview's work; it does the same thing as
     * startPreview.
     */
    public void restartPreview() {
        //重新开启预览
        startPreview();
    }

    /**
     * Needs an open device, mSurfaceTexture, and preview and picture sizes in mCameraConfig; a
     * missing size makes this runnable throw on the background thread.
     */
    public void startPreview() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    //创建回话前关闭回话
                    closeSession();
                }
                // The texture buffer is sized to the chosen preview size so the camera output
                // matches it.
                Size previewSize = mCameraConfig.getPreviewSize();
                mSurfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                Size pictureSize = mCameraConfig.getPictureSize();
                // maxImages is 1, so each image must be closed before another JPEG can be
                // delivered. The reader of an earlier preview is closed first.
                if (mImageReader != null) {
                    mImageReader.close();
                }
                mImageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize
                        .getHeight(), ImageFormat.JPEG, 1);
                // A null handler makes the listener run on the looper of the thread that sets it,
                // which here is the background thread.
                mImageReader.setOnImageAvailableListener(pictureImageAvailableListener, null);
                Surface imageReaderSurface = mImageReader.getSurface();
                mSurfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                // A new Surface is wrapped around the texture on each call and stored for the
                // request targets and startRecord.
                mPreviewSurface = new Surface(mSurfaceTexture);
                mSurfaceList = new ArrayList<>();
                mSurfaceList.add(imageReaderSurface);
                mSurfaceList.add(mPreviewSurface);

                createCameraSession(REQUEST_PREVIEW);
            }
        });
    }

    /**
     * Opens a session on mSurfaceList. Once configured, it builds the preview or record request
     * and starts it repeating. With a null handler, the state callbacks run on the calling
     * thread's looper, the background thread.
     */
    private void createCameraSession(final int request) {
        try {
            //创建捕获会话
            //param 会话的Surface列表
            //param 会话状态回调接口，当完成Surface配置，配置完成即为可用状态
            //param Handler就是设置这个callback执行的looper对应的线程,可以传入null
            mCameraDevice.createCaptureSession(mSurfaceList, new CameraCaptureSession
                    .StateCallback() {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    LogUtil.i(TAG, "创建 camera 会话.");
                    // isConnected is set and onConnectResult(true) is sent before any request is
                    // built, so a failure below follows a success report with
                    // onConnectResult(false).
                    isConnected = true;
                    if (cameraCallback != null) {
                        cameraCallback.onConnectResult(true);
                    }
                    // Stored before the request is built, so the zoom, focus and flash methods can
                    // reach the session once it repeats.
                    mCaptureSession = cameraCaptureSession;
                    try {
                        if (request == REQUEST_PREVIEW) {
                            //创建预览请求
                            mRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                            //设置自动对焦模式
                            mRequestBuilder.addTarget(mPreviewSurface);
                            mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest
                                    .CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                            // resetZoom puts mRate back to 1; either way the new builder gets the
                            // centred crop of mRate, the full active array at 1.
                            if (mCameraConfig.isResetZoom()) {
                                mRate = 1.0f;
                                if (cameraCallback != null) {
                                    cameraCallback.onZoom(null);
                                }
                            }
                            Rect maxRect = mCharacteristics.get(CameraCharacteristics
                                    .SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                            // Example: with resetZoom off, mRate 1.5 and a 3000x2000 array, the
                            // crop runs from (int)(3000-2000)/2=500, (int)(2000-1333.3)/2=333 to
                            // (int)5000/2=2500, (int)3333.3/2=1666.
                            mRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect((int) (maxRect.width() - maxRect.width() / mRate) / 2,
                                    (int) (maxRect.height() - maxRect.height() / mRate) / 2, (int) (maxRect.width() + maxRect.width() / mRate) / 2,
                                    (int) (maxRect.height() + maxRect.height() / mRate) / 2));
                        } else if (request == REQUEST_RECORD) {
                            //创建录像请求，添加输出Surface
                            mRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                            mRequestBuilder.addTarget(mPreviewSurface);
                            mRequestBuilder.addTarget(mRecordOutputSurface);
                            // The record request sets no crop region, so it starts with the
                            // template's crop and not with mRate.
                            mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest
                                    .CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        }
                        //构建请求
                        mPreviewRequest = mRequestBuilder.build();
                        // The state is set before the repeating request starts, so the first
                        // preview result is handled by the STATE_PREVIEW branch.
                        mState = STATE_PREVIEW;
                        //该repeating请求序列将无限期重复捕获
                        //直到调用StopRepeating停止
                        //param 请求参数
                        //param 捕获回话监听，进度监听和完成监听
                        //param Handler就是设置这个callback执行的looper对应的线程,可以传入null（当前线程）
                        //重复捕获请求
                        mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
                        LogUtil.i(TAG, "开始 camera " + (request == REQUEST_PREVIEW ? "预览" : "录像") + ".");
                    } catch (Exception e) {
                        LogUtil.i(TAG, "camera " + (request == REQUEST_PREVIEW ? "预览" : "录像") + "失败.");
                        // closeCamera posts its work, so the session and device are closed after
                        // this callback returns.
                        closeCamera();
                        if (cameraCallback != null) {
                            cameraCallback.onConnectResult(false);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    LogUtil.i(TAG, "创建 camera 会话失败.");
                    // Closing the device also ends its sessions. The flags are cleared so that
                    // later calls treat the camera as unopened.
                    closeCameraOnError();
                    if (cameraCallback != null) {
                        cameraCallback.onConnectResult(false);
                    }
                }
            }, null);
        } catch (Exception e) {
            LogUtil.i(TAG, "创建 camera 会话失败.");
            closeCameraOnError();
            if (cameraCallback != null) {
                cameraCallback.onConnectResult(false);
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the key is absent or reading it throws.
     */
    private Float getMaxZoom(CameraCharacteristics camchar) {
        Float maxRate = null;
        try {
            //获取数字缩放的最大比率，最小为1
            maxRate = camchar.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxRate;
    }

    /**
     * Each call moves the zoom one step toward maxRate and reissues the repeating request with the
     * new centred crop. It assumes a running session and builder.
     */
    public void zoomIn() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The clamp below assigns maxRate exactly, so this float equality holds once the
                // limit is reached and further calls stop here.
                if (mRate == maxRate) {
                    return;
                }
                float nRate = mRate;
                nRate += stepRate;
                //已经达到最大镜头
                if (nRate > maxRate) {
                    // Example: with maxRate 4.0 and step 0.06, from 3.96 the sum 4.02 is clamped
                    // to 4.0.
                    nRate = maxRate;
                }
                mRate = nRate;
                Rect mRect;
                mRect = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                try {
                    // The crop is centred in the array, with width and height divided by the zoom
                    // rate; e.g. 4000x3000 at 2x gives 1000,750 to 3000,2250.
                    mRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect((int)
                            (mRect.width() - mRect.width() / mRate) / 2, (int) (mRect.height() - mRect.height() / mRate) / 2,
                            (int) (mRect.width() + mRect.width() / mRate) / 2, (int) (mRect.height() + mRect.height() / mRate) / 2));
                    //修改镜头的request
                    mCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback,
                            mBackgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                if (cameraCallback != null) {
                    String rateStr = new DecimalFormat("#.00").format(mRate);
                    LogUtil.i(TAG, "放大:  " + rateStr + "x");
                    cameraCallback.onZoom(rateStr + "x");
                }
            }
        });
    }

    /**
     * Mirrors zoomIn, stepping toward minRate (1.0) and recomputing the centred crop.
     */
    public void zoomOut() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRate == minRate) {
                    return;
                }
                float nRate = mRate;
                nRate -= stepRate;
                if (nRate < minRate) {
                    nRate = minRate;
                }
                mRate = nRate;
                Rect mRect;
                mRect = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                try {
                    mRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect((int)
                            (mRect.width() - mRect.width() / mRate) / 2, (int) (mRect.height() - mRect.height() / mRate) / 2,
                            (int) (mRect.width() + mRect.width() / mRate) / 2, (int) (mRect.height() + mRect.height() / mRate) / 2));
                    //修改镜头的request
                    mCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback,
                            mBackgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                if (cameraCallback != null) {
                    // At minRate, onZoom(null) reports that no zoom is applied. Otherwise the rate
                    // is formatted with "#.00", for example 1.06 becomes "1.06x".
                    if (mRate == minRate) {
                        cameraCallback.onZoom(null);
                    } else {
                        String rateStr = new DecimalFormat("#.00").format(mRate);
                        LogUtil.i(TAG, "缩小 " + rateStr + "x");
                        cameraCallback.onZoom(rateStr + "x");
                    }

                }

            }
        });
    }

    /**
     * Maps a touch point from view coordinates to sensor active array coordinates and builds a
     * square AF/AE region of side 2*touchRadius around it. It then triggers a single AF scan whose
     * result is handled in STATE_WAITING_MANUAL_LOCK.
     */
    public void manualFocus(final float oX, final float oY, final int textureWidth, final int
            textureHeight, final int touchRadius) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without a configured session there is no builder or session to send requests to,
                // so the touch is ignored.
                if (!isConnected || mCaptureSession == null) {
                    return;
                }
                LogUtil.i(TAG, "手动聚焦.");
                //手动对焦区域
                float x = oX, y = oY;

                // 需要考虑当前缩放，将触摸区域映射到缩放后的图像尺寸上
                Rect cropRegion = mRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
                // Uses the crop set by zoom or session setup. The full active array is used only
                // when the builder has no crop.
                if (cropRegion == null) {
                    cropRegion = mCharacteristics.get(CameraCharacteristics
                            .SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                }
                //裁剪区域与预览视图的宽高比
                float expectRate = (float) cropRegion.width() / cropRegion.height();
                float viewRate = (float) textureWidth / textureHeight;
                // Ratios within 0.01 are treated as equal, so each axis is scaled independently
                // onto the crop.
                if (Math.abs(expectRate - viewRate) <= 0.01f) {
                    //比例一致，长宽等比例缩放
                    x *= ((float) cropRegion.width()) / textureWidth;
                    y *= ((float) cropRegion.height()) / textureHeight;
                } else if (Math.abs(expectRate - viewRate) > 0.01f && expectRate > viewRate) {
                    //以height为基准，预览时width被裁减
                    float rectH = cropRegion.height();
                    // The crop is wider than the view, so only a centred strip of width
                    // viewRate*height is visible. Example: 4000x3000 crop, 1080x1920 view, touch
                    // 540,960: rectW=1687.5, x=843.75+1156.25=2000, y=1500, which is the centre.
                    float rectW = viewRate * rectH;
                    x *= rectW / textureWidth;
                    y *= rectH / textureHeight;
                    //裁减区域左上角的点的x坐标
                    float distent = (cropRegion.width() - rectW) / 2;
                    x += distent;
                } else if (Math.abs(expectRate - viewRate) > 0.01f && expectRate < viewRate) {
                    // The crop is taller than the view, so only a centred band of height
                    // width/viewRate is visible. y is shifted down by the hidden top part.
                    float rectW = cropRegion.width();
                    float rectH = rectW / viewRate;
                    x *= rectW / textureWidth;
                    y *= rectH / textureHeight;
                    //裁减区域左上角的点的y坐标
                    float distent = (cropRegion.height() - rectH) / 2;
                    y += distent;
                }
                Rect maxRect = mCharacteristics.get(CameraCharacteristics
                        .SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                //缩放时将坐标映射回传感器的完整区域
                if (cropRegion.width() != maxRect.width()) {
                    // The crop is centred in the array, so adding half the size difference
                    // converts crop coordinates to array coordinates. Example: a 2000x1500 crop in
                    // 4000x3000 adds 1000 and 750.
                    float distenceX = ((float) maxRect.width() - cropRegion.width()) / 2;
                    float distenceY = ((float) maxRect.height() - cropRegion.height()) / 2;
                    x += distenceX;
                    y += distenceY;
                }
                int afLeft;
                int afRight;
                int afTop;
                int afBottom;
                // Near an edge the square is shifted, not shrunk, so it keeps width 2*touchRadius.
                // Example: radius 100, x 30 gives 0..200, and x 3950 in a 4000 array gives
                // 3800..4000.
                if ((x - touchRadius) < 0) {
                    afLeft = 0;
                    afRight = (int) (x + touchRadius + (touchRadius - x));
                } else if ((x + touchRadius) > maxRect.width()) {
                    afLeft = (int) (x - touchRadius - (x + touchRadius - maxRect.width()));
                    afRight = maxRect.width();
                } else {
                    afLeft = (int) (x - touchRadius);
                    afRight = (int) (x + touchRadius);
                }
                // The same edge shift as for x, using the array height.
                if ((y - touchRadius) < 0) {
                    afTop = 0;
                    afBottom = (int) (y + touchRadius + (touchRadius - y));
                } else if ((y + touchRadius) > maxRect.height()) {
                    afTop = (int) (y - touchRadius - (y + touchRadius - maxRect.height()));
                    afBottom = maxRect.height();
                } else {
                    afTop = (int) (y - touchRadius);
                    afBottom = (int) (y + touchRadius);
                }
                //手动对焦选区
                Rect afRect = new Rect(afLeft, afTop, afRight, afBottom);
                if (cameraCallback != null) {
                    cameraCallback.onTouchFocus(afRect);
                }
                // Maximum weight makes this region dominate both AF and AE metering. The region is
                // kept in rectangles for later still captures.
                MeteringRectangle meteringRectangle = new MeteringRectangle(afRect, MeteringRectangle.METERING_WEIGHT_MAX);
                rectangles = new MeteringRectangle[]{meteringRectangle};

                try {
                    //自动对焦模式
                    mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest
                            .CONTROL_AF_MODE_AUTO);
                    //开启ae
                    mRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest
                            .CONTROL_MODE_AUTO);
                    //ae计算对焦的区域，当前选区
                    mRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, rectangles);
                    //af对焦区域
                    mRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, rectangles);
                    // The repeating request carries the new regions with an IDLE trigger. The
                    // START trigger is sent only once, in the single capture below, so it does not
                    // repeat on every frame.
                    mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest
                            .CONTROL_AF_TRIGGER_IDLE);
                    //根据上面的配置构建一个请求，更新当前的对焦区域
                    mCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback,
                            mBackgroundHandler);
                    //真正开启对焦
                    //使用capture()函数不会再重复此次对焦请求
                    mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest
                            .CONTROL_AF_TRIGGER_START);
                    // The state is set before the trigger capture, so its AF results are handled
                    // by the manual lock branch.
                    mState = STATE_WAITING_MANUAL_LOCK;
                    mCaptureSession.capture(mRequestBuilder.build(), mCaptureCallback,
                            mBackgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called once a manual AF scan locks. It sets the state back first, sends one CANCEL trigger,
     * then restores continuous-picture AF with an IDLE trigger on the repeating request. The
     * touched regions stay in the builder.
     */
    private void afterManualFocus() {
        try {
            // Setting the state first keeps the results of the CANCEL capture out of the manual
            // lock branch.
            mState = STATE_PREVIEW;
            //复位，复位当前ae,af
            mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest
                    .CONTROL_AF_TRIGGER_CANCEL);
            //取消手动对焦更新
            mCaptureSession.capture(mRequestBuilder.build(), mCaptureCallback,
                    mBackgroundHandler);
            //还原预览时的af模式
            mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest
                    .CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            //空闲状态
            mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest
                    .CONTROL_AF_TRIGGER_IDLE);
            mCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback,
                    mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current rectangles (mResetRect when called from process) into both metering
     * regions and reissues the repeating request.
     */
    private void resetAFAEScene() {
        try {
            mRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, rectangles);
            mRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, rectangles);
            mCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback,
                    mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies mCameraConfig's flash setting to the repeating request. The builder is replaced by
     * each new session, so this must be called again after startPreview to keep a flash mode.
     */
    public void flashLight() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCaptureSession == null) {
                    return;
                }
                try {
                    // Values that match none of the four constants (the default 0, for example)
                    // leave the builder unchanged, but the request is still reissued.
                    int light = mCameraConfig.getFlashLight();
                    //手动开关闪光灯在预览时可用
                    if (light == FLASHLIGHT_ON) {
                        // ON_ALWAYS_FLASH lets AE fire the flash for every still capture.
                        LogUtil.i(TAG, "闪光灯打开");
                        mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                                .CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                        mRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest
                                .FLASH_MODE_SINGLE);
                    } else if (light == FLASHLIGHT_ALWAYS_ON) {
                        // Torch mode only takes effect while AE mode is ON or OFF, so AE is set to
                        // plain ON here.
                        LogUtil.i(TAG, "闪光灯常亮");
                        mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                                .CONTROL_AE_MODE_ON);
                        mRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest
                                .FLASH_MODE_TORCH);
                    } else if (light == FLASHLIGHT_AUTO) {
                        LogUtil.i(TAG, "闪光灯自动");
                        mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                                .CONTROL_AE_MODE_ON_AUTO_FLASH);
                        //switch闪光灯时协助关闭之前的常量模式
                        mRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest
                                .FLASH_MODE_SINGLE);
                    } else if (light == FLASHLIGHT_OFF) {
                        LogUtil.i(TAG, "闪光灯关闭");
                        mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                                .CONTROL_AE_MODE_ON);
                        mRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest
                                .FLASH_MODE_OFF);
                    }
                    // Runs on the background thread, like every other request change, so it cannot
                    // interleave with focus or zoom requests.
                    mCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback,
                            mBackgroundHandler);
                } catch (CameraAccessException e) {
                    LogUtil.i(TAG, "闪光灯请求失败.");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重置镜头参数
     */
    private void resetCamera() {
        // Only the zoom factor is reset; the per-facing ranges are set again when the next camera
        // opens.
        mRate = 1f;
    }

    /**
     * Closes the session but keeps the device open. It runs inline on the background thread from
     * the posted startPreview, startRecord, switchResolution and stopPreview work.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void closeSession() {
        if (isConnected && mCaptureSession != null) {
            try {
                if (isRepeating) {
                    //停止重复请求
                    mCaptureSession.stopRepeating();
                    // STATE_REST makes process ignore any result still in flight for the closing
                    // session.
                    mState = STATE_REST;
                    isRepeating = false;
                    LogUtil.i(TAG, "停止 camera 预览.");
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // isConnected is cleared even if stopRepeating threw, so the session is always closed
            // and dropped here.
            isConnected = false;
            mCaptureSession.close();
            mCaptureSession = null;
            LogUtil.i(TAG, "结束 camera 会话.");
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops the manager and the shared instance, so the next getInstance builds a new one. It
        // does not close the camera or stop the thread.
        LogUtil.i(TAG, "释放参数.");
        mCameraManager = null;
        cameraUtil = null;
    }

    /**
     * 关闭camera
     */
    public synchronized void closeCamera() {
        // synchronized only guards the post; the closing itself runs later on the background
        // thread, in order with the other posted work.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected && mCaptureSession != null) {
                    isConnected = false;
                    try {
                        if (isRepeating) {
                            isRepeating = false;
                            //停止重复请求
                            mCaptureSession.stopRepeating();
                            LogUtil.i(TAG, "停止 camera 预览.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCaptureSession.close();
                    mCaptureSession = null;
                    LogUtil.i(TAG, "结束 camera 会话.");
                }
                // isOpened guards the device close, so a second closeCamera does nothing.
                if (isOpened) {
                    isOpened = false;
                    if (mCameraDevice != null) {
                        mCameraDevice.close();
                        mCameraDevice = null;
                        LogUtil.i(TAG, "关闭 camera.");
                    }
                }
                // The reader is closed here so that a reopened camera gets a new one from
                // startPreview.
                if (mImageReader != null) {
                    mImageReader.close();
                    mImageReader = null;
                }
            }
        });
    }

    /**
     * Runs on the background thread from device and session error callbacks. It only clears the
     * flags and closes the device.
     */
    private void closeCameraOnError() {
        //关闭当前摄像头会话，关闭相机
        isOpened = false;
        isConnected = false;
        isRepeating = false;
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
            LogUtil.i(TAG, "关闭 camera.");
        }
    }

    /**
     * These getters read fields written on the background thread and may lag behind queued work.
     */
    public boolean isRepeating() {
        return isRepeating;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * 拍照
     */
    public void takePicture() {
        // In preview the picture is taken immediately without an AF lock. During a manual focus it
        // waits for the lock. In any other state the request is dropped.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_PREVIEW) {
                    captureStillPicture();
                } else if (mState == STATE_WAITING_MANUAL_LOCK) {
                    waitForTakePicture = true;
                }
            }
        });
    }

    /**
     * 对焦
     */
    private void lockFocus() {
        // Starts an AF scan and moves to STATE_WAITING_LOCK, where a lock leads to a capture or
        // the precapture sequence.
        try {
            if (mCaptureSession != null) {
                //触发启动AF扫描
                mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest
                        .CONTROL_AF_TRIGGER_START);
                // The state is set before the capture so the trigger's results are handled by the
                // lock branch.
                mState = STATE_WAITING_LOCK;
                LogUtil.i(TAG, "对焦.");
                //发送单次对焦请求
                mCaptureSession.capture(mRequestBuilder.build(),
                        mCaptureCallback, mBackgroundHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除对焦
     */
    private void unlockFocus() {
        // Sets both triggers back to IDLE in the builder, sends them once without a callback, then
        // restarts the repeating request.
        try {
            if (mCaptureSession != null) {
                mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest
                        .CONTROL_AF_TRIGGER_IDLE);
                mRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                LogUtil.i(TAG, "解除对焦.");
                mState = STATE_PREVIEW;
                // This capture has no callback, so its result does not go through the state
                // machine.
                mCaptureSession.capture(mRequestBuilder.build(), null, mBackgroundHandler);
                resumePreView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照
     */
    private void captureStillPicture() {
        // Builds a still-capture request that targets the image reader and copies the preview's AE
        // mode, AF mode, flash mode and current regions, so the shot matches the preview settings.
        // The JPEG bytes arrive through pictureImageAvailableListener.
        try {
            if (null == mCameraDevice) {
                return;
            }
            if (null == mCaptureSession) {
                return;
            }
            //拍照
            CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice
                    .TEMPLATE_STILL_CAPTURE);
            //将mImageReader的surface作为CaptureRequest.Builder的目标
            captureBuilder.addTarget(mImageReader.getSurface());

            //拍摄焦点
            captureBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, rectangles);
            captureBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, rectangles);
            // The modes are read from the preview builder, so a flash mode set by flashLight
            // applies to the still too.
            Integer aeMode = mRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
            Integer afMode = mRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
            Integer aeFlash = mRequestBuilder.get(CaptureRequest.FLASH_MODE);
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
            captureBuilder.set(CaptureRequest.FLASH_MODE, aeFlash);

            //停止预览状态
            isRepeating = false;
            // Setting STATE_PREVIEW ends any focus or precapture wait, and clearing isRepeating
            // makes the next preview result report onStartPreview again.
            mState = STATE_PREVIEW;
            //对焦动作执行完成后的拍照
            mCaptureSession.capture(captureBuilder.build(), new CameraCaptureSession
                    .CaptureCallback() {

                // This callback only logs; delivery and failure of the image are reported
                // elsewhere.
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request, @NonNull
                                                       TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    LogUtil.i(TAG, "拍照.");

                }
            }, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runPreCaptureSequence() {
        try {
            // The START trigger stays in the builder until unlockFocus sets it back to IDLE. The
            // state change makes process wait for AE to enter and then leave the precapture phase.
            LogUtil.i(TAG, "准备拍照");
            //如果自动曝光已经运行，则首先运行预拍序列
            mRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest
                    .CONTROL_AE_PRECAPTURE_TRIGGER_START);
            //告诉mCaptureCallback等待曝光预拍状态
            mState = STATE_WAITING_PRECAPTURE;
            //使用capture()函数不会再重复此次对焦请求
            mCaptureSession.capture(mRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the calling thread, not the background handler. The session stays open, so
     * resumePreView can restart it.
     */
    public void pausePreView() {
        try {
            if (mCaptureSession != null) {
                mCaptureSession.stopRepeating();
                isRepeating = false;
                LogUtil.i(TAG, "停止预览.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the repeating request from the current builder, so zoom, focus and flash settings
     * made before the pause are kept.
     */
    public void resumePreView() {
        try {
            if (mCaptureSession != null) {
                mCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback,
                        mBackgroundHandler);
                LogUtil.i(TAG, "恢复预览.");
                isRepeating = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startPreview and createCameraSession read this object directly, so it must be set, or
     * created through getCameraConfig, before a preview starts.
     */
    public void setCameraConfig(CameraConfig cameraConfig) {
        mCameraConfig = cameraConfig;
    }

    /**
     * Lazily creates an empty config. Its sizes are null until set, and startPreview needs both.
     */
    public CameraConfig getCameraConfig() {
        if (mCameraConfig == null) {
            mCameraConfig = new CameraConfig();
        }
        return mCameraConfig;
    }

    /**
     * The callback methods are called on the background thread.
     */
    public void setCameraCallback(CameraCallback cameraStateCallback) {
        this.cameraCallback = cameraStateCallback;
    }

    /**
     * Flash settings read by flashLight through CameraConfig.getFlashLight.
     */
    public static final int FLASHLIGHT_ON = 20;//打开
    public static final int FLASHLIGHT_ALWAYS_ON = 21;//常量模式
    public static final int FLASHLIGHT_AUTO = 22;//自动
    public static final int FLASHLIGHT_OFF = 23;//关闭

    /**
     * Plain holder filled by getCameraInfo. It is an inner class, so each instance keeps a
     * reference to the Camera2Util that made it.
     */
    public class CameraInfo {
        Size[] previewSizes;
        Size[] pictureSizes;
        boolean flashAvailable;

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

        public boolean isFlashAvailable() {
            return flashAvailable;
        }

        public void setFlashAvailable(boolean flashAvailable) {
            this.flashAvailable = flashAvailable;
        }
    }

    public static class CameraConfig {
        /**
         * Sizes chosen by the caller. startPreview uses previewSize for the texture buffer and
         * pictureSize for the JPEG reader.
         */
        private Size previewSize;
        private Size pictureSize;
        //是否还原镜头缩放
        private boolean resetZoom = true;

        //闪光灯配置
        private int flashLight;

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
     * Events reported by Camera2Util. Most calls come from the background thread, so
     * implementations that touch views need to switch threads.
     */
    public interface CameraCallback {
        void onCameraOpenResult(boolean opened);//打开camera回调

        void onConnectResult(boolean isConnect);//连接camera回调

        void onStartPreview();//开始预览

        void onTouchFocus(Rect rect);//点击触屏对焦

        void onTouchFocusResult();//触屏对焦完成

        /**
         * A null argument means the zoom is back at 1x; otherwise the rate is formatted like
         * "1.06x".
         */
        void onZoom(String rate);//设置镜头缩放

        void onCameraError();//相机发生错误（如断开连接）

        void onCapture();//拍摄

        /**
         * success false comes with null data when the device reports an error outside preview;
         * success true carries the JPEG bytes.
         */
        void onCaptureResult(boolean success, byte[] data);//拍摄成功
    }
}
