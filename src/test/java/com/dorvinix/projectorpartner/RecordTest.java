/*
 * Drives record mode through the screen's buttons and the settings menu. It reads the outcome from
 * the MediaRecordUtil instance that getInstance returns: its status, and its private mediaRecorder
 * field, read by reflection and shadowed as Device.RecorderShadow. The record button is clicked
 * twice to start: the first click switches the mode and the second starts recording. A later click
 * on the same button stops. Permission answers, device turns and the activity lifecycle are fed in
 * through Device and the inherited controller. The test then checks the recorder's size, bit rate,
 * audio source and orientation hint, along with the record bar and the chronometer.
 */
package com.dorvinix.projectorpartner;

import android.animation.Animator;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.config.RecordParameter;
import com.dorvinix.projectorpartner.recorder.MediaRecordUtil;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4, 5 and 12: record mode, recording, pause and resume, the turned device. */
public class RecordTest extends AppTest {

    /** Job 3: the record button switches to record preview, the photo button back to photo preview. */
    @Test
    public void switchesBetweenPhotoAndRecordPreview() {
        start();
        // animate returns the view's property animator; the Set keeps each distinct Animator once,
        // however many frames report updates.
        Set<Animator> fades = new HashSet<>();
        view(R.id.btn_takePhoto).animate().setUpdateListener(fades::add);
        click(R.id.btn_record);
        // Two distinct animators means one fade out and one fade in, not a count of frames.
        assertEquals("the photo button fades out and back in once", 2, fades.size());
        // The 1920 x 1080 record preview is shown in a 1280 x 720 texture, the same 16:9 shape.
        assertPreview(1920, 1080, 1280, 720);
        assertEquals(View.GONE, view(R.id.btn_flash_auto).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_flash_on).getVisibility());
        // Switching modes alone starts no recording.
        assertEquals(MediaRecordUtil.Status.NONE, status());

        click(R.id.btn_takePhoto);
        // The 960 x 720 photo preview is 4:3, so at a height of 800 its width is 800 * 4 / 3 =
        // 1066.67, kept as 1066.
        assertPreview(960, 720, 1066, 800);
        assertEquals(View.VISIBLE, view(R.id.btn_flash_auto).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_flash_on).getVisibility());
        // A null listing shows the photo folder was never created, so the mode switches took no
        // picture.
        assertNull(photoFolder().listFiles());
    }

    /** Jobs 4 and 12: records at the chosen size and quality, stops; then 720p, muted, turned (issue 4.2). */
    @Test
    public void recordsVideoWithChosenSettingsAndStopsWithTheSameButton() {
        start();
        click(R.id.btn_record);
        click(R.id.btn_record);
        // This answer refuses nothing, so recording goes ahead.
        Device.answerPermissions(activity);
        idle(100);
        assertEquals(MediaRecordUtil.Status.RECORDING, status());
        Device.RecorderShadow recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The file name is millisecond digits followed by .mp4, inside the default output folder.
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(Parameter.DEFAULT_RECORD_OUTPUT_PATH + "/\\d+\\.mp4"));
        assertVideo(recorder, 1920, 1080, RecordParameter.mid_bit_rate_1080);
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // The device is not turned yet, so the hint is 0.
        assertEquals(0, recorder.orientationHint);
        assertEquals(View.VISIBLE, view(R.id.recordBar).getVisibility());
        // The chronometer base was set when recording began; after 100 ms of idling it reads about
        // 100, within 50.
        assertEquals(100, SystemClock.elapsedRealtime() - ((Chronometer) view(R.id.chronometer)).getBase(), 50);

        click(R.id.btn_record);
        assertEquals(MediaRecordUtil.Status.NONE, status());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.INVISIBLE, view(R.id.recordBar).getVisibility());

        click(R.id.btn_setting);
        in(R.id.sw_record_mute).performClick();
        tap(R.id.btn_record_resolution);
        item(shown(), "1280 x 720").performClick();
        tap(R.id.btn_back);
        tap(R.id.btn_back);
        // The 720p preview now fills its texture exactly.
        assertPreview(1280, 720, 1280, 720);
        // Turned 90 before recording, so the hint below is 180; with record mute on, the audio
        // source is no longer MIC.
        Device.turn(90);
        click(R.id.btn_record);
        recorder = recorder();
        assertEquals(MediaRecordUtil.Status.RECORDING, status());
        assertVideo(recorder, 1280, 720, RecordParameter.mid_bit_rate_720);
        assertNotEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(180, recorder.orientationHint);
    }

    /** Job 4: a cancelled request records nothing; refused microphone and storage each warn. */
    @Test
    public void cancelledOrRefusedPermissionsRecordNothing() {
        start();
        click(R.id.btn_record);
        click(R.id.btn_record);
        // Empty permission and result arrays, as a cancelled request delivers; recording must not
        // start.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        idle(100);
        assertEquals(MediaRecordUtil.Status.NONE, status());

        click(R.id.btn_record);
        // Both are refused, and each gets its own warning dialog, audio first.
        Device.answerPermissions(activity, AUDIO, STORAGE);
        idle(100);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        assertEquals(activity.getString(R.string.warning_permission_audio), message(dialogs.get(0)));
        assertEquals(activity.getString(R.string.warning_permission_storage_video_record), message(dialogs.get(1)));
        assertEquals(MediaRecordUtil.Status.NONE, status());
        // The recorder field is null, so no MediaRecorder is left behind.
        assertNull(ReflectionHelpers.getField(MediaRecordUtil.getInstance(), "mediaRecorder"));
        assertEquals(View.INVISIBLE, view(R.id.recordBar).getVisibility());
    }

    /** Job 5: pause and resume; the chronometer leaves out the pause; stop from pause. */
    @Test
    public void pausesResumesAndStopsFromPause() {
        start();
        // Granting in advance skips the permission step, so the second click records at once.
        grant(AUDIO, STORAGE);
        click(R.id.btn_record);
        click(R.id.btn_record);
        TextView pause = view(R.id.tv_pause_record);

        click(R.id.btn_pause_record);
        assertEquals(MediaRecordUtil.Status.PAUSE, status());
        assertEquals(activity.getString(R.string.resume), pause.getText().toString());
        // Three seconds pass while paused.
        idle(3000);
        click(R.id.btn_pause_record);
        assertEquals(MediaRecordUtil.Status.RECORDING, status());
        assertEquals(activity.getString(R.string.pause), pause.getText().toString());
        assertEquals(3000, SystemClock.elapsedRealtime() - ((Chronometer) view(R.id.chronometer)).getBase(), 100);

        click(R.id.btn_pause_record);
        // Captured while paused and before the stop, so its shadow can still be checked after
        // release.
        Device.RecorderShadow recorder = recorder();
        click(R.id.btn_record);
        assertEquals(MediaRecordUtil.Status.NONE, status());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.INVISIBLE, view(R.id.recordBar).getVisibility());
    }

    /** Job 5: leaving the app while a recording is paused ends it, as it does a running one. */
    @Test
    public void leavingTheAppEndsAPausedRecording() {
        start();
        grant(AUDIO, STORAGE);
        click(R.id.btn_record);
        click(R.id.btn_record);
        click(R.id.btn_pause_record);
        Device.RecorderShadow recorder = recorder();
        // The activity pauses and then stops, as it does when the app is left.
        controller.pause().stop();
        idle(100);
        assertEquals(MediaRecordUtil.Status.NONE, status());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    private static MediaRecordUtil.Status status() {
        return MediaRecordUtil.getInstance().getStatus();
    }

    private static Device.RecorderShadow recorder() {
        // The cast holds only while the shadow in use for MediaRecorder is Device.RecorderShadow.
        return Shadow.extract(ReflectionHelpers.getField(MediaRecordUtil.getInstance(), "mediaRecorder"));
    }

    private static void assertVideo(ShadowMediaRecorder recorder, int width, int height, int bitRate) {
        assertEquals(width, recorder.getVideoWidth());
        assertEquals(height, recorder.getVideoHeight());
        assertEquals(bitRate, recorder.getVideoEncodingBitRate());
    }

    /**
     * The preview size comes from the camera parameters; the texture size comes from the view's
     * layout params.
     */
    private void assertPreview(int width, int height, int textureWidth, int textureHeight) {
        assertEquals(width, cameraParameters().getPreviewSize().width);
        assertEquals(height, cameraParameters().getPreviewSize().height);
        assertEquals(textureWidth, view(R.id.textureView).getLayoutParams().width);
        assertEquals(textureHeight, view(R.id.textureView).getLayoutParams().height);
    }

    private static String message(Dialog dialog) {
        // Assumes each shown dialog is an AlertDialog.
        return shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
    }

    /**
     * Looks through the btn_resolution list for the row whose tv_resolution text matches exactly,
     * and fails naming the missing text.
     */
    private static View item(View menu, String text) {
        ViewGroup list = menu.findViewById(R.id.btn_resolution);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_resolution);
            if (label.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + text);
    }
}
