/*
 * Checks FileUtil's listing, tree deletion and rename results on a real folder in the app's cache
 * directory. It also checks FolderAdapter's file filter and selection rules inside a RecyclerView
 * with a three-column grid, hosted in a bare Activity. The file helper gives each file content and
 * a chosen modification time, and that time drives every order asserted here. idle, from AppTest,
 * is called after each click and list change before the adapter is read.
 */
package com.dorvinix.projectorpartner;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dorvinix.projectorpartner.ui.adapter.FolderAdapter;
import com.dorvinix.projectorpartner.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The gallery rules under job 16: listing, renaming, deleting, filtering and selecting files. */
public class FileRulesTest extends AppTest {

    private File folder;

    @Before
    public void makeFolder() {
        // The same cache folder is used by every test and made before each one; mkdirs does
        // nothing if the folder exists.
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
        folder.mkdirs();
    }

    /**
     * Writes the name as the content, so no file is empty, then sets the modification time the
     * listing sorts on.
     */
    private File file(String name, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(modified);
        return file;
    }

    /** Job 16: files newest first, none for an empty or missing folder; deleting a folder removes its tree. */
    @Test
    public void listNewestFirstAndDeleteTree() throws IOException {
        // An empty folder gives null, not an empty list, just as a missing path does.
        assertNull(FileUtil.getFileListOnPath(folder.getPath()));
        assertNull(FileUtil.getFileListOnPath(folder.getPath() + "/missing"));
        File old = file("a.jpeg", 1000000), newest = file("b.jpeg", 3000000), middle = file("c.mp4", 2000000);
        // The order is by modification time, newest first, and not by name: b (3000000), c
        // (2000000), a (1000000).
        assertEquals(Arrays.asList(newest, middle, old), FileUtil.getFileListOnPath(folder.getPath()));

        File sub = new File(folder, "sub");
        sub.mkdirs();
        new File(sub, "d.jpeg").createNewFile();
        // The folder holds a file and a subfolder with its own file, and all of it is gone after
        // one call.
        FileUtil.deleteFile(folder);
        assertFalse(folder.exists());
    }

    /** Job 16: rename gives 0 for the same name, -1 for a taken name (nothing moves), -2 when the rename fails, 1 once renamed on disk. */
    @Test
    public void renameOutcomes() throws IOException {
        File a = file("a.jpeg", 1000000);
        File b = file("b.jpeg", 2000000);
        assertEquals(0, FileUtil.renameFile(RuntimeEnvironment.getApplication(), a, "a.jpeg"));
        assertEquals(-1, FileUtil.renameFile(RuntimeEnvironment.getApplication(), a, "b.jpeg"));
        assertTrue(a.exists() && b.exists());
        // A 305-character name is past the usual 255-byte file name limit, so the rename fails on
        // disk and a is left in place.
        assertEquals(-2, FileUtil.renameFile(RuntimeEnvironment.getApplication(), a, "c".repeat(300) + ".jpeg"));
        assertTrue(a.exists());
        assertEquals(1, FileUtil.renameFile(RuntimeEnvironment.getApplication(), a, "c.jpeg"));
        assertFalse(a.exists());
        assertTrue(new File(folder, "c.jpeg").exists());
    }

    /** Job 16: photo tabs keep .jpeg, .jpg and .png, video tabs .mp4; long press starts selecting, taps toggle, all/none, an empty list clears it. */
    @Test
    public void folderAdapterFiltersAndSelects() throws IOException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new GridLayoutManager(host, 3));
        host.setContentView(list);
        FolderAdapter adapter = new FolderAdapter(host, list);
        adapter.setItemWidth(100);
        list.setAdapter(adapter);
        final List<Integer> selectCounts = new ArrayList<>();
        adapter.setOnItemClickListener(new FolderAdapter.OnItemClickListener() {
            public void onClickPhoto(File file, int position) {
            }

            public void onClickVideo(File file) {
            }

            public void onItemSelect(int count) {
                selectCounts.add(count);
            }
        });
        // 4.JPEG has an upper-case extension and is left out of the photo tab below, so the
        // extension match is case-sensitive.
        List<File> files = Arrays.asList(file("1.jpeg", 5000000), file("2.mp4", 4000000), file("3.jpg", 3000000),
                file("4.JPEG", 2000000), file("5.png", 1000000));

        adapter.setMode(FolderAdapter.VIDEO);
        adapter.setList(files);
        assertEquals(Collections.singletonList(files.get(1)), adapter.getFiles());
        adapter.setMode(FolderAdapter.PHOTO);
        adapter.setList(files);
        // The kept files stay in the order given: 1.jpeg, 3.jpg, 5.png.
        assertEquals(Arrays.asList(files.get(0), files.get(2), files.get(4)), adapter.getFiles());
        idle(100);

        assertFalse(adapter.isSelectMode());
        // Position 1 is now 3.jpg, so the long press starts select mode with that file.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        idle(100);
        assertTrue(adapter.isSelectMode());
        assertEquals(Collections.singletonList(files.get(2)), adapter.getSelectedFiles());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        assertEquals(Collections.singletonList(files.get(0)), adapter.getSelectedFiles());
        // The tap adding 1.jpeg reports 2 and the tap removing 3.jpg reports 1; the long press
        // itself reported no count.
        assertEquals(Arrays.asList(2, 1), selectCounts);

        // Clearing the returned list leaves the count at 1, so the count is not read from that
        // list.
        adapter.getSelectedFiles().clear();
        assertEquals(1, adapter.getSelectCount());
        adapter.selectAll();
        // After selectAll, a null list empties the adapter and also drops the selection count to
        // 0.
        adapter.setList(null);
        assertEquals(0, adapter.getItemCount());
        assertEquals(0, adapter.getSelectCount());
    }
}
