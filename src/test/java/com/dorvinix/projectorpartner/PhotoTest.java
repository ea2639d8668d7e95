/*
 * Checks the camera screen's photo path from button click to saved file. Each test starts the app,
 * clicks the shutter, and answers the permission request through Device, naming any permission to
 * refuse. It then reads the results: the preview's alpha, the shutter-sound count, the scanned
 * paths and the photo folder. savedPhotos waits for background saving by queuing a marker behind
 * it on AsyncTask's serial executor. assertScene decodes a saved photo and samples the centre of
 * each quarter, so mirroring and turning show up as swapped colours.
 */
package com.dorvinix.projectorpartner;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaActionSound;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.dorvinix.projectorpartner.ui.widget.CameraTextureView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaActionSound;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 12: taking a photo, mirrored and turned as the preview shows it. */
public class PhotoTest extends AppTest {

    /**
     * Expected quarter colours; they are only compared channel by channel within a tolerance.
     */
    private static final int GREEN = Color.GREEN, RED = Color.RED, BLUE = Color.BLUE;

    /** Job 2: the shot clicks, flashes the preview, saves <millis>.jpeg as taken and has it scanned. */
    @Test
    public void takePhotoSavesJpegScansItClicksAndFlashes() throws Exception {
        start();
        view(R.id.btn_takePhoto).performClick();
        // No permission is named here, so nothing is refused; the refusal test passes STORAGE
        // instead.
        Device.answerPermissions(activity);
        View texture = view(R.id.textureView);
        // Runs main-looper tasks one at a time, at most 100, stopping as soon as the preview dims.
        // Idling everything at once would run the flash to its end, and alpha would already be
        // back at 1.
        for (int i = 0; i < 100 && texture.getAlpha() == 1f; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // A tolerance of 0.1 allows for the task that dimmed the preview leaving it only near
        // zero.
        assertEquals(0f, texture.getAlpha(), 0.1f);
        // After a full second of idling the flash is over, so alpha must be exactly 1.
        idle(1000);
        assertEquals(1f, texture.getAlpha(), 0f);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));

        File photo = savedPhotos()[0];
        assertTrue(photo.getName(), photo.getName().matches("\\d+\\.jpeg"));
        // Scanning may finish after the file exists, so this polls instead of asserting at once.
        waitFor(() -> Device.scannedPaths.contains(photo.getAbsolutePath()));
        // The unmirrored layout: green over red on the left, blue on the right; the other tests
        // compare their shots against it.
        assertScene(photo, GREEN, RED, BLUE, BLUE);
    }

    /** Jobs 2 and 12: picture mirror flips the saved photo; reverse landscape turns preview and photo. */
    @Test
    public void mirrorAndTurnApplyToPreviewAndSavedPhotos() throws Exception {
        start();
        grant(STORAGE);
        click(R.id.btn_setting);
        in(R.id.sw_picture_mirror).performClick();
        tap(R.id.btn_back);
        CameraTextureView texture = view(R.id.textureView);
        assertTrue(texture.isMirror());
        click(R.id.btn_takePhoto);
        // Picture mirror swaps the halves: blue moves to the left, and green over red moves to the
        // right.
        assertScene(savedPhotos()[0], BLUE, BLUE, GREEN, RED);

        // Turning 90 asks for reverse landscape, which turns the mirrored shot by 180. Blue/blue
        // left and green/red right become red over green left and blue right.
        Device.turn(90);
        idle(100);
        assertTrue(texture.isReverseLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.btn_takePhoto);
        assertScene(savedPhotos()[1], RED, GREEN, BLUE, BLUE);

        // Turning to 270 goes back to plain landscape.
        Device.turn(270);
        idle(100);
        assertFalse(texture.isReverseLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    /** Job 2: refused storage warns and saves nothing; with picture mute on the shot is silent. */
    @Test
    public void refusedStorageWarnsAndPictureMuteSilencesTheShot() throws Exception {
        start();
        click(R.id.btn_takePhoto);
        // STORAGE is refused here.
        Device.answerPermissions(activity, STORAGE);
        idle(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.warning_permission_storage_take_photo), shadowOf(dialog).getMessage().toString());
        // File.listFiles returns null when the folder is not a directory, so no folder was created
        // and nothing was saved.
        assertNull(photoFolder().listFiles());
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // Closed so that it does not stay over the screen for the settings clicks below.
        dialog.dismiss();

        click(R.id.btn_setting);
        in(R.id.sw_mute).performClick();
        tap(R.id.btn_back);
        click(R.id.btn_takePhoto);
        Device.answerPermissions(activity);
        assertEquals(1, savedPhotos().length);
        // The play count is per test and still 0 from the refused shot, so the second shot made no
        // click either.
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
    }

    /** Lets the camera deliver, then waits for the app's saving tasks; the saved photos, oldest first. */
    private File[] savedPhotos() throws Exception {
        // Gives the camera time to deliver the picture before waiting on the save.
        idle(500);
        AtomicBoolean saved = new AtomicBoolean();
        // The serial executor runs its tasks one at a time in order, so this marker only runs
        // after saving tasks queued on it earlier.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> saved.set(true));
        waitFor(saved::get);
        File[] photos = photoFolder().listFiles();
        // Names are millisecond digits of equal length, so sorting by path also sorts by time.
        Arrays.sort(photos);
        return photos;
    }

    /** The photo's four quarters have these colours (left half top and bottom, right half top and bottom). */
    private static void assertScene(File photo, int topLeft, int bottomLeft, int topRight, int bottomRight) {
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        assertEquals(1600, w);
        assertEquals(1200, h);
        // For 1600 x 1200 the samples are (400,300), (400,900), (1200,300) and (1200,900), the
        // centre of each quarter.
        assertColor(topLeft, bitmap.getPixel(w / 4, h / 4));
        assertColor(bottomLeft, bitmap.getPixel(w / 4, h * 3 / 4));
        assertColor(topRight, bitmap.getPixel(w * 3 / 4, h / 4));
        assertColor(bottomRight, bitmap.getPixel(w * 3 / 4, h * 3 / 4));
    }

    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        // A tolerance of 40 per channel absorbs JPEG compression error.
        assertEquals(message, Color.red(expected), Color.red(actual), 40);
        assertEquals(message, Color.green(expected), Color.green(actual), 40);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 40);
    }
}
