/*
 * Drives the camera settings panel through the running activity and checks that each choice lands
 * in three places: the panel's labels and checked states, the "config" SharedPreferences file, and
 * the Parameter objects or live camera parameters. Back-camera choices are stored under bc_ keys
 * and front-camera ones under fc_ keys. The back-camera defaults expected first are a 1600x1200
 * photo, 1920x1080 recording and middle quality. restart() tears the activity down and launches a
 * new one, so each test can show a value is read back at the next start.
 */
package com.dorvinix.projectorpartner;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvinix.projectorpartner.config.CommonParameter;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.config.RecordParameter;
import com.dorvinix.projectorpartner.ui.widget.CameraTextureView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 13, 14 and 15: the settings panel per camera, its resolution lists and record quality. */
public class SettingsTest extends AppTest {

    /**
     * These arrays run in parallel: the switch at each index saves under the key at the same
     * index, so a new switch needs its key in the same place.
     */
    private static final int[] SWITCHES = {R.id.sw_picture_mirror, R.id.sw_mute, R.id.sw_rest, R.id.sw_record_mute};
    private static final String[] KEYS = {"bc_picture_mirror", "picture_mute", "screen_sleep", "record_mute"};

    /** Job 13: the four switches are saved in "config" and a new start reads them back. */
    @Test
    public void switchesAreSavedAndReadBackAtNextStart() {
        start();
        click(R.id.btn_setting);
        assertEquals(activity.getString(R.string.b_camera), text(R.id.tv_camera));
        assertEquals("1600x1200", text(R.id.tv_photo_resolution));
        assertEquals("1920x1080", text(R.id.tv_record_resolution));
        assertEquals(activity.getString(R.string.mid), text(R.id.tv_record_quality));
        // The screen-sleep switch starts off, so the window keeps the screen on; turning it on
        // must clear the flag.
        assertTrue(keepsScreenOn());

        for (int id : SWITCHES) {
            tap(id);
        }
        assertFalse(keepsScreenOn());
        for (String key : KEYS) {
            // The key is the failure message, and the default false makes a missing key fail as
            // well as a false one.
            assertTrue(key, config().getBoolean(key, false));
        }

        restart();
        assertFalse(keepsScreenOn());
        CommonParameter common = Parameter.getCommonParameter();
        assertTrue(common.isPictureMute() && common.isScreenSleep() && common.isRecordMute());
        assertTrue(Parameter.getBCPhotoParameter().isMirror());
        // The mirror setting has to reach both the stored photo parameter and the preview view
        // itself.
        assertTrue(((CameraTextureView) view(R.id.textureView)).isMirror());
        click(R.id.btn_setting);
        for (int id : SWITCHES) {
            assertTrue(((CompoundButton) in(id)).isChecked());
        }
        tap(R.id.sw_rest);
        assertTrue(keepsScreenOn());
        // The default is true here, so the check fails both when sleep stays on and when the key
        // is missing.
        assertFalse(config().getBoolean("screen_sleep", true));
    }

    /** Jobs 13-15 for the front camera: its panel and sub-menus save under the fc_ keys only. */
    @Test
    public void frontCameraPanelSavesUnderItsOwnKeys() {
        start();
        click(R.id.btn_switch);
        // Waits for the switch to the front camera before opening the panel, which then shows the
        // front-camera label and its 1280x720 default.
        idle(1000);
        click(R.id.btn_setting);
        assertEquals(activity.getString(R.string.f_camera), text(R.id.tv_camera));
        assertEquals("1280x720", text(R.id.tv_photo_resolution));

        tap(R.id.sw_picture_mirror);
        tap(R.id.btn_photo_resolution);
        // Rows show sizes with spaces, "640 x 480", while the saved value has none, "640x480".
        assertEquals("640 x 480", rowText(1));
        row(1).performClick();
        idle(500);
        tap(R.id.btn_back);
        tap(R.id.btn_record_quality);
        tap(R.id.btn_low);

        SharedPreferences config = config();
        assertTrue(config.getBoolean("fc_picture_mirror", false));
        assertEquals("640x480", config.getString("fc_picture_resolution", null));
        assertEquals("low", config.getString("fc_record_quality", null));
        // The bc_ keys still hold the back-camera defaults, so front-camera changes must not spill
        // over; the defaults true and null make a missing key fail.
        assertFalse(config.getBoolean("bc_picture_mirror", true));
        assertEquals("1600x1200", config.getString("bc_picture_resolution", null));
        assertEquals("middle", config.getString("bc_record_quality", null));
        // Low quality on the front camera at its 720p size picks the low 720 bit rate.
        assertEquals(RecordParameter.low_bit_rate_720, Parameter.getFCRecordParameter().getBitRate());
    }

    /** Job 14: the photo size list shows the current size checked; a tap saves it and the camera takes it. */
    @Test
    public void photoResolutionChosenFromListIsSavedShownAndUsedByCamera() {
        start();
        click(R.id.btn_setting);
        tap(R.id.btn_photo_resolution);
        RecyclerView list = in(R.id.btn_resolution);
        // The back camera offers three photo sizes, and only the row of the current size, 1600 x
        // 1200, is checked.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1600 x 1200", rowText(0));
        assertTrue(checked(0));
        assertFalse(checked(1));

        row(1).performClick();
        // Lets the click be handled before the radio states and the saved value are read; row 1 is
        // 1280 x 720.
        idle(500);
        assertTrue(checked(1));
        assertFalse(checked(0));
        assertEquals("1280x720", config().getString("bc_picture_resolution", null));

        tap(R.id.btn_back);
        assertEquals("1280x720", text(R.id.tv_photo_resolution));
        // The second back leaves the menus, after which the camera's picture and preview sizes are
        // checked against the new choice.
        tap(R.id.btn_back);
        assertEquals(1280, cameraParameters().getPictureSize().width);
        assertEquals(720, cameraParameters().getPictureSize().height);
        assertEquals(1280, cameraParameters().getPreviewSize().width);

        restart();
        assertEquals(1280, cameraParameters().getPictureSize().width);
    }

    /** Job 14, record list: choosing 720p keeps quality "middle" with its 720p bit rate (issue 4.2). */
    @Test
    public void recordResolution720IsSavedWithMiddle720BitRate() {
        start();
        click(R.id.btn_setting);
        tap(R.id.btn_record_resolution);
        assertEquals(2, ((RecyclerView) in(R.id.btn_resolution)).getAdapter().getItemCount());
        assertEquals("1920 x 1080", rowText(0));
        assertTrue(checked(0));

        row(1).performClick();
        idle(500);
        assertEquals("1280x720", config().getString("bc_record_resolution", null));
        tap(R.id.btn_back);
        assertEquals("1280x720", text(R.id.tv_record_resolution));
        assertEquals(activity.getString(R.string.mid), text(R.id.tv_record_quality));
        // Changing the record size keeps the quality at middle but swaps the bit rate to the 720
        // one.
        assertEquals(RecordParameter.mid_bit_rate_720, Parameter.getBCRecordParameter().getBitRate());
    }

    /** Job 15: a quality row sets the bit rate, is saved, shown, checked again and read back at the next start. */
    @Test
    public void qualityChoiceSetsBitRateAndIsSaved() {
        start();
        click(R.id.btn_setting);
        tap(R.id.btn_record_quality);
        assertTrue(radio(R.id.rb_mid));

        // Tapping the high row checks its radio and unchecks middle, and the back camera, still at
        // 1080, gets the high 1080 bit rate.
        tap(R.id.btn_high);
        assertTrue(radio(R.id.rb_high));
        assertFalse(radio(R.id.rb_mid));
        assertEquals(RecordParameter.high_bit_rate_1080, Parameter.getBCRecordParameter().getBitRate());
        assertEquals("high", config().getString("bc_record_quality", null));

        tap(R.id.btn_back);
        assertEquals(activity.getString(R.string.high), text(R.id.tv_record_quality));
        // Reopening the quality menu must still show high checked, so the choice survives leaving
        // and reopening the menu.
        tap(R.id.btn_record_quality);
        assertTrue(radio(R.id.rb_high));
        assertFalse(radio(R.id.rb_mid));

        restart();
        assertEquals(RecordParameter.high_bit_rate_1080, Parameter.getBCRecordParameter().getBitRate());
    }

    /** The app is closed and started again; the camera permission is still held. */
    private void restart() {
        // Runs the full lifecycle down so launch() builds a new activity whose views start fresh;
        // the idle lets the camera open.
        controller.pause().stop().destroy();
        launch();
        idle(1000);
    }

    private String text(int id) {
        return ((TextView) in(id)).getText().toString();
    }

    private boolean radio(int id) {
        return ((CompoundButton) in(id)).isChecked();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this only
        // works for visible rows of a shown list.
        return ((RecyclerView) in(R.id.btn_resolution)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_resolution)).getText().toString();
    }

    private boolean checked(int position) {
        return ((CompoundButton) row(position).findViewById(R.id.rb_select)).isChecked();
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private SharedPreferences config() {
        // The same file name the settings are expected under, so the test reads what the app
        // wrote.
        return activity.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
}
