/*
 * Exercises MediaRecordUtil directly, with no screen. Before each test it opens the back camera
 * and sets the output folder, a 720p size and the bit rate. Each test then calls init, start,
 * pause, resume and stop in both valid and invalid orders. Results are read from getStatus, from
 * the private MediaRecorder through its shadow, and from the camera's lock state. Two nested
 * shadows make MediaRecorder's stop or prepare throw, and @Config installs them only for the test
 * that names them. The last test drives the audio and video encoders' queues on the main looper.
 */
package com.dorvinix.projectorpartner;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.dorvinix.projectorpartner.recorder.AudioEncoder;
import com.dorvinix.projectorpartner.recorder.MediaRecordUtil;
import com.dorvinix.projectorpartner.recorder.MediaRecordUtil.Status;
import com.dorvinix.projectorpartner.recorder.VideoEncoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Deque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recorder's states under jobs 4 and 5. */
public class RecorderRulesTest extends AppTest {

    /**
     * The same instance getInstance hands out, so configuration made here applies to it.
     */
    private final MediaRecordUtil recorder = MediaRecordUtil.getInstance();
    private Camera camera;
    private File folder;

    @Before
    public void configure() {
        camera = Camera.open(Device.BACK_CAMERA_ID);
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video");
        // The configuration is set before any init, which each test calls itself.
        recorder.getConfig().setOutputPath(folder.getPath());
        recorder.getConfig().setResolution(new Size(1280, 720));
        // 1280 * 720 * 3 = 2,764,800.
        recorder.getConfig().setBitRate(2764800);
        recorder.setCamera(camera);
    }

    private ShadowMediaRecorder mediaRecorder() {
        // Read on every call, so it follows whichever MediaRecorder the recorder holds at that
        // moment.
        return Shadow.extract(ReflectionHelpers.getField(recorder, "mediaRecorder"));
    }

    /** Jobs 4, 5: NONE, READY, RECORDING, PAUSE, RECORDING, NONE; calls in the wrong state change nothing. */
    @Test
    public void statusMovesOnlyAlongTheRecordingCycle() {
        // Start and pause before init are ignored, so the status stays NONE.
        recorder.startRecord();
        recorder.pauseRecord();
        assertEquals(Status.NONE, recorder.getStatus());

        recorder.init();
        assertEquals(Status.READY, recorder.getStatus());
        // init creates the output folder and unlocks the camera for the recorder.
        assertTrue(folder.isDirectory());
        assertFalse(shadowOf(camera).isLocked());
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, mediaRecorder().getState());
        assertEquals(MediaRecorder.AudioSource.MIC, mediaRecorder().getAudioSource());
        // Pause and resume in READY change nothing.
        recorder.pauseRecord();
        recorder.resumeRecord();
        assertEquals(Status.READY, recorder.getStatus());

        recorder.startRecord();
        // Resume while recording is ignored.
        recorder.resumeRecord();
        assertEquals(Status.RECORDING, recorder.getStatus());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mediaRecorder().getState());
        recorder.pauseRecord();
        // Start while paused is ignored; only resume leaves PAUSE.
        recorder.startRecord();
        assertEquals(Status.PAUSE, recorder.getStatus());
        recorder.resumeRecord();
        assertEquals(Status.RECORDING, recorder.getStatus());

        recorder.stopRecord();
        assertEquals(Status.NONE, recorder.getStatus());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mediaRecorder().getState());
        assertTrue("the camera is locked again", shadowOf(camera).isLocked());
    }

    /** Job 4 with record mute: no audio source or encoder is set. */
    @Test
    public void muteLeavesOutAudio() {
        recorder.getConfig().setMute(true);
        recorder.init();
        assertEquals(Status.READY, recorder.getStatus());
        // Only says the source is not MIC; it does not assert which unset value is left.
        assertNotEquals(MediaRecorder.AudioSource.MIC, mediaRecorder().getAudioSource());
        assertNotEquals(MediaRecorder.AudioEncoder.AAC, mediaRecorder().getAudioEncoder());
    }

    /** A recorder whose stop fails, as a device's does when no frame was written. */
    @Implements(MediaRecorder.class)
    public static class FailingStopRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new IllegalStateException("stop failed");
        }
    }

    /** Job 4: a stop that fails deletes the partial file and still releases the recorder. */
    @Test
    @Config(shadows = FailingStopRecorder.class)
    public void failedStopDeletesPartialFile() throws IOException {
        recorder.init();
        recorder.startRecord();
        File partial = new File(mediaRecorder().getOutputPath());
        // The shadow writes no file, so the test creates it; true means it did not exist before.
        assertTrue(partial.createNewFile());
        recorder.stopRecord();
        assertFalse(partial.exists());
        assertEquals(Status.NONE, recorder.getStatus());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mediaRecorder().getState());
    }

    /** A recorder whose prepare fails, as a device's does when the output folder is missing. */
    @Implements(MediaRecorder.class)
    public static class FailingPrepareRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // Typing E as RuntimeException lets the compiler accept the call without a throws
            // clause, while the IOException itself propagates.
            FailingPrepareRecorder.<RuntimeException>fail(new IOException("prepare failed"));
        }

        /** Throws the checked IOException that the shadowed method does not declare. */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void fail(Exception e) throws E {
            // The cast is erased at run time, so the exception passes through unchanged.
            throw (E) e;
        }
    }

    /** Job 4: a prepare that fails releases the recorder and locks the camera again. */
    @Test
    @Config(shadows = FailingPrepareRecorder.class)
    public void failedPrepareReleasesRecorderAndCamera() {
        recorder.init();
        // A failed prepare leaves the status at NONE, not READY.
        assertEquals(Status.NONE, recorder.getStatus());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mediaRecorder().getState());
        assertTrue("the camera is locked again", shadowOf(camera).isLocked());
    }

    /** Audio chunks and video frames that wait for a free codec input slot are taken in arrival order. */
    @Test
    @SuppressWarnings("unchecked")
    public void waitingDataIsEncodedInArrivalOrder() {
        byte[] first = {1};
        byte[] second = {2};
        AudioEncoder audio = new AudioEncoder();
        VideoEncoder video = new VideoEncoder();
        for (Object encoder : new Object[]{audio, video}) {
            // Setting both fields makes putData behave as it does while encoding, posting its work
            // to a main-looper handler.
            ReflectionHelpers.setField(encoder, "isEncoding", true);
            ReflectionHelpers.setField(encoder, "encodeHandler", new Handler(Looper.getMainLooper()));
        }
        audio.putData(first);
        audio.putData(second);
        video.putData(first);
        video.putData(second);
        // Runs the posted work.
        shadowOf(Looper.getMainLooper()).idle();
        // poll takes the head, and assertSame checks identity, so the first chunk queued must come
        // out first.
        assertSame(first, ((Deque<byte[]>) ReflectionHelpers.getField(audio, "dataS")).poll());
        assertSame(first, ((Deque<byte[]>) ReflectionHelpers.getField(video, "nv21s")).poll());
    }
}
