/*
 * Feeds synthetic MotionEvents straight into TouchManager, and angles into
 * MyOrientationEventListener, with no activity running. A dynamic proxy implements the touch
 * callback and records each call as its name plus arguments in calls. Each test then compares the
 * exact list of callbacks a gesture sequence produced, so an unexpected callback fails the
 * comparison as surely as a missing one.
 */
package com.dorvinix.projectorpartner;

import android.view.MotionEvent;

import com.dorvinix.projectorpartner.ui.MyOrientationEventListener;
import com.dorvinix.projectorpartner.ui.TouchManager;
import com.dorvinix.projectorpartner.util.ScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;

/** The rules under jobs 9, 10, 11 and 12: taps, pinches, background swipes and device turns. */
@RunWith(RobolectricTestRunner.class)
public class TouchRulesTest {

    /**
     * Pointer index 1 is packed into the action bits: 5 | (1 << 8) gives 261 for the second finger
     * down, and 6 | 256 gives 262 for its lift.
     */
    private static final int SECOND_DOWN = ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT);

    private final List<String> calls = new ArrayList<>();
    /**
     * JUnit makes a new instance per test, so each test starts with a fresh TouchManager and empty
     * calls.
     */
    private final TouchManager touch = new TouchManager();

    @Before
    public void setUp() {
        // The screen height has to be known before background swipes are judged against 10% of it.
        ScreenUtil.calculateScreenSize(RuntimeEnvironment.getApplication());
        touch.setCallback((TouchManager.TouchCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TouchManager.TouchCallback.class}, (proxy, method, args) -> {
                    // Arrays.toString gives entries like "onPointDown[100.0, 140.0]"; callbacks
                    // with no arguments log their bare name.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
    }

    private void onView(MotionEvent... events) {
        for (MotionEvent e : events) {
            touch.dealTouchEvent(e);
        }
    }

    private void onBackground(MotionEvent... events) {
        for (MotionEvent e : events) {
            touch.dealBgTouchEvent(e);
        }
    }

    /** Job 10: a tap moving under 50 px focuses at the lift point; a drag or a second finger does not. */
    @Test
    public void tapIsShortSingleFingerTouch() {
        // 40 px of movement stays under 50, so the tap is reported at the lift point, 100,140.
        onView(Device.fingers(ACTION_DOWN, 100, 100), Device.fingers(ACTION_MOVE, 100, 140), Device.fingers(ACTION_UP, 100, 140));
        assertEquals(Collections.singletonList("onPointDown[100.0, 140.0]"), calls);

        calls.clear();
        // A second finger spoils the tap, and a 60 px drag passes the 50 px limit, so neither
        // sequence calls back.
        onView(Device.fingers(ACTION_DOWN, 100, 100), Device.fingers(SECOND_DOWN, 100, 100, 300, 100),
                Device.fingers(SECOND_UP, 100, 100, 300, 100), Device.fingers(ACTION_UP, 100, 100));
        onView(Device.fingers(ACTION_DOWN, 100, 100), Device.fingers(ACTION_MOVE, 100, 160), Device.fingers(ACTION_UP, 100, 160));
        assertEquals(Collections.emptyList(), calls);
    }

    /** Job 10: a tap without moves after a drag still focuses (the drag's distance must not carry over). */
    @Test
    public void tapAfterDragStillFocuses() {
        onView(Device.fingers(ACTION_DOWN, 100, 100), Device.fingers(ACTION_MOVE, 100, 300), Device.fingers(ACTION_UP, 100, 300));
        onView(Device.fingers(ACTION_DOWN, 500, 400), Device.fingers(ACTION_UP, 500, 400));
        assertEquals(Collections.singletonList("onPointDown[500.0, 400.0]"), calls);
    }

    /** Job 9: pinch steps fire only past 50 px from the distance of the last zoom, so slow pinches add up. */
    @Test
    public void pinchZoomsInFiftyPixelSteps() {
        onView(Device.fingers(ACTION_DOWN, 100, 100), Device.fingers(SECOND_DOWN, 100, 100, 200, 100),
                Device.fingers(ACTION_MOVE, 100, 100, 240, 100));
        assertEquals(Collections.emptyList(), calls);
        // Finger distance goes 100, 140, 160, 150, 100: 160 is 60 past the starting 100 and zooms
        // in, then 100 is 60 below that new base of 160 and zooms out, while 140 and 150 stay
        // within 50.
        onView(Device.fingers(ACTION_MOVE, 100, 100, 260, 100), Device.fingers(ACTION_MOVE, 100, 100, 250, 100),
                Device.fingers(ACTION_MOVE, 100, 100, 200, 100));
        assertEquals(Arrays.asList("onZoomIn", "onZoomOut"), calls);
    }

    /** Job 11: a swipe over 10% of the screen height (80 px) down hides, up shows; shorter or two-finger swipes do nothing. */
    @Test
    public void backgroundSwipeBeyondTenPercent() {
        onBackground(Device.fingers(ACTION_DOWN, 500, 100), Device.fingers(ACTION_MOVE, 500, 170), Device.fingers(ACTION_UP, 500, 170));
        // 70 px falls short of 80, and a two-finger swipe of 300 px is ignored.
        onBackground(Device.fingers(ACTION_DOWN, 500, 100), Device.fingers(SECOND_DOWN, 500, 100, 700, 100),
                Device.fingers(ACTION_MOVE, 500, 400, 700, 400), Device.fingers(ACTION_UP, 500, 400));
        assertEquals(Collections.emptyList(), calls);

        onBackground(Device.fingers(ACTION_DOWN, 500, 100), Device.fingers(ACTION_MOVE, 500, 190), Device.fingers(ACTION_UP, 500, 190));
        // 90 px down and 90 px up both pass 80.
        onBackground(Device.fingers(ACTION_DOWN, 500, 400), Device.fingers(ACTION_MOVE, 500, 310), Device.fingers(ACTION_UP, 500, 310));
        assertEquals(Arrays.asList("onBackgroundDragDown", "onBackgroundDragUp"), calls);
    }

    /** Job 12: 226..314 is landscape, 46..134 reverse landscape, near portrait nothing, each change reported once. */
    @Test
    public void orientationRangesReportEachChangeOnce() {
        // mOrientation is static, so it is set to 0 first and released at the end to keep other
        // tests from seeing it.
        MyOrientationEventListener.mOrientation = 0;
        MyOrientationEventListener listener = new MyOrientationEventListener(RuntimeEnvironment.getApplication());
        listener.setCallback(new MyOrientationEventListener.OrientationChangedCallback() {
            @Override
            public void onReverseLandscape() {
                calls.add("reverse");
            }

            @Override
            public void onLandscape() {
                calls.add("landscape");
            }
        });
        // Only 226, 46, 314 and 134 change the state; 270 and 300 repeat landscape, 90 repeats
        // reverse, and 0, 44, 316, 359, 180 and -1 leave it as it is, so passing through portrait
        // doesn't make the next landscape a new change.
        for (int angle : new int[]{0, 44, 316, 359, 180, -1, 226, 270, 46, 90, 314, 0, 359, 300, 134}) {
            listener.onOrientationChanged(angle);
        }
        assertEquals(Arrays.asList("landscape", "reverse", "landscape", "reverse"), calls);
        MyOrientationEventListener.release();
    }
}
