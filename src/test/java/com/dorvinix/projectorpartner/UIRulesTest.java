/*
 * Checks the menu stack animations by reading the menus out of the activity's private UIManager
 * with reflection. It measures each menu view's alpha, translation and visibility after waiting
 * out the animation, alongside whether the shadow camera is previewing.
 */
package com.dorvinix.projectorpartner;

import android.os.Bundle;
import android.view.View;

import com.dorvinix.projectorpartner.camera.CameraUtil;
import com.dorvinix.projectorpartner.ui.UIManager;
import com.dorvinix.projectorpartner.ui.menu.BCSettingMenu;
import com.dorvinix.projectorpartner.ui.menu.Menu;
import com.dorvinix.projectorpartner.ui.menu.ResolutionMenu;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu stack under jobs 13, 14, 15 and 16. */
public class UIRulesTest extends AppTest {

    private View menuView(UIManager ui, String field) {
        // The strings must match UIManager's field names; renaming a field breaks these tests at
        // run time.
        return ReflectionHelpers.<Menu>getField(ui, field).getMenuView();
    }

    private boolean previewing() {
        return shadowOf(CameraUtil.getInstance().getCamera()).isPreviewing();
    }

    /** From the main menu a sub-menu fades the main menu out and stops the preview; deeper ones slide; back unwinds one level at a time. */
    @Test
    public void menuStackFadesFromMainAndSlidesBetweenSubMenus() {
        start();
        UIManager ui = ReflectionHelpers.getField(activity, "uiManager");
        View main = menuView(ui, "mainMenu"), setting = menuView(ui, "bcSettingMenu"), resolution = menuView(ui, "resolutionMenu");
        assertTrue(ui.isMainMenuShow());

        ui.showMenu(BCSettingMenu.class, null);
        // 300 ms of idle lets the menu animation end before its final values are read.
        idle(300);
        assertEquals(0f, main.getAlpha(), 0);
        assertEquals(0f, main.getTranslationX(), 0);
        assertEquals(0f, setting.getTranslationX(), 0);
        assertEquals(View.VISIBLE, setting.getVisibility());
        assertFalse(ui.isMainMenuShow());
        assertFalse("onHideMainMenu stops the preview", previewing());
        assertEquals(View.VISIBLE, view(R.id.cover).getVisibility());

        Bundle mode = new Bundle();
        mode.putInt("mode", ResolutionMenu.B_CAM_PHOTO_RESOLUTION);
        ui.showMenu(ResolutionMenu.class, mode);
        idle(300);
        // 1280 is the screen width, so the settings menu sits one full screen to the left while
        // the resolution menu takes its place, without fading.
        assertEquals(-1280f, setting.getTranslationX(), 0);
        assertEquals(View.INVISIBLE, setting.getVisibility());
        assertEquals(0f, resolution.getTranslationX(), 0);
        assertEquals(1f, setting.getAlpha(), 0);

        ui.hideMenu(null);
        idle(300);
        // Back from the resolution menu slides it off to the right and the settings menu back in,
        // while main stays hidden and the preview stays stopped.
        assertEquals(1280f, resolution.getTranslationX(), 0);
        assertEquals(0f, setting.getTranslationX(), 0);
        assertEquals(0f, main.getAlpha(), 0);
        assertFalse(ui.isMainMenuShow());
        assertFalse(previewing());

        ui.hideMenu(null);
        idle(300);
        assertEquals(1f, main.getAlpha(), 0);
        assertEquals(1280f, setting.getTranslationX(), 0);
        assertTrue(ui.isMainMenuShow());
        assertTrue("onMainMenuShow restarts the preview", previewing());
        // The cover hides only after a further wait once the preview runs again.
        idle(1000);
        assertEquals(View.INVISIBLE, view(R.id.cover).getVisibility());
    }
}
