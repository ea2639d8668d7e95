/*
 * Runs the camera screen. It builds the view through UIManager and connects four callback objects:
 * texture surface, camera, UI actions and orientation. When the surface arrives and the main menu
 * is showing, the camera is opened after a CAMERA permission check. cameraOpenSuccess then loads
 * or creates the camera settings, sizes the texture view for the current mode and starts preview.
 * cameraStartPreview hides the cover and re-enables input. Mode and camera switches first disable
 * input and show the cover, then apply new sizes once the cover animation ends. State is shared
 * through mSurface, the static Parameter settings (facing, mode, photo, record and common values)
 * and the singleton helpers; a permission request that was denied and then granted resumes its
 * action in onRequestPermissionsResult.
 */
package com.dorvinix.projectorpartner;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.dorvinix.projectorpartner.camera.CameraUtil;
import com.dorvinix.projectorpartner.config.CameraParameter;
import com.dorvinix.projectorpartner.config.CommonParameter;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.config.RecordParameter;
import com.dorvinix.projectorpartner.recorder.MediaRecordUtil;
import com.dorvinix.projectorpartner.ui.MyOrientationEventListener;
import com.dorvinix.projectorpartner.ui.UIManager;
import com.dorvinix.projectorpartner.util.FileExecutor;
import com.dorvinix.projectorpartner.util.LogUtil;
import com.dorvinix.projectorpartner.util.PermissionUtil;
import com.dorvinix.projectorpartner.util.PictureSaver;
import com.dorvinix.projectorpartner.util.ScreenUtil;
import com.dorvinix.projectorpartner.util.SoundUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds activity-scoped references to the singleton helpers. mSurface is the one field toggled by
 * the texture listener and read by the lifecycle, permission and menu paths.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
@TargetApi(Build.VERSION_CODES.M)
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Set to this activity in onCreate. Permission checks, warning dialogs and settings saves use
     * it as their Context.
     */
    private Context mContext;
    private UIManager uiManager;
    private MediaRecordUtil mediaRecordUtil;
    private CameraUtil cameraUtil;
    private SoundUtil soundUtil;
    /**
     * Non-null from onSurfaceTextureAvailable until onSurfaceTextureDestroyed. While it is set, a
     * newly available surface is ignored and onRestart may restart the camera directly.
     */
    private SurfaceTexture mSurface;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        ScreenUtil.calculateScreenSize(mContext);
        uiManager = new UIManager(mContext);
        uiManager.setCallback(uiCallback);
        View contentView = uiManager.createContentView();
        setContentView(contentView);
        uiManager.setTextureCallback(listener);
        // Background touch, buttons and touch focus stay off until the first preview starts;
        // setUIEnable(true) in this class is only called from cameraStartPreview.
        uiManager.setBackgroundTouchEnable(false);
        uiManager.setButtonClickable(false);
        uiManager.setTouchFocusEnable(false);
        mediaRecordUtil = MediaRecordUtil.getInstance();
        cameraUtil = CameraUtil.getInstance();
        cameraUtil.setCameraCallback(cameraCallback);
        // Common settings are loaded here, before getCommonParameter is read at the end of
        // onCreate for the screen-sleep flag.
        Parameter.loadCommon(mContext);
        //启动时，设置以后置摄像头模式启动
        Parameter.setCameraFacing(Parameter.BACK_CAMERA);
        // Because photo mode is set here, the first cameraOpenSuccess takes its photo branch.
        Parameter.setCameraMode(Parameter.PHOTO);
        soundUtil = SoundUtil.getInstance();
        soundUtil.init(mContext);
        // Enabled here and disabled in onDestroy; its callbacks lock the requested orientation and
        // record the reverse-landscape flag.
        orientationEventListener = new MyOrientationEventListener(mContext);
        orientationEventListener.setCallback(orientationChangedCallback);
        orientationEventListener.enable();
        //屏幕常亮功能
        CommonParameter comp = Parameter.getCommonParameter();
        // isScreenSleep false means the screen is kept on. screenSleep(boolean) in the UI callback
        // uses the same mapping and saves the flag.
        if (!comp.isScreenSleep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            LogUtil.i("keep on");
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Hides the status and navigation bars. It is called from onResume and again when a UI dialog
     * closes, so the bars are hidden after both.
     */
    public void hideSystemUI() {
        //隐藏状态栏和导航栏
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // This work only for android 4.4+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and newer, sticky immersive mode is added so the bars hide again after a
            // swipe shows them; older versions only get low-profile mode.
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i("MainActivity", "onRestart");
        if (uiManager.isMainMenuShow()) {
            if (mSurface != null) {
                cameraUtil.restartCamera();
            } else {
                LogUtil.i("MainActivity", "surface已销毁，等待surface重新创建.");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("MainActivity", "onResume");
        // Reapplied on every resume, so returning from another app or activity hides the bars
        // again.
        hideSystemUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("MainActivity", "onStart");

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("MainActivity", "onStop");
         /*
            Note:可能surface被销毁

         */
        uiManager.showCover(null);
        // Input stays disabled until cameraStartPreview re-enables it after the camera is
        // reopened.
        uiManager.setUIEnable(false);
        // Stopping here ends any running or paused recording when the activity leaves the
        // foreground. The camera is then closed, and onRestart or a new surface reopens it.
        if (mediaRecordUtil.getStatus() == MediaRecordUtil.Status.RECORDING || mediaRecordUtil.getStatus() == MediaRecordUtil.Status.PAUSE) {
            mediaRecordUtil.stopRecord();
            uiManager.stopRecord();
        }
        cameraUtil.closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("MainActivity", "onDestroy");
        // Unlike onStop, this path stops the recorder without calling uiManager.stopRecord.
        if (mediaRecordUtil.getStatus() == MediaRecordUtil.Status.RECORDING || mediaRecordUtil.getStatus() == MediaRecordUtil.Status.PAUSE) {
            mediaRecordUtil.stopRecord();
        }
        cameraUtil.closeCamera();
        uiManager.release();
        soundUtil.release();
        Parameter.release();
        orientationEventListener.disable();
        MyOrientationEventListener.release();
    }

    /*
      权限相关
     */
    private final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    /**
     * Request codes route onRequestPermissionsResult back to the action that asked: 1 opens the
     * camera, 2 takes a photo, 3 opens the folder and 4 starts recording.
     */
    private final int PERMISSION_REQUEST_CODE_PICTURE_EXTERNAL_STORAGE = 2;
    private final int PERMISSION_REQUEST_CODE_FOLDER_EXTERNAL_STORAGE = 3;
    private final int PERMISSION_REQUEST_CODE_AUDIO_AND_EXTERNAL_STORAGE = 4;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtil.RequestPermissionsCallback() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onPermissionResult(int requestCode, String[] grantPermissions, String[] deniedPermissions) {
                switch (requestCode) {
                    case PERMISSION_REQUEST_CODE_CAMERA:
                        // Repeats the opening sequence from onSurfaceTextureAvailable: set the
                        // saved surface, then open the camera matching the stored facing. mSurface
                        // was assigned before the camera permission was requested.
                        if (grantPermissions.length > 0) {  //用户授予权限
                            LogUtil.i("MainActivity", "摄像头权限申请成功.");
                            cameraUtil.setSurfaceTexture(mSurface);
                            if (Parameter.getCameraFacing() == Parameter.FRONT_CAMERA) {
                                cameraUtil.openCamera(CameraUtil.FRONT_CAMERA);
                            } else if (Parameter.getCameraFacing() == Parameter.BACK_CAMERA) {
                                cameraUtil.openCamera(CameraUtil.BACK_CAMERA);
                            }
                        } else if (deniedPermissions.length > 0) {   //用户取消授予权限
                            LogUtil.i("MainActivity", "摄像头权限申请被拒绝.");
                            // Pressing the warning dialog's button finishes the activity, so a
                            // denied camera permission ends the screen.
                            PermissionUtil.showPermissionWarnDialog(mContext, getString(R.string.warning_permission_camera), new PermissionUtil.DialogClickCallback() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            });
                        }
                        break;
                    case PERMISSION_REQUEST_CODE_PICTURE_EXTERNAL_STORAGE:
                            /*
                                用户拍照需要外部存储写入权限，而外部存储写入权限是危险权限，即时申请，即时调用。
                                没有该权限，则拍照失败，弹出对话框表示用户授权失败。用户授权成功，则会允许拍照并会重新回调到该函数。
                             */
                        if (grantPermissions.length > 0) {
                            // A preview paused by freeze is resumed before capture, the same as in
                            // takePhoto.
                            if (!cameraUtil.isCameraPreview()) {
                                cameraUtil.resumePreview();
                            }
                            cameraUtil.takePicture();
                        } else {
                            // On denial only a warning is shown, and no picture is taken.
                            PermissionUtil.showPermissionWarnDialog(mContext, getString(R.string.warning_permission_storage_take_photo));
                        }
                        break;
                    case PERMISSION_REQUEST_CODE_FOLDER_EXTERNAL_STORAGE:
                        if (grantPermissions.length > 0) {
                            // Showing the folder is deferred to here when onFolder returned false.
                            uiManager.showFolder();
                        } else {
                            PermissionUtil.showPermissionWarnDialog(mContext, getString(R.string.warning_permission_storage_folder));
                        }
                        break;
                    // Audio and storage are requested together. Any denial shows a warning for
                    // each denied permission and cancels recording. Only a full grant starts it; a
                    // cancelled request (nothing granted or denied) does nothing.
                    case PERMISSION_REQUEST_CODE_AUDIO_AND_EXTERNAL_STORAGE:
                        if (deniedPermissions.length > 0) {
                            for (String permission : deniedPermissions) {
                                if (Manifest.permission.RECORD_AUDIO.equals(permission)) { //禁止录音权限
                                    PermissionUtil.showPermissionWarnDialog(mContext, getString(R.string.warning_permission_audio));
                                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) { //禁止存储权限
                                    PermissionUtil.showPermissionWarnDialog(mContext, getString(R.string.warning_permission_storage_video_record));
                                }
                            }
                        } else if (grantPermissions.length > 0) {
                            // These are the same steps as the start branch of recordVideo, except
                            // that preview resumes before the texture view is resized rather than
                            // after.
                            if (!cameraUtil.isCameraPreview()) {
                                cameraUtil.resumePreview();
                            }
                            Size videoSize = RecordParameter.getSurfaceSize();
                            uiManager.setTextureViewSize(videoSize.getWidth(), videoSize.getHeight(), false);
                            RecordParameter rp = Parameter.getRecordParameter();
                            MediaRecordUtil.Config mrCg = mediaRecordUtil.getConfig();
                            mrCg.setOutputPath(rp.getOutputPath());
                            mrCg.setResolution(rp.getResolution());
                            mrCg.setBitRate(rp.getBitRate());
                            CommonParameter comp = Parameter.getCommonParameter();
                            mrCg.setMute(comp.isRecordMute());
                            mrCg.setReverseLandscape(comp.isReverseLandscape());
                            // The recorder gets the current camera and the config filled above,
                            // then init and startRecord run in that order. The UI switches to
                            // recording after that.
                            mediaRecordUtil.setCamera(cameraUtil.getCamera());
                            mediaRecordUtil.init();
                            mediaRecordUtil.startRecord();
                            uiManager.startRecord();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MyOrientationEventListener.mOrientation == MyOrientationEventListener.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (MyOrientationEventListener.mOrientation == MyOrientationEventListener.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * Created and enabled in onCreate; onDestroy disables it and calls the class's static release.
     */
    private MyOrientationEventListener orientationEventListener;
    /*
     *监听重力感应，设置UI布局
     */
    private MyOrientationEventListener.OrientationChangedCallback orientationChangedCallback = new MyOrientationEventListener.OrientationChangedCallback() {
        @Override
        public void onLandscape() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            uiManager.setTextureViewLandscape();
            CommonParameter comp = Parameter.getCommonParameter();
            comp.setReverseLandscape(false);
        }

        @Override
        public void onReverseLandscape() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            uiManager.setTextureViewReverseLandscape();
            CommonParameter comp = Parameter.getCommonParameter();
            // Reverse landscape stores true, which later flips recordings and saved pictures
            // through their reverse-landscape settings.
            comp.setReverseLandscape(true);
        }
    };

    /*
      UI相关
     */
    UIManager.UICallback uiCallback = new UIManager.UICallback() {
        @Override
        public void takePhoto() {
            if (PermissionUtil.checkAndRequestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_PICTURE_EXTERNAL_STORAGE)) {
                // If freeze has paused the preview, it is resumed before takePicture.
                if (!cameraUtil.isCameraPreview()) {
                    cameraUtil.resumePreview();
                }
                cameraUtil.takePicture();
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void photoPreview() {
            uiManager.setUIEnable(false);
            uiManager.setZoomText(null);
            uiManager.showCover(new UIManager.CoverAnimateEndCallback() {
                @Override
                public void onAnimateEnd() {
                    CameraParameter cp = Parameter.getPhotoParameter();
                    Size pictureSize = cp.getSurfaceSize();
                    uiManager.setTextureViewSize(pictureSize.getWidth(), pictureSize.getHeight(), cp.isMirror());
                    Parameter.setCameraMode(Parameter.PHOTO);
                    CameraUtil.CameraConfig cameraConfig = cameraUtil.getCameraConfig();
                    cameraConfig.setPreviewSize(cp.getPreviewResolution());
                    cameraConfig.setPictureSize(cp.getPictureResolution());
                    // Always-on flash carries over to the new mode. Any other flash mode (auto or
                    // on) is reset to off, and the flash button is set to match.
                    if (cameraConfig.getFlashLight() == CameraUtil.FLASHLIGHT_ALWAYS_ON) {
                        cameraConfig.setFlashLight(CameraUtil.FLASHLIGHT_ALWAYS_ON);
                        uiManager.setFlash(true);
                    } else {
                        cameraConfig.setFlashLight(CameraUtil.FLASHLIGHT_OFF);
                        uiManager.setFlash(false);
                    }
                    // Zoom is flagged for reset, so the new resolution starts unzoomed.
                    cameraConfig.setResetZoom(true);
                    cameraUtil.switchResolution();
                }
            });
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void recordPreview() {
            uiManager.setUIEnable(false);
            uiManager.setZoomText(null);
            uiManager.showCover(new UIManager.CoverAnimateEndCallback() {
                @Override
                public void onAnimateEnd() {
                    RecordParameter rp = Parameter.getRecordParameter();
                    Size recordSize = RecordParameter.getSurfaceSize();
                    uiManager.setTextureViewSize(recordSize.getWidth(), recordSize.getHeight(), false);
                    Parameter.setCameraMode(Parameter.RECORD);
                    CameraUtil.CameraConfig cameraConfig = cameraUtil.getCameraConfig();
                    cameraConfig.setPreviewSize(rp.getResolution());
                    if (cameraConfig.getFlashLight() == CameraUtil.FLASHLIGHT_ALWAYS_ON) {
                        cameraConfig.setFlashLight(CameraUtil.FLASHLIGHT_ALWAYS_ON);
                        uiManager.setFlash(true);
                    } else {
                        cameraConfig.setFlashLight(CameraUtil.FLASHLIGHT_OFF);
                        uiManager.setFlash(false);
                    }
                    cameraConfig.setResetZoom(true);
                    cameraUtil.switchResolution();
                }
            });
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void recordVideo() {
            MediaRecordUtil.Status recordStatus = mediaRecordUtil.getStatus();
            if (recordStatus == MediaRecordUtil.Status.NONE) {
                // If either permission is missing, request code 4 resumes the start in
                // onRequestPermissionsResult, and only when both are granted.
                if (PermissionUtil.checkAndRequestPermissions(mContext, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_AUDIO_AND_EXTERNAL_STORAGE)) {
                    Size videoSize = RecordParameter.getSurfaceSize();
                    uiManager.setTextureViewSize(videoSize.getWidth(), videoSize.getHeight(), false);
                    if (!cameraUtil.isCameraPreview()) {
                        cameraUtil.resumePreview();
                    }
                    RecordParameter rp = Parameter.getRecordParameter();
                    MediaRecordUtil.Config mrCg = mediaRecordUtil.getConfig();
                    mrCg.setOutputPath(rp.getOutputPath());
                    mrCg.setResolution(rp.getResolution());
                    mrCg.setBitRate(rp.getBitRate());
                    CommonParameter comp = Parameter.getCommonParameter();
                    mrCg.setMute(comp.isRecordMute());
                    mrCg.setReverseLandscape(comp.isReverseLandscape());
                    // The camera is handed to the recorder before init, and the UI switches only
                    // after startRecord.
                    mediaRecordUtil.setCamera(cameraUtil.getCamera());
                    mediaRecordUtil.init();
                    mediaRecordUtil.startRecord();
                    uiManager.startRecord();
                }
            } else if (recordStatus == MediaRecordUtil.Status.RECORDING || recordStatus == MediaRecordUtil.Status.PAUSE) {
                mediaRecordUtil.stopRecord();
                uiManager.stopRecord();
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public void pauseRecordVideo() {
            MediaRecordUtil.Status recordStatus = mediaRecordUtil.getStatus();
            if (recordStatus == MediaRecordUtil.Status.RECORDING) {
                mediaRecordUtil.pauseRecord();
                uiManager.pauseRecord();
            } else if (recordStatus == MediaRecordUtil.Status.PAUSE) {
                mediaRecordUtil.resumeRecord();
                uiManager.resumeRecord();
            }
        }

        @Override
        public void onDialogDismiss() {
            hideSystemUI();
            //隐藏系统栏
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onSwitchCamera() {
            uiManager.setZoomText(null);
            uiManager.setUIEnable(false);
            uiManager.showCover(new UIManager.CoverAnimateEndCallback() {
                @Override
                public void onAnimateEnd() {
                    //交换前后置模式
                    if (Parameter.getCameraFacing() == Parameter.FRONT_CAMERA) {
                        Parameter.setCameraFacing(Parameter.BACK_CAMERA);
                    } else if (Parameter.getCameraFacing() == Parameter.BACK_CAMERA) {
                        Parameter.setCameraFacing(Parameter.FRONT_CAMERA);
                    }
                    cameraUtil.switchCamera();
                }
            });
        }

        @Override
        public void onMainMenuShow() {
            CameraUtil.CameraConfig cameraConfig = cameraUtil.getCameraConfig();
            if (Parameter.getCameraMode() == Parameter.PHOTO) {
                CameraParameter cp = Parameter.getPhotoParameter();
                cameraConfig.setPreviewSize(cp.getPreviewResolution());
                cameraConfig.setPictureSize(cp.getPictureResolution());
                Size pictureSize = cp.getSurfaceSize();
                uiManager.setTextureViewSize(pictureSize.getWidth(), pictureSize.getHeight(), cp.isMirror());
            } else if (Parameter.getCameraMode() == Parameter.RECORD) {
                RecordParameter rp = Parameter.getRecordParameter();
                cameraConfig.setPreviewSize(rp.getResolution());
                Size recordSize = RecordParameter.getSurfaceSize();
                uiManager.setTextureViewSize(recordSize.getWidth(), recordSize.getHeight(), false);
            }
            if (cameraUtil.isCameraOpened()) {
                /*
                 * 摄像头已开启并只是暂停预览。
                 * 需处理：camera.startPreview()
                 * */
                cameraUtil.restartPreview();
            } else {
                /*
                 * 摄像头未开启并只是暂停预览。
                 * 需处理：openCamera()
                 * */
                cameraUtil.setSurfaceTexture(mSurface);
                cameraUtil.restartCamera();
            }
        }

        @Override
        public void onHideMainMenu() {
            cameraUtil.stopPreview();
            uiManager.showCover(null);
            uiManager.setButtonClickable(false);
            uiManager.setTouchFocusEnable(false);
            uiManager.setBackgroundTouchEnable(false);
        }

        @Override
        public boolean onFolder() {
            return PermissionUtil.checkAndRequestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_FOLDER_EXTERNAL_STORAGE);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onBCPhotoResolutionItemClick(int position) {
            CameraParameter cp = Parameter.getPhotoParameter();
            Size res = cp.getPictureResolutionList().get(position);
            cp.setPictureResolution(res);
            Parameter.saveBackCamera(mContext);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onBCRecordResolutionItemClick(int position) {
            // position indexes the current record parameter's resolution list, and the back-camera
            // settings are then saved.
            RecordParameter rp = Parameter.getRecordParameter();
            Size res = rp.getResolutionList().get(position);
            rp.setResolution(res);
            Parameter.saveBackCamera(mContext);
        }

        @Override
        public void onFCPhotoResolutionItemClick(int position) {
            // Same as the back-camera handler, but it persists with saveFrontCamera.
            CameraParameter cp = Parameter.getPhotoParameter();
            Size res = cp.getPictureResolutionList().get(position);
            cp.setPictureResolution(res);
            Parameter.saveFrontCamera(mContext);
        }

        @Override
        public void onFCRecordResolutionItemClick(int position) {
            // Same as the back-camera record handler, but it persists with saveFrontCamera.
            RecordParameter rp = Parameter.getRecordParameter();
            Size res = rp.getResolutionList().get(position);
            rp.setResolution(res);
            Parameter.saveFrontCamera(mContext);
        }

        @Override
        public void onFCQualityItemClick(int position) {
            // The list position is stored as the quality value as is, then saved with the
            // front-camera settings.
            RecordParameter rp = Parameter.getRecordParameter();
            rp.setQuality(position);
            Parameter.saveFrontCamera(mContext);
        }

        @Override
        public void onBCQualityItemClick(int position) {
            // The list position is stored as the quality value as is, then saved with the
            // back-camera settings.
            RecordParameter rp = Parameter.getRecordParameter();
            rp.setQuality(position);
            Parameter.saveBackCamera(mContext);
        }

        @Override
        public void recordMirror(boolean isOn) {
        }

        @Override
        public void mute(boolean isOn) {
            CommonParameter comp = Parameter.getCommonParameter();
            comp.setPictureMute(isOn);
            Parameter.saveCommon(mContext);
        }

        @Override
        public void screenSleep(boolean isOn) {
            if (!isOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            CommonParameter comp = Parameter.getCommonParameter();
            comp.setScreenSleep(isOn);
            Parameter.saveCommon(mContext);
        }

        @Override
        public void freeze(boolean isOn) {
            if (isOn) {
                cameraUtil.pausePreview();
            } else {
                cameraUtil.resumePreview();
            }
        }

        @Override
        public void record_mute(boolean isOn) {
            CommonParameter comp = Parameter.getCommonParameter();
            comp.setRecordMute(isOn);
            Parameter.saveCommon(mContext);
        }

        @Override
        public void onClickPhoto(File photo, ArrayList<File> photos, int index) {
            // Opens the chosen file through FileExecutor.
            FileExecutor.executeFile(mContext, photo);
        }

        @Override
        public void onClickVideo(File video) {
            FileExecutor.executeFile(mContext, video);
        }

        @Override
        public void onPointDown(float x, float y, int width, int height) {
            // The focus area radius comes from the aim_width dimension in pixels. The touch point
            // and the view's width and height let manualFocus map the tap onto the preview.
            int focusRadius = (int) getResources().getDimension(R.dimen.aim_width);
            cameraUtil.manualFocus(x, y, width, height, focusRadius);
        }

        @Override
        public void zoomIn() {
            cameraUtil.zoomIn();
        }

        @Override
        public void zoomOut() {
            cameraUtil.zoomOut();
        }

        @Override
        public void flashAuto() {
            // Each flash handler stores its mode in the camera config first, then flashLight()
            // applies it. photoPreview and recordPreview later keep only the always-on mode.
            cameraUtil.getCameraConfig().setFlashLight(CameraUtil.FLASHLIGHT_AUTO);
            cameraUtil.flashLight();
        }

        @Override
        public void flashOn() {
            cameraUtil.getCameraConfig().setFlashLight(CameraUtil.FLASHLIGHT_ON);
            cameraUtil.flashLight();
        }

        @Override
        public void flashAlwaysOn() {
            cameraUtil.getCameraConfig().setFlashLight(CameraUtil.FLASHLIGHT_ALWAYS_ON);
            cameraUtil.flashLight();
        }

        @Override
        public void flashOff() {
            cameraUtil.getCameraConfig().setFlashLight(CameraUtil.FLASHLIGHT_OFF);
            cameraUtil.flashLight();
        }

        @Override
        public void pictureMirror(boolean isOn) {
            if (Parameter.getCameraFacing() == Parameter.FRONT_CAMERA) {
                CameraParameter cp = Parameter.getFCPhotoParameter();
                cp.setMirror(isOn);
                Parameter.saveFrontCamera(mContext);
            } else if (Parameter.getCameraFacing() == Parameter.BACK_CAMERA) {
                CameraParameter cp = Parameter.getBCPhotoParameter();
                cp.setMirror(isOn);
                Parameter.saveBackCamera(mContext);
            }
        }
    };

    /**
     * 监听窗口创建事件。
     */
    TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            /*
                Note:可能surface被销毁，重新打开相机。
            */
            LogUtil.i("MainActivity", "surface创建.");
            if (mSurface == null) {
                mSurface = surface;
                if (uiManager.isMainMenuShow()) {
                    //权限
                    if (PermissionUtil.checkAndRequestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA)) {
                        cameraUtil.setSurfaceTexture(mSurface);
                        if (Parameter.getCameraFacing() == Parameter.BACK_CAMERA) {
                            cameraUtil.openCamera(CameraUtil.BACK_CAMERA);
                        } else if (Parameter.getCameraFacing() == Parameter.FRONT_CAMERA) {
                            cameraUtil.openCamera(CameraUtil.FRONT_CAMERA);
                        }
                    } else {
                        LogUtil.i("MainActivity", "缺少摄像头权限.");
                    }
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {


        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtil.i("MainActivity", "surface销毁.");
            // Returning true lets the TextureView release the SurfaceTexture; a new one comes
            // through onSurfaceTextureAvailable. Clearing mSurface here is what onRestart checks
            // before restarting the camera.
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    /**
     * Receives camera events. Capture, zoom and focus results go through runOnUiThread before
     * touching uiManager.
     */
    private CameraUtil.CameraCallback cameraCallback = new CameraUtil.CameraCallback() {
        @Override
        public void cameraOpenSuccess() {
            // 首次启动唯一一次初始化摄像头
            if (!Parameter.isCameraConfigReady()) {
                // If loadCamera returns false, initCamera builds the settings from
                // cameraUtil.getCameraInfo().
                if (!Parameter.loadCamera(mContext)) { //读取配置
                    Parameter.initCamera(mContext, cameraUtil.getCameraInfo());
                }
            }
            //设置预览参数
            CameraUtil.CameraConfig cameraConfig = cameraUtil.getCameraConfig();
            CameraParameter cp = Parameter.getPhotoParameter();
            Size pictureResolution = cp.getPictureResolution();
            Size surfaceSize = null;
            Size previewSize = null;
                /*
                 * 打开相机后立即设置预览尺寸。
                 * 对应：重新开启摄像头。
                 * */
            if (Parameter.getCameraMode() == Parameter.PHOTO) {
                LogUtil.i("MainActivity", "拍照预览.");
                surfaceSize = Parameter.getPhotoParameter().getSurfaceSize();
                previewSize = Parameter.getPhotoParameter().getPreviewResolution();
                cameraConfig.setPictureSize(pictureResolution);
            } else if (Parameter.getCameraMode() == Parameter.RECORD) {
                LogUtil.i("MainActivity", "录像预览.");
                surfaceSize = RecordParameter.getSurfaceSize();
                previewSize = Parameter.getRecordParameter().getResolution();
            }
            // The mirror flag comes from the photo parameter even in record mode. In photo mode,
            // for example, the surface and preview sizes both come from getPhotoParameter.
            uiManager.setTextureViewSize(surfaceSize.getWidth(), surfaceSize.getHeight(), cp.isMirror());
            cameraConfig.setPreviewSize(previewSize);
            cameraConfig.setPictureSize(pictureResolution);
            // Once preview starts, cameraStartPreview hides the cover and turns input back on.
            cameraUtil.startPreview(); //开启预览
        }

        @Override
        public void cameraOpenFail() {

        }

        @Override
        public void cameraNotFound() {

        }

        @Override
        public void cameraStartPreview() {
            uiManager.hideCover();
            new Handler().postDelayed(new Runnable() { //延时启动UI
                @Override
                public void run() {
                    uiManager.setUIEnable(true);
                    if (Parameter.getCameraFacing() == Parameter.FRONT_CAMERA) {
                        uiManager.setTouchFocusEnable(false);
                    }
                }
            }, 500);
        }

        @Override
        public void onCapture() {

        }

        @Override
        public void onCaptureResult(boolean isSuccess, byte[] data) {
            if (isSuccess) {
                CameraParameter cp = Parameter.getPhotoParameter();
                CommonParameter comp = Parameter.getCommonParameter();
                if (!comp.isPictureMute()) {
                    soundUtil.playCameraClickSound();
                }
                // The image is saved with the mirror and reverse-landscape flags as they are when
                // this callback runs.
                PictureSaver.excuteImageSaveTask(mContext, data, cp.isMirror(), comp.isReverseLandscape());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiManager.captureAnimate();
                    uiManager.onCaptureResult();
                }
            });
        }

        @Override
        public void onZoom(final String zoom) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiManager.setZoomText(zoom);
                }
            });
        }

        @Override
        public void onTouchFocus(Rect focusArea) {
        }

        @Override
        public void onTouchFocusResult() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiManager.setTouchFocus();
                }
            });
        }
    };
}
