/*
 * Stand-in for the phone the app runs on (not part of the app): under Robolectric it plays the
 * device's part and no more. A back and a front camera (CameraShadow: their parameters, a JPEG from
 * takePicture), the media recorder (RecorderShadow), an accelerometer, the system's media
 * provider that scans saved files, the display handing the TextureView its SurfaceTexture, and a
 * user answering permission requests and touching the screen.
 */
package com.dorvinix.projectorpartner;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.TextureView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    public static final int BACK_CAMERA_ID = 0;
    public static final int FRONT_CAMERA_ID = 1;

    /** Paths the media provider was asked to scan. */
    public static final List<String> scannedPaths = Collections.synchronizedList(new ArrayList<String>());

    /** Turns the device on: cameras, sensor and media provider. */
    public static void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(BACK_CAMERA_ID, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(FRONT_CAMERA_ID, front);
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        scannedPaths.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** The display makes the TextureView's surface, as it does once the view is shown. */
    public static SurfaceTexture showSurface(Activity activity) {
        TextureView textureView = activity.findViewById(R.id.textureView);
        SurfaceTexture surface = new SurfaceTexture(0);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, textureView.getWidth(), textureView.getHeight());
        return surface;
    }

    /** The user answers the last permission request: everything allowed except the refused ones. */
    public static void answerPermissions(Activity activity, String... refused) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (Arrays.asList(refused).contains(permissions[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        // The system ends the request before it reports, so the next request is not refused.
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
    }

    /** The user's fingers on the screen at these points (x, y pairs, first finger first). */
    public static MotionEvent fingers(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The user turns the device so that the sensor reports this orientation (90 or 270). */
    public static void turn(int orientation) {
        float x = orientation == 90 ? -SensorManager.GRAVITY_EARTH : SensorManager.GRAVITY_EARTH;
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[]{x, 0, 0}).build();
        shadowOf(sensorManager()).sendSensorEventToListeners(event);
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The picture the camera sees: red on the left, blue on the right, with a green top left
     * quarter, so a mirrored or turned copy can be told from it.
     */
    public static Bitmap scene(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean left = x < width / 2;
                pixels[y * width + x] = left && y < height / 2 ? Color.GREEN : left ? Color.RED : Color.BLUE;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** A camera of this device, in place of Robolectric's camera with its fixed parameters. */
    @Implements(Camera.class)
    public static class CameraShadow extends ShadowCamera {

        private static final String BACK = "preview-size-values=1920x1080,1280x720,960x720,640x480;"
                + "picture-size-values=1600x1200,1280x720,640x480;"
                + "flash-mode-values=off,auto,on,torch;flash-mode=off;"
                + "max-num-focus-areas=1;max-num-metering-areas=0;";
        private static final String FRONT = "preview-size-values=1280x720,640x480;"
                + "picture-size-values=1280x720,640x480;"
                + "max-num-focus-areas=0;max-num-metering-areas=0;";
        private static final String COMMON = "preview-size=640x480;picture-size=640x480;"
                + "preview-format=yuv420sp;picture-format=jpeg;"
                + "focus-mode-values=auto,macro,continuous-video;focus-mode=auto;"
                + "zoom-supported=true;max-zoom=30;zoom=0;zoom-ratios=" + zoomRatios(30) + ";";

        @RealObject
        private Camera camera;
        private String settings;

        private static String zoomRatios(int maxZoom) {
            StringBuilder ratios = new StringBuilder("100");
            for (int zoom = 1; zoom <= maxZoom; zoom++) {
                ratios.append(',').append(100 + zoom * 10);
            }
            return ratios.toString();
        }

        /** A fresh copy of the camera's settings each time, as a device gives. */
        @Implementation
        protected Camera.Parameters getParameters() {
            if (settings == null) {
                settings = COMMON + (getLastOpenedCameraId() == BACK_CAMERA_ID ? BACK : FRONT);
            }
            Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
            parameters.unflatten(settings);
            return parameters;
        }

        /** Refuses what the camera cannot do, as a device's driver does. */
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            if (parameters.getZoom() < 0 || parameters.getZoom() > parameters.getMaxZoom()) {
                throw new RuntimeException("setParameters failed");
            }
            settings = parameters.flatten();
        }

        /** Takes the camera back after a recording, as a device does. */
        @Implementation
        protected void lock() {
            ReflectionHelpers.setField(this, "locked", true);
        }

        /** Takes the picture at the set picture size and hands its JPEG over on the main thread. */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scene(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 95, out);
            final byte[] data = out.toByteArray();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    jpeg.onPictureTaken(data, camera);
                }
            });
        }
    }

    /** The media recorder, which also keeps the orientation hint it was given. */
    @Implements(MediaRecorder.class)
    public static class RecorderShadow extends ShadowMediaRecorder {
        public int orientationHint;

        @Implementation
        protected void setOrientationHint(int degrees) {
            orientationHint = degrees;
        }
    }

    /** The system's media provider: it takes the scan requests of MediaScannerConnection. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scannedPaths.add(arg);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
