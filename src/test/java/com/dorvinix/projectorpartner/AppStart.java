package com.dorvinix.projectorpartner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.dorvinix.projectorpartner.camera.CameraUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone does (README: the start command): the launcher starts the
 * activity of the launcher intent on the stand-in device (Device), the display hands over the
 * preview surface and the user allows the camera; then it prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.setUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Device.showSurface(activity);
        Device.answerPermissions(activity);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Camera camera = CameraUtil.getInstance().getCamera();
        Camera.Size preview = camera.getParameters().getPreviewSize();
        TextureView textureView = activity.findViewById(R.id.textureView);
        System.out.println("Started " + activity.getClass().getSimpleName());
        System.out.println("Camera " + ShadowCamera.getLastOpenedCameraId() + " opened (back: "
                + (CameraUtil.getInstance().getCameraFacing() == CameraUtil.BACK_CAMERA) + "), previewing: "
                + shadowOf(camera).isPreviewing());
        System.out.println("Preview " + preview.width + "x" + preview.height + ", texture "
                + textureView.getLayoutParams().width + "x" + textureView.getLayoutParams().height);
        System.out.println("Cover hidden: " + (activity.findViewById(R.id.cover).getVisibility() != View.VISIBLE)
                + ", buttons enabled: " + activity.findViewById(R.id.btn_takePhoto).isClickable());
    }
}
