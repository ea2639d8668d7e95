/*
 * Robolectric tests that drive MainActivity through the touches and buttons a user would use, then
 * check the effect on the shadow camera and on the views. Button presses go through click(), which
 * idles the main looper so animations and camera work can finish. Gestures are built as
 * MotionEvents in preview coordinates, shifted into window coordinates and dispatched to the
 * activity. Each test starts from the fresh device set up by AppTest, most of them through
 * start().
 */
package com.dorvinix.projectorpartner;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvinix.projectorpartner.camera.CameraUtil;
import com.dorvinix.projectorpartner.config.CameraParameter;
import com.dorvinix.projectorpartner.config.Parameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 to 11: camera switch, flash, freeze, pinch zoom, tap to focus, toolbar swipe. MainMenu's
 * double-click guard reads System.currentTimeMillis: instrumenting its package gives it the device's
 * (Robolectric's) clock, so idle() between two taps of a button counts as time passing.
 */
public class CameraControlsTest extends AppTest {

    /**
     * Action for the second finger going down: pointer index 1 is shifted into the index bits of
     * the action, and MotionEvent reads it back with getActionIndex.
     */
    private static final int SECOND_POINTER_DOWN = ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_POINTER_UP = ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT);

    /** Job 6: switch to the front camera and back; flash only for the back camera. */
    @Test
    public void switchCameraOpensFrontWithItsOwnSettingsAndBackAgain() {
        start();
        CameraParameter back = Parameter.getPhotoParameter();
        // The back camera's resolution is changed before switching, so that switching back can be
        // shown to restore this same object and its 640x480 size.
        back.setPictureResolution(new Size(640, 480));

        view(R.id.btn_switch).performClick();
        idle(100);
        // 100 ms into the switch the shutter button is not clickable yet; after the remaining 2000
        // ms it is.
        assertFalse(view(R.id.btn_takePhoto).isClickable());
        idle(2000);

        assertEquals(Device.FRONT_CAMERA_ID, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(View.INVISIBLE, view(R.id.cover).getVisibility());
        // Parameter reports facing 0 for the front camera and 1 for the back one, and switches the
        // photo settings to the front camera's own object.
        assertEquals(0, Parameter.getCameraFacing());
        assertSame(Parameter.getFCPhotoParameter(), Parameter.getPhotoParameter());
        assertEquals(1280, cameraParameters().getPictureSize().width);
        assertEquals(720, cameraParameters().getPictureSize().height);
        assertEquals(1280, cameraParameters().getPreviewSize().width);
        assertEquals(View.INVISIBLE, view(R.id.btn_flash).getVisibility());
        assertTrue(view(R.id.btn_takePhoto).isClickable());
        // On the front camera a tap shows no aim and requests no autofocus.
        tap(400, 300);
        assertEquals(View.INVISIBLE, view(R.id.aim).getVisibility());
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());

        click(R.id.btn_switch);
        idle(1000);
        assertEquals(Device.BACK_CAMERA_ID, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(1, Parameter.getCameraFacing());
        assertSame(back, Parameter.getPhotoParameter());
        assertEquals(640, cameraParameters().getPictureSize().width);
        assertEquals(480, cameraParameters().getPreviewSize().height);
        assertEquals(View.VISIBLE, view(R.id.btn_flash).getVisibility());
    }

    /** Job 7: each choice of the flash bar reaches the camera and closes the bar. */
    @Test
    public void flashBarChoicesSetCameraFlashMode() {
        start();
        int[] buttons = {R.id.btn_flash_auto, R.id.btn_flash_on, R.id.btn_flash_always_on, R.id.btn_flash_off};
        String[] modes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF};
        // buttons[i] and modes[i] pair by index, so always-on maps to torch; the bar is reopened
        // each round because every choice closes it.
        for (int i = 0; i < buttons.length; i++) {
            click(R.id.btn_flash);
            assertEquals(View.VISIBLE, view(R.id.flash_bar).getVisibility());
            click(buttons[i]);
            assertEquals(modes[i], cameraParameters().getFlashMode());
            assertEquals(View.INVISIBLE, view(R.id.flash_bar).getVisibility());
        }
    }

    /** Job 8: freeze stops the preview, unfreeze resumes it. */
    @Test
    public void freezeStopsAndResumesPreview() {
        start();
        TextView freeze = view(R.id.btn_freeze);
        click(R.id.btn_freeze);
        assertFalse(shadowOf(camera()).isPreviewing());
        assertEquals(activity.getString(R.string.unfreeze), freeze.getText().toString());
        click(R.id.btn_freeze);
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(activity.getString(R.string.freeze), freeze.getText().toString());
    }

    /** Job 9: pinching out zooms in by a step of 3 with its zoom text, pinching in zooms back out. */
    @Test
    public void pinchZoomsInStepsWithZoomText() {
        launch();
        Device.answerPermissions(activity);
        idle(100);
        // Only 100 ms after the camera is allowed, short of the full second that start() waits, a
        // pinch leaves the zoom at 0.
        pinch(200, 1, 100);
        assertEquals(0, cameraParameters().getZoom());

        idle(1000);
        TextView zoomText = view(R.id.tv_zoom);
        // Fingers 200 px apart, widened by 60 px in one move, zoom in one step of 3, shown as
        // 1.3x.
        pinch(200, 1, 60);
        assertEquals(3, cameraParameters().getZoom());
        assertEquals(View.VISIBLE, zoomText.getVisibility());
        assertEquals("1.3x", zoomText.getText().toString());

        // Fingers 800 px apart, narrowed by 60 px, zoom out one step from 3 back to 0, and the
        // zoom text hides.
        pinch(800, 1, -60);
        assertEquals(0, cameraParameters().getZoom());
        assertEquals(View.INVISIBLE, zoomText.getVisibility());
    }

    /** Job 10: a tap shows the aim and focuses the camera on the tapped area; the aim then hides. */
    @Test
    public void tapFocusesOnTappedArea() {
        start();
        View texture = view(R.id.textureView);
        View aim = view(R.id.aim);
        // The tap point is in texture view coordinates near the lower right, so the expected focus
        // area ends at 1000 on the right and bottom, the edge of the camera's -1000..1000 range.
        float x = 1056, y = 795;
        String focusMode = cameraParameters().getFocusMode();
        tap(x, y);

        assertEquals(View.VISIBLE, aim.getVisibility());
        // The aim is placed in window coordinates, so the tapped point is shifted by the texture
        // view's location before the containment check.
        int[] at = location(texture);
        Rect aimRect = new Rect((int) aim.getX(), (int) aim.getY(), (int) aim.getX() + aim.getWidth(), (int) aim.getY() + aim.getHeight());
        assertTrue(aimRect.toString(), aimRect.contains((int) x + at[0], (int) y + at[1]));
        assertEquals(R.drawable.aim, shadowOf(aim.getBackground()).getCreatedFromResId());

        Camera.Parameters focusing = cameraParameters();
        List<Camera.Area> areas = focusing.getFocusAreas();
        assertEquals(1, areas.size());
        assertEquals(1000, areas.get(0).weight);
        assertEquals(new Rect(951, 957, 1000, 1000), areas.get(0).rect);
        assertNull(focusing.getMeteringAreas());
        // During the focus the mode is macro; the autofocus callback below restores the mode that
        // was read before the tap.
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, focusing.getFocusMode());

        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(focusMode, cameraParameters().getFocusMode());
        assertEquals(R.drawable.aim_end, shadowOf(aim.getBackground()).getCreatedFromResId());
        // The aim is still shown 900 ms after the focus result and is gone by 1100 ms.
        idle(900);
        assertEquals(View.VISIBLE, aim.getVisibility());
        idle(200);
        assertEquals(View.INVISIBLE, aim.getVisibility());
    }

    /** Job 11: dragging down on the background hides the toolbar, dragging up shows it. */
    @Test
    public void dragDownHidesToolbarAndDragUpShowsIt() {
        start();
        View toolbar = ((View) view(R.id.btn_switch).getParent()).findViewById(R.id.toolbar);
        assertTrue(toolbar.getHeight() > 0);
        // Dragging 100 px down on the background slides the toolbar down by its own height and
        // hides the switch button; the checks allow 0.5 px because translation is a float.
        drag(300, 200, 300);
        idle(300);
        assertEquals(toolbar.getHeight(), toolbar.getTranslationY(), 0.5f);
        assertEquals(View.INVISIBLE, view(R.id.btn_switch).getVisibility());

        drag(300, 500, 400);
        idle(300);
        assertEquals(0, toolbar.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, view(R.id.btn_switch).getVisibility());
    }

    private Camera camera() {
        return CameraUtil.getInstance().getCamera();
    }

    private int[] location(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** Dispatches one touch event to the activity; points are x,y pairs in texture view coordinates. */
    private void touch(int action, float... points) {
        // Even indices are x and odd indices are y, so i % 2 picks the matching offset: with the
        // texture at (0, 75), the point (10, 20) becomes (10, 95). The caller's array is changed
        // in place.
        int[] at = location(view(R.id.textureView));
        for (int i = 0; i < points.length; i++) {
            points[i] += at[i % 2];
        }
        MotionEvent event = Device.fingers(action, points);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
        // A short idle lets the work the tap posts to the main looper run before the test checks
        // its result.
        idle(10);
    }

    private void drag(float x, float fromY, float toY) {
        touch(ACTION_DOWN, x, fromY);
        touch(ACTION_MOVE, x, (fromY + toY) / 2);
        touch(ACTION_MOVE, x, toY);
        touch(ACTION_UP, x, toY);
        idle(10);
    }

    /** Two fingers, centred on the preview, from the given distance apart, moved by steps of step px. */
    private void pinch(float distance, int steps, float step) {
        View texture = view(R.id.textureView);
        // The centre is taken in the texture view's own coordinates; touch() adds the window
        // offset.
        float cx = texture.getWidth() / 2f, cy = texture.getHeight() / 2f;
        touch(ACTION_DOWN, cx - distance / 2, cy);
        touch(SECOND_POINTER_DOWN, cx - distance / 2, cy, cx + distance / 2, cy);
        for (int i = 0; i < steps; i++) {
            // The distance grows by step on each move: 200 with one step of 60 ends with the
            // fingers 260 px apart, at cx-130 and cx+130.
            distance += step;
            touch(ACTION_MOVE, cx - distance / 2, cy, cx + distance / 2, cy);
        }
        // The fingers lift in reverse order, second pointer first, so the last event is a
        // single-finger ACTION_UP.
        touch(SECOND_POINTER_UP, cx - distance / 2, cy, cx + distance / 2, cy);
        touch(ACTION_UP, cx - distance / 2, cy);
        idle(10);
    }
}
