/*
 * Checks app start against Robolectric's camera. Before permissions are answered the cover hides
 * the preview and capture is off; afterwards the back camera previews, fitted to the screen. A
 * device turned before layout still gets its preview laid out and turned, and a refused camera
 * permission ends in a warning whose button finishes the activity.
 */
package com.dorvinix.projectorpartner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.view.View;

import com.dorvinix.projectorpartner.camera.CameraUtil;
import com.dorvinix.projectorpartner.ui.widget.CameraTextureView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: start and preview, and the camera refused. */
public class StartTest extends AppTest {

    @Test
    public void startOpensBackCameraAndPreviewsFittedToScreen() {
        launch();
        // Until permissions are answered the take-photo button ignores clicks and the cover stays
        // shown.
        assertFalse(view(R.id.btn_takePhoto).isClickable());
        assertEquals(View.VISIBLE, view(R.id.cover).getVisibility());

        Device.answerPermissions(activity);
        idle(1000);

        assertEquals(Device.BACK_CAMERA_ID, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraUtil.getInstance().getCamera()).isPreviewing());
        // The largest 4:3 preview within the 1280x800 screen for the 1600x1200 picture.
        assertEquals(960, cameraParameters().getPreviewSize().width);
        assertEquals(720, cameraParameters().getPreviewSize().height);
        assertEquals(1600, cameraParameters().getPictureSize().width);
        // The view fills the 800 px screen height and keeps 4:3, so its width is 800 * 4 / 3 =
        // 1066.67, cut to 1066.
        assertEquals(1066, view(R.id.textureView).getLayoutParams().width);
        assertEquals(800, view(R.id.textureView).getLayoutParams().height);
        assertEquals(View.INVISIBLE, view(R.id.cover).getVisibility());
        assertTrue(view(R.id.btn_takePhoto).isClickable());
        assertTrue(view(R.id.btn_record).isClickable());
    }

    /** Jobs 1 and 12: a device already turned while the screen is made still lays the preview out, turned once the camera opens. */
    @Test
    public void turnedBeforeLayoutStillLaysOutPreview() {
        // Only create runs here, so the turn happens before start and resume lay the screen out.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        Device.turn(90);
        controller.start().resume().visible();
        CameraTextureView texture = view(R.id.textureView);
        assertTrue(texture.getWidth() > 0 && texture.getHeight() > 0);

        Device.showSurface(activity);
        Device.answerPermissions(activity);
        idle(1000);
        float[] turn = new float[9];
        texture.getTransform(null).getValues(turn);
        // An x scale of -1 shows a turn was applied once the camera opened, while the width stays
        // the unturned 1066.
        assertEquals(-1, turn[Matrix.MSCALE_X], 0.001);
        assertEquals(1066, texture.getWidth());
    }

    @Test
    public void refusedCameraShowsWarningWhoseButtonClosesTheApp() {
        launch();
        // With CAMERA passed, the test expects the warning and a camera that stays closed.
        Device.answerPermissions(activity, Manifest.permission.CAMERA);
        idle(100);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.warning_permission_camera), shadowOf(dialog).getMessage().toString());
        assertFalse(CameraUtil.getInstance().isCameraOpened());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
