package com.dorvinix.projectorpartner;

import android.Manifest;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorvinix.projectorpartner.camera.CameraUtil;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.recorder.MediaRecordUtil;
import com.dorvinix.projectorpartner.ui.MyOrientationEventListener;
import com.dorvinix.projectorpartner.util.MediaScanner;
import com.dorvinix.projectorpartner.util.SoundUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: each test starts from a fresh device and fresh app
 * singletons, and starts MainActivity as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshDevice() {
        ReflectionHelpers.setStaticField(CameraUtil.class, "cameraUtil", null);
        ReflectionHelpers.setStaticField(MediaRecordUtil.class, "mediaRecordUtil", null);
        ReflectionHelpers.setStaticField(MediaScanner.class, "scanner", null);
        ReflectionHelpers.setStaticField(SoundUtil.class, "soundUtil", null);
        MyOrientationEventListener.mOrientation = 0;
        Parameter.release();
        Parameter.DEFAULT_PHOTO_OUTPUT_PATH = Environment.getExternalStorageDirectory() + "/DCIM/projector/photo";
        Parameter.DEFAULT_RECORD_OUTPUT_PATH = Environment.getExternalStorageDirectory() + "/DCIM/projector/video";
        Device.setUp();
    }

    /** Creates MainActivity; the display hands over its surface; the camera is asked for. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Device.showSurface(activity);
        return activity;
    }

    /** Starts the app with the camera allowed, and waits until its buttons are enabled. */
    protected MainActivity start() {
        launch();
        Device.answerPermissions(activity);
        idle(1000);
        return activity;
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            looper.idle();
            looper.poll(50);
        }
        looper.idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Taps a view and lets the app finish what it starts (animations, the cover, the preview). */
    protected void click(int id) {
        view(id).performClick();
        idle(1500);
    }

    /** The menu now on screen: the one child of the activity's root at rest in view. */
    protected View shown() {
        ViewGroup root = (ViewGroup) view(R.id.textureView).getParent();
        for (int i = 2; i < root.getChildCount(); i++) {
            View menu = root.getChildAt(i);
            if (menu.getVisibility() == View.VISIBLE && menu.getTranslationX() == 0 && menu.getAlpha() == 1) {
                return menu;
            }
        }
        throw new AssertionError("no menu on screen");
    }

    protected <T extends View> T in(int id) {
        return shown().findViewById(id);
    }

    /** Taps a view of the menu on screen and lets the app finish what it starts. */
    protected void tap(int id) {
        in(id).performClick();
        idle(1500);
    }

    protected Camera.Parameters cameraParameters() {
        return CameraUtil.getInstance().getCamera().getParameters();
    }

    protected void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    protected static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    protected File photoFolder() {
        return new File(Parameter.DEFAULT_PHOTO_OUTPUT_PATH);
    }
}
