/*
 * Checks under Robolectric that Parameter's static camera and common settings survive a save
 * through ConfigExecutor and a later load, how CameraParameter picks its picture, preview and
 * surface sizes from the camera lists and the screen, and how RecordParameter narrows its
 * resolution list and maps quality to bit rate. Every test first passes through freshParameters,
 * which measures the screen, releases Parameter and reloads the common settings. The surface sizes
 * asserted later depend on that screen measure. The round-trip test saves both cameras and the
 * common switches, reloads all three, then reads the parameter objects again.
 */
package com.dorvinix.projectorpartner;

import android.content.Context;
import android.util.Size;

import com.dorvinix.projectorpartner.config.CameraParameter;
import com.dorvinix.projectorpartner.config.CommonParameter;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.config.RecordParameter;
import com.dorvinix.projectorpartner.util.ConfigExecutor;
import com.dorvinix.projectorpartner.util.ScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules under jobs 1, 3, 13, 14 and 15: saved settings, resolution choices, bit rates, surface sizes. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    /**
     * Size compares by width and height, so a new Size(1280, 720) passes assertEquals against
     * P720, while assertSame needs the very same object.
     */
    private static final Size P1080 = new Size(1920, 1080), P720 = new Size(1280, 720), P480 = new Size(640, 480);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshParameters() {
        // The screen is measured before anything else, because the preview limit and the surface
        // sizes below are worked out from it.
        ScreenUtil.calculateScreenSize(context);
        // Parameter is reached only through static calls, so values set by an earlier test would
        // otherwise still be there; release comes before loadCommon reads the common settings
        // again.
        Parameter.release();
        Parameter.loadCommon(context);
    }

    /** Job 13, first start: nothing saved, so no camera settings load and every common switch is off. */
    @Test
    public void firstStartFindsNoSavedSettings() {
        assertFalse(Parameter.loadBackCamera(context));
        assertFalse(Parameter.loadFrontCamera(context));
        // Neither camera loaded, so the ready flag stays false.
        assertFalse(Parameter.isCameraConfigReady());
        CommonParameter common = Parameter.getCommonParameter();
        assertFalse(common.isScreenSleep() || common.isPictureMute() || common.isRecordMute());
    }

    /** Job 13: each camera's settings and the common switches come back from "config" under their own keys. */
    @Test
    public void settingsRoundTripPerCamera() {
        // Four preview sizes come back in full as the photo preview list, but only 1080p and 720p
        // of them survive as record sizes.
        Size[] previews = {P1080, P720, new Size(960, 720), P480};
        Size[] pictures = {new Size(1600, 1200), P720, P480};
        CameraParameter bcp = Parameter.getBCPhotoParameter();
        RecordParameter brp = Parameter.getBCRecordParameter();
        bcp.initResolution(previews, pictures);
        brp.initResolution(previews);
        bcp.setPictureResolution(P720);
        bcp.setMirror(true);
        brp.setResolution(P720);
        brp.setQuality("low");
        brp.setMirror(true);
        // The resolution lists and the chosen settings are saved separately, for each camera,
        // before the common switches are saved.
        ConfigExecutor.saveBackResolutions(context);
        ConfigExecutor.saveBackCameraConfig(context);

        CameraParameter fcp = Parameter.getFCPhotoParameter();
        RecordParameter frp = Parameter.getFCRecordParameter();
        fcp.initResolution(new Size[]{P720, P480}, new Size[]{P720, P480});
        frp.initResolution(new Size[]{P720, P480});
        fcp.setPictureResolution(P480);
        frp.setQuality("high");
        frp.setMirror(true);
        ConfigExecutor.saveFrontResolutions(context);
        ConfigExecutor.saveFrontCameraConfig(context);

        Parameter.getCommonParameter().setScreenSleep(true);
        Parameter.getCommonParameter().setRecordMute(true);
        ConfigExecutor.saveCommonConfig(context);

        Parameter.loadCommon(context);
        // The objects are fetched again after loading instead of reusing bcp and brp, so the
        // asserts read what the load produced.
        assertTrue(Parameter.loadBackCamera(context));
        assertTrue(Parameter.loadFrontCamera(context));
        bcp = Parameter.getBCPhotoParameter();
        brp = Parameter.getBCRecordParameter();
        assertEquals(Arrays.asList(P1080, P720, new Size(960, 720), P480), bcp.getPreviewResolutionList());
        assertEquals(Arrays.asList(new Size(1600, 1200), P720, P480), bcp.getPictureResolutionList());
        assertEquals(P720, bcp.getPictureResolution());
        // The preview follows the chosen 1280x720 picture: same ratio, and within the screen
        // limit.
        assertEquals(P720, bcp.getPreviewResolution());
        assertTrue(bcp.isMirror());
        assertEquals(Arrays.asList(P1080, P720), brp.getResolutionList());
        // assertSame: the loaded record resolution is the class constant itself, not an equal new
        // Size.
        assertSame(RecordParameter.resolution_720, brp.getResolution());
        assertEquals("low", brp.getQuality());
        assertEquals(RecordParameter.low_bit_rate_720, brp.getBitRate());
        assertFalse("the back camera stores no record mirror", brp.isMirror());

        fcp = Parameter.getFCPhotoParameter();
        frp = Parameter.getFCRecordParameter();
        assertEquals(P480, fcp.getPictureResolution());
        assertFalse(fcp.isMirror());
        // The front record size was never set, yet it loads as 720p, the largest of its record
        // sizes.
        assertSame(RecordParameter.resolution_720, frp.getResolution());
        assertEquals(RecordParameter.high_bit_rate_720, frp.getBitRate());
        assertTrue(frp.isMirror());

        CommonParameter common = Parameter.getCommonParameter();
        assertTrue(common.isScreenSleep());
        assertFalse(common.isPictureMute());
        assertTrue(common.isRecordMute());
    }

    /** Jobs 1, 3, 14: the largest picture, the largest preview within the limit and the ratio, fitted to the screen. */
    @Test
    public void photoPreviewFollowsPictureAndScreen() {
        CameraParameter cp = Parameter.getBCPhotoParameter();
        // The pictures are given out of order, and 1920x1080 is still picked as the largest.
        cp.initResolution(new Size[]{P480, P1080, new Size(1280, 768), new Size(1200, 700), new Size(960, 720)},
                new Size[]{P720, P1080, P480});
        assertEquals(P1080, cp.getPictureResolution());
        // Screen limit 1280x800; 1280x768 (ratio 1.667) is more than 0.1 off 16:9, 1200x700 (1.714) is not.
        assertEquals(new Size(1200, 700), cp.getPreviewResolution());
        // 1200x700 is wider than the 1280x800 screen, so the width is pinned: 700 × 1280 / 1200 =
        // 746.67, kept as 746.
        assertEquals(new Size(1280, 746), cp.getSurfaceSize());

        // A picture smaller than the screen is itself the limit: not 960x720.
        cp.setPictureResolution(P480);
        assertEquals(P480, cp.getPreviewResolution());
        // 4:3 is narrower than the screen, so the height is pinned: 640 × 800 / 480 = 1066.67,
        // kept as 1066.
        assertEquals(new Size(1066, 800), cp.getSurfaceSize());
    }

    /** Jobs 1, 14: with no preview size near the picture's ratio (4:3 among 16:9 ones), the smallest preview size is taken. */
    @Test
    public void photoPreviewWithoutMatchingRatioTakesSmallestSize() {
        CameraParameter cp = Parameter.getBCPhotoParameter();
        // 1600x1200 is 1.333; both previews are 1.778, so neither is near the ratio and the
        // smaller, 1280x720, wins.
        cp.initResolution(new Size[]{P1080, P720}, new Size[]{new Size(1600, 1200)});
        assertEquals(P720, cp.getPreviewResolution());
    }

    /** Jobs 4, 14, 15: record sizes, the default, quality to bit rate per resolution, and the surface on 1280x800. */
    @Test
    public void recordResolutionQualityAndSurface() {
        RecordParameter rp = new RecordParameter();
        rp.initResolution(new Size[]{P480, P720, new Size(960, 720), P1080});
        // Given smallest first, the list still comes out largest first, and 960x720 and 640x480
        // are dropped.
        assertEquals(Arrays.asList(P1080, P720), rp.getResolutionList());
        assertSame(RecordParameter.resolution_1080, rp.getResolution());

        rp.setResolution(P720);
        assertEquals("middle", rp.getQuality());
        assertEquals(RecordParameter.mid_bit_rate_720, rp.getBitRate());
        // The int form maps 0 to high, 1 to middle and 2 to low, as the asserts here show.
        rp.setQuality(2);
        assertEquals("low", rp.getQuality());
        assertEquals(RecordParameter.low_bit_rate_720, rp.getBitRate());
        rp.setResolution(P1080);
        // 1080p starts at middle although 720p was left at low, so each resolution has its own
        // quality.
        assertEquals("middle", rp.getQuality());
        assertEquals(RecordParameter.mid_bit_rate_1080, rp.getBitRate());
        rp.setQuality(0);
        assertEquals(RecordParameter.high_bit_rate_1080, rp.getBitRate());
        rp.setQuality(1);
        assertEquals(RecordParameter.mid_bit_rate_1080, rp.getBitRate());
        rp.setResolution(P720);
        // Back on 720p, the low quality chosen for it earlier comes back, although 1080p was last
        // at middle.
        assertEquals(RecordParameter.low_bit_rate_720, rp.getBitRate());

        Parameter.setCameraFacing(Parameter.BACK_CAMERA);
        Parameter.getBCRecordParameter().setResolution(P1080);
        // A 16:9 recording on the 1280x800 screen pins the width: 1280 × 9 / 16 = 720.
        assertEquals(new Size(1280, 720), RecordParameter.getSurfaceSize());
    }

    /** Job 4 on a screen wider than 16:9, for the front camera: the height is pinned instead. */
    @Test
    @Config(qualifiers = "w2000dp-h900dp-land-mdpi")
    public void recordSurfaceOnWideScreenPinsHeight() {
        Parameter.setCameraFacing(Parameter.FRONT_CAMERA);
        Parameter.getFCRecordParameter().setResolution(P1080);
        // At mdpi the screen is 2000x900 px, which is 2.22 and wider than 16:9, so the height
        // stays 900 and the width is 900 × 16 / 9 = 1600.
        assertEquals(new Size(1600, 900), RecordParameter.getSurfaceSize());
    }
}
