package com.dorvinix.projectorpartner;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.dorvinix.projectorpartner.camera.CameraUtil;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera rules under jobs 2, 4, 9 and 10: zoom steps and text, the focus area, a picture waiting for focus, the lock while recording. */
public class CameraUtilRulesTest extends AppTest {

    private final List<String> calls = new ArrayList<>();
    private CameraUtil cameraUtil;
    private Camera camera;

    @Before
    public void openBackCamera() {
        cameraUtil = CameraUtil.getInstance();
        cameraUtil.setCameraCallback((CameraUtil.CameraCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CameraUtil.CameraCallback.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("onZoom") || name.equals("onCaptureResult")) {
                        name += ":" + args[0];
                    }
                    if (!name.startsWith("camera")) {
                        calls.add(name);
                    }
                    return null;
                }));
        cameraUtil.setSurfaceTexture(new SurfaceTexture(0));
        cameraUtil.openCamera(CameraUtil.BACK_CAMERA);
        camera = cameraUtil.getCamera();
    }

    private void setZoom(int zoom) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    private int zoom() {
        return camera.getParameters().getZoom();
    }

    private Rect focusArea() {
        List<Camera.Area> areas = camera.getParameters().getFocusAreas();
        return areas == null ? null : areas.get(0).rect;
    }

    /** Job 9: steps of 3 capped at max zoom, text from the zoom ratios, null text back at 0, no zoom below 0. */
    @Test
    public void zoomStepsAndText() {
        cameraUtil.zoomIn();
        assertEquals(3, zoom());
        setZoom(28);
        cameraUtil.zoomIn();
        assertEquals(30, zoom());
        cameraUtil.zoomIn();
        assertEquals(30, zoom());
        cameraUtil.zoomOut();
        assertEquals(27, zoom());
        setZoom(3);
        cameraUtil.zoomOut();
        assertEquals(0, zoom());
        cameraUtil.zoomOut();
        assertEquals(0, zoom());
        assertEquals(Arrays.asList("onZoom:1.3x", "onZoom:4.0x", "onZoom:4.0x", "onZoom:3.7x", "onZoom:null"), calls);
    }

    /** Job 10: the tap maps to -1000..1000, clamped at the edges, in macro mode until focused; a camera without focus areas gets none. */
    @Test
    public void tapAreaMappingAndClamping() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.setParameters(parameters);
        cameraUtil.manualFocus(640, 400, 1280, 800, 200);
        assertEquals(new Rect(-100, -100, 100, 100), focusArea());
        assertEquals(1000, camera.getParameters().getFocusAreas().get(0).weight);
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, camera.getParameters().getFocusMode());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
        assertEquals(Collections.singletonList("onTouchFocusResult"), calls);

        cameraUtil.manualFocus(1280, 800, 1280, 800, 200);
        assertEquals(new Rect(900, 900, 1000, 1000), focusArea());
        cameraUtil.manualFocus(0, 0, 1280, 800, 200);
        assertEquals(new Rect(-1000, -1000, -800, -800), focusArea());

        cameraUtil.switchCamera();
        camera = cameraUtil.getCamera();
        cameraUtil.manualFocus(640, 400, 1280, 800, 200);
        assertNull(focusArea());
    }

    /** Job 10: a second tap before the first focus ends still restores the mode from before the first. */
    @Test
    public void secondTapWhileFocusingRestoresTheFormerMode() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.setParameters(parameters);
        cameraUtil.manualFocus(640, 400, 1280, 800, 200);
        cameraUtil.manualFocus(100, 100, 1280, 800, 200);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
    }

    /** Job 2 with job 10: a picture asked for while focusing is taken once the focus succeeds. */
    @Test
    public void pictureWaitsForPendingFocus() {
        cameraUtil.manualFocus(640, 400, 1280, 800, 200);
        cameraUtil.takePicture();
        idle(100);
        assertEquals(Collections.emptyList(), calls);

        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle(100);
        assertEquals(Arrays.asList("onTouchFocusResult", "onCapture", "onCaptureResult:true"), calls);

        calls.clear();
        cameraUtil.takePicture();
        idle(100);
        assertEquals(Arrays.asList("onCapture", "onCaptureResult:true"), calls);
    }

    /** Job 2 with job 10: once a focus has failed, the next picture is taken (the shutter is not held until a later focus succeeds). */
    @Test
    public void failedFocusDoesNotHoldTheShutter() {
        cameraUtil.manualFocus(640, 400, 1280, 800, 200);
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        cameraUtil.takePicture();
        idle(100);
        assertEquals(Arrays.asList("onCapture", "onCaptureResult:true"), calls);
    }

    /** Job 2 with jobs 6 and 10: a focus cut short by closing the camera does not hold the next picture. */
    @Test
    public void focusEndedByClosingDoesNotHoldTheShutter() {
        cameraUtil.manualFocus(640, 400, 1280, 800, 200);
        cameraUtil.closeCamera();
        cameraUtil.restartCamera();
        cameraUtil.takePicture();
        idle(100);
        assertEquals(Arrays.asList("onCapture", "onCaptureResult:true"), calls);
    }

    /** Job 4: the camera is unlocked for the recorder while recording and locked again after it. */
    @Test
    public void recordingUnlocksTheCameraAndStoppingLocksIt() {
        cameraUtil.startRecord();
        assertFalse(shadowOf(camera).isLocked());
        cameraUtil.stopRecord();
        assertTrue(shadowOf(camera).isLocked());
    }
}
