package com.dorvinix.projectorpartner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorvinix.projectorpartner.ui.widget.MyImageView;
import com.dorvinix.projectorpartner.ui.widget.MyViewPager;

import am.util.viewpager.adapter.RecyclePagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;

/** Job 17: the full-screen picture pager. */
public class PreviewActivityTest extends AppTest {

    private static final int[][] SIZES = {{1600, 1200}, {1280, 720}, {960, 720}, {800, 600}};
    private final ArrayList<File> files = new ArrayList<>();
    private MyViewPager pager;

    /** Job 17: the page shown gets the full picture, its neighbours thumbnails; so does each page a swipe stops on, in the middle or at the end. */
    @Test
    public void pageStoppedOnGetsFullPictureAndNeighboursThumbnails() throws Exception {
        open(4, 1);
        assertEquals(1, pager.getCurrentItem());
        expect(() -> full(1) && thumbnail(0) && thumbnail(2));

        swipeLeft();
        assertEquals(2, pager.getCurrentItem());
        expect(() -> full(2) && thumbnail(1) && thumbnail(3));

        swipeLeft();
        assertEquals(3, pager.getCurrentItem());
        expect(() -> full(3) && thumbnail(2));
    }

    /** Job 17: two fingers spreading from 200 to 300 px apart zoom the picture 1.5 times. */
    @Test
    public void pinchZoomsPicture() throws Exception {
        open(3, 1);
        expect(() -> full(1));
        float fit = scale(page(1));

        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 500);
        touch(MotionEvent.ACTION_MOVE, 250, 550);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 250, 550);
        touch(MotionEvent.ACTION_UP, 250);
        idle(500);

        assertEquals(1.5f * fit, scale(page(1)), 0.01f);
        assertEquals(1, pager.getCurrentItem());
    }

    /** Job 17: a picture set on a page before the page is laid out is fitted once it is. */
    @Test
    public void pictureSetBeforeLayoutIsFitted() {
        MyImageView view = new MyImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 1280, 800);
        assertEquals(800f / 1200, scale(view), 0.01f);
    }

    /** Job 17: pinched past 3 times with a picture edge on the screen's edge, the snap back to 3 times keeps that edge there. */
    @Test
    public void overPinchSnapsBackWithEdgeInPlace() throws Exception {
        open(1, 0);
        expect(() -> full(0));
        touchAt(1270, MotionEvent.ACTION_DOWN, 350);
        touchAt(1270, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 350, 450);
        touchAt(1270, MotionEvent.ACTION_MOVE, 225, 575);
        touchAt(1270, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 225, 575);
        touchAt(1270, MotionEvent.ACTION_UP, 225);
        idle(500);

        RectF shown = new RectF(0, 0, 1600, 1200);
        page(0).getImageMatrix().mapRect(shown);
        assertEquals(3 * 800f / 1200, scale(page(0)), 0.01f);
        assertEquals(pager.getWidth(), shown.right, 1);
    }

    /** Job 17: a page reused for another file before its earlier picture arrived shows only its own file. */
    @Test
    public void reusedPageShowsOnlyItsOwnFile() throws Exception {
        open(4, 0);
        expect(() -> full(0) && thumbnail(1));
        PagerAdapter adapter = pager.getAdapter();
        Object reused = adapter.instantiateItem(pager, 2);
        adapter.destroyItem(pager, 2, reused);
        assertEquals(reused, adapter.instantiateItem(pager, 1));
        AtomicBoolean loaded = new AtomicBoolean();
        Glide.with(pager.getContext()).asBitmap().load(files.get(2)).apply(new RequestOptions().override(200, 200))
                .into(new SimpleTarget<Bitmap>() {
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        loaded.set(true);
                    }
                });
        waitFor(loaded::get);
        Drawable shown = ((ImageView) ((RecyclePagerAdapter.PagerViewHolder) reused).itemView).getDrawable();
        assertEquals(SIZES[1][0] * shown.getIntrinsicHeight(), SIZES[1][1] * shown.getIntrinsicWidth(), SIZES[1][0]);
    }

    /** Job 17: no files empty the pager at its next layout. */
    @Test
    public void noFilesEmptyPager() throws Exception {
        open(2, 0);
        pager.setData(null);
        pager.requestLayout();
        idle(100);
        assertEquals(0, pager.getChildCount());
    }

    private void open(int count, int index) throws IOException {
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), i + ".jpeg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Device.scene(SIZES[i][0], SIZES[i][1]).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(file);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("files", files).putExtra("index", index);
        pager = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get().findViewById(R.id.vp);
    }

    /** A finger drags the page from right to left; the display then draws frames until the pager settles. */
    private void swipeLeft() {
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1100, 400, 0));
        for (int step = 1; step <= 10; step++) {
            idle(10);
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1100 - step * 100, 400, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 400, 0));
        for (int frame = 0; frame < 40; frame++) {
            pager.computeScroll();
            idle(16);
        }
    }

    /** Fingers at x 640 and these heights, sent through the pager. */
    private void touch(int action, float... ys) {
        touchAt(640, action, ys);
    }

    /** Fingers at x and these heights, sent through the pager. */
    private void touchAt(float x, int action, float... ys) {
        float[] xy = new float[ys.length * 2];
        for (int i = 0; i < ys.length; i++) {
            xy[2 * i] = x;
            xy[2 * i + 1] = ys[i];
        }
        pager.dispatchTouchEvent(Device.fingers(action, xy));
        idle(20);
    }

    private ImageView page(int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The page shows its file at the file's own pixel size. */
    private boolean full(int position) {
        Drawable picture = page(position).getDrawable();
        return picture != null && picture.getIntrinsicWidth() == SIZES[position][0] && picture.getIntrinsicHeight() == SIZES[position][1];
    }

    /** The page shows its file scaled down to 200 px on its short side (not the loading drawable). */
    private boolean thumbnail(int position) {
        Drawable picture = page(position).getDrawable();
        if (picture == null) {
            return false;
        }
        int width = picture.getIntrinsicWidth();
        int height = picture.getIntrinsicHeight();
        return Math.min(width, height) <= 200 && Math.abs(width * SIZES[position][1] - height * SIZES[position][0]) <= SIZES[position][0];
    }

    /** Waits for Glide's decoding until the condition holds; a time-out names what each page shows. */
    private void expect(Callable<Boolean> condition) throws Exception {
        try {
            waitFor(condition);
        } catch (AssertionError timedOut) {
            StringBuilder pages = new StringBuilder("pages shown:");
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                Drawable picture = ((ImageView) page).getDrawable();
                pages.append(' ').append(page.getTag()).append('=').append(picture == null ? "none" : picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight());
            }
            throw new AssertionError(pages.toString());
        }
    }
}
