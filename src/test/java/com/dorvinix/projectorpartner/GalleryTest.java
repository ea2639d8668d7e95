/*
 * Drives the app's main activity through AppTest's start, click, grant, view and idle helpers to
 * check the gallery panel. It covers the storage permission answer, tab listing, the spaced grid,
 * opening files in a viewer, select mode, rename, share, delete and back. savedFiles writes six
 * JPEG photos with shuffled names, each a minute older than the one before, plus a newer .txt file
 * and two videos. The order asserts can therefore pass only by time, and the text file must be
 * left out. The helpers at the end find the adapter, items and label texts, and read the intents
 * the activity started.
 */
package com.dorvinix.projectorpartner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvinix.projectorpartner.camera.CameraUtil;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.ui.adapter.FolderAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the gallery of saved photos and videos. */
public class GalleryTest extends AppTest {

    /**
     * Base modification time for the saved files; the photos step back from it a minute at a time.
     */
    private static final long TIME = 1_600_000_000_000L;
    /** Newest first; the names are in no time order. */
    private File[] photos;
    private File[] videos;

    @Before
    public void savedFiles() throws IOException {
        // The names are neither alphabetical nor reversed, so a name sort would not give the
        // expected order.
        String[] names = {"c", "a", "f", "b", "e", "d"};
        photos = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            photos[i] = save(new File(photoFolder(), names[i] + ".jpeg"), TIME - i * 60000);
        }
        // Newest of all but not a photo type, so the photo tab must still list exactly the six
        // photos.
        save(new File(photoFolder(), "newest.txt"), TIME + 60000);
        File videoFolder = new File(Parameter.DEFAULT_RECORD_OUTPUT_PATH);
        videos = new File[]{save(new File(videoFolder, "a.mp4"), TIME), save(new File(videoFolder, "b.mp4"), TIME - 60000)};
    }

    /** Job 16: storage refused once, then allowed: tabs list newest first in the spaced grid; a tap opens the viewer. */
    @Test
    public void galleryListsNewestFirstAndOpensFilesInViewer() {
        start();
        click(R.id.btn_folder);
        // The first answer refuses storage; the warning's positive button closes it, and the
        // gallery must stay hidden.
        Device.answerPermissions(activity, STORAGE);
        idle(100);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.warning_permission_storage_folder), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(galleryOnScreen());

        click(R.id.btn_folder);
        Device.answerPermissions(activity);
        // A longer wait than the others, because galleryOnScreen also needs the panel's
        // translation back at 0.
        idle(1500);
        assertTrue(galleryOnScreen());
        assertEquals(Arrays.asList(photos), adapter().getFiles());

        // 5 columns of (1280 - 96) / 5 px with 16 px gaps, the edges included.
        for (int column = 0; column < 5; column++) {
            View cell = item(column);
            // Each cell is 1184 / 5 = 236.8 px, with six 16 px gaps making up the other 96; column
            // 2 starts at 16 + 2 × 252.8 = 521.6, with 1 px allowed for rounding.
            assertEquals(16 + column * (1184 / 5.0 + 16), cell.getLeft(), 1);
            assertEquals(1184 / 5.0, cell.getWidth(), 1);
            assertEquals(16, cell.getTop());
        }
        assertEquals(1280 - 16, item(4).getRight());
        assertEquals(16, item(1).getLeft() - item(0).getRight());
        // The sixth photo wraps to a second row that starts at the left edge, 16 px below the
        // first.
        assertEquals(16, item(5).getLeft());
        assertEquals(16, item(5).getTop() - item(0).getBottom());

        item(0).performClick();
        // photos[0], the newest, is the first cell, and tapping it outside select mode opens the
        // viewer.
        assertViewed(photos[0], "image/jpeg");

        view(R.id.video).performClick();
        idle(500);
        // The video tab lists a.mp4 before the older b.mp4.
        assertEquals(Arrays.asList(videos), adapter().getFiles());
        item(0).performClick();
        assertViewed(videos[0], "video/mp4");
    }

    /** Job 16: long press, select all / none, count, and rename with its "no change" and "name taken" answers. */
    @Test
    public void selectModeAndRename() throws Exception {
        openGallery();
        item(0).performLongClick();
        idle(500);
        assertTrue(adapter().isSelectMode());
        assertEquals(View.VISIBLE, view(R.id.edit).getVisibility());
        assertEquals(activity.getString(R.string.select_all), text(R.id.edit));
        assertEquals(count(1), text(R.id.selectCount));

        // The same button switches between selecting all six and none, and its label changes with
        // it.
        view(R.id.edit).performClick();
        idle(500);
        assertEquals(count(6), text(R.id.selectCount));
        assertEquals(activity.getString(R.string.select_none), text(R.id.edit));
        view(R.id.edit).performClick();
        idle(500);
        assertEquals(count(0), text(R.id.selectCount));
        assertEquals(activity.getString(R.string.select_all), text(R.id.edit));

        item(2).performClick();
        idle(500);
        assertEquals(count(1), text(R.id.selectCount));
        view(R.id.rename).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit);
        assertEquals(photos[2].getName(), name.getText().toString());

        // The unchanged name and a taken name each give their own toast; the dialog stays open and
        // the file is not renamed.
        confirm(dialog, photos[2].getName(), R.string.rename_no_change);
        confirm(dialog, photos[0].getName(), R.string.rename_duplicate);
        assertTrue(dialog.isShowing());
        assertTrue(photos[2].exists());

        name.setText("renamed.jpeg");
        dialog.findViewById(R.id.confirm).performClick();
        // Success ends select mode, so the wait ends there, not after a fixed time.
        waitFor(() -> !adapter().isSelectMode());
        File renamed = new File(photoFolder(), "renamed.jpeg");
        assertFalse(photos[2].exists());
        assertTrue(renamed.exists());
        assertFalse(dialog.isShowing());
        // Renaming keeps the modification time, so the file stays third in the time order.
        assertEquals(renamed, adapter().getFiles().get(2));
        assertEquals(6, adapter().getItemCount());
        assertEquals(View.INVISIBLE, view(R.id.edit).getVisibility());
    }

    /** Job 16: share the selection in one chooser, delete it, then back leaves select mode and the gallery. */
    @Test
    public void shareDeleteAndBack() throws Exception {
        openGallery();
        item(0).performLongClick();
        idle(500);
        item(1).performClick();
        idle(500);
        assertEquals(count(2), text(R.id.selectCount));

        view(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Both selected files are photos, so the share carries the JPEG type and their Uris in
        // selection order.
        assertEquals("image/jpeg", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.fromFile(photos[0]), Uri.fromFile(photos[1])), uris);

        view(R.id.delete).performClick();
        waitFor(() -> !adapter().isSelectMode());
        assertFalse(photos[0].exists() || photos[1].exists());
        // The four older photos remain, still newest first.
        assertEquals(Arrays.asList(photos).subList(2, 6), adapter().getFiles());

        item(0).performLongClick();
        idle(500);
        // The first back only leaves select mode; the second closes the gallery, after which the
        // camera preview runs and the folder button takes clicks again.
        click(R.id.lf_back);
        assertFalse(adapter().isSelectMode());
        assertEquals(View.INVISIBLE, view(R.id.selectCount).getVisibility());
        assertTrue(galleryOnScreen());

        click(R.id.lf_back);
        assertFalse(galleryOnScreen());
        assertTrue(shadowOf(CameraUtil.getInstance().getCamera()).isPreviewing());
        assertTrue(view(R.id.btn_folder).isClickable());
    }

    /** Job 16: a held press selects without opening the file, and in select mode adds the file once and counts it. */
    @Test
    public void longPressSelectsWithoutClick() {
        openGallery();
        shadowOf(activity).clearNextStartedActivities();
        hold(item(0));
        assertTrue(adapter().isSelectMode());
        // No viewer was started, so the long press did not also count as a click.
        assertNull(shadowOf(activity).getNextStartedActivity());
        hold(item(1));
        assertEquals(Arrays.asList(photos[0], photos[1]), adapter().getSelectedFiles());
        assertEquals(count(2), text(R.id.selectCount));
    }

    /** A finger held on the view until the long press takes effect, then lifted at once. */
    private void hold(View view) {
        // The selection count before the press shows when the long press has taken effect.
        int selected = adapter().getSelectCount();
        view.dispatchTouchEvent(Device.fingers(MotionEvent.ACTION_DOWN, 10, 10));
        // Waits until just under the long-press timeout, then runs main-looper tasks one by one,
        // at most 100, until the count changes, so the finger lifts right after the long press.
        idle(ViewConfiguration.getLongPressTimeout() - 50);
        for (int i = 0; i < 100 && adapter().getSelectCount() == selected; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        view.dispatchTouchEvent(Device.fingers(MotionEvent.ACTION_UP, 10, 10));
        idle(500);
    }

    private void openGallery() {
        grant(STORAGE);
        start();
        click(R.id.btn_folder);
    }

    private boolean galleryOnScreen() {
        View menu = view(R.id.lf_rv_image);
        // Climbs from the list to the ancestor that sits beside the TextureView, which is the
        // panel.
        while (menu.getParent() != view(R.id.textureView).getParent()) {
            menu = (View) menu.getParent();
        }
        // Counts the panel as showing only when it is shown and not slid aside.
        return menu.isShown() && menu.getTranslationX() == 0;
    }

    private void confirm(AlertDialog dialog, String name, int message) throws Exception {
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        dialog.findViewById(R.id.confirm).performClick();
        String expected = activity.getString(message);
        // Waits until the latest toast shows the expected message, not for a fixed time.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertViewed(File file, String type) {
        // Takes the next started intent, which must be a view of the file's Uri with the given
        // MIME type.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(file), intent.getData());
        assertEquals(type, intent.getType());
    }

    private FolderAdapter adapter() {
        return (FolderAdapter) ((RecyclerView) view(R.id.lf_rv_image)).getAdapter();
    }

    private View item(int position) {
        return ((RecyclerView) view(R.id.lf_rv_image)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String count(int n) {
        // The label is the two strings with the number between them, as the select-count view
        // shows it.
        return activity.getString(R.string.already_select) + n + activity.getString(R.string.item);
    }

    private static File save(File file, long time) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real JPEG of the test scene, so the files can be decoded as images.
            Device.scene(64, 48).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Asserted because the order checks depend on these times having been set.
        assertTrue(file.setLastModified(time));
        return file;
    }
}
