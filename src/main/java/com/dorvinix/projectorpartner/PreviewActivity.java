/*
 * Shows a full-screen, swipeable preview of image files passed in the launching intent, opening at
 * a given index. onCreate binds the pager, fills it, raises Glide's memory category and starts an
 * orientation listener whose callback switches between landscape and reverse landscape; onDestroy
 * undoes both. The starting orientation follows the listener class's static mOrientation.
 */
package com.dorvinix.projectorpartner;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.dorvinix.projectorpartner.ui.MyOrientationEventListener;
import com.dorvinix.projectorpartner.ui.widget.MyViewPager;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity {

    private static final String TAG = "PreviewActivity";

    @InjectView(R.id.vp)
    MyViewPager vp;

    /**
     * Holds the intent's files in order; it stays empty when there is no "files" extra, so the
     * pager then gets an empty list.
     */
    private ArrayList<File> images = new ArrayList<File>();
    private Context context;

    private MyOrientationEventListener orientationEventListener;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ButterKnife.inject(this);

        context = this;
        initView();
        // Glide.get returns the app-wide instance, so this setting affects the whole app until
        // onDestroy restores it to NORMAL.
        Glide.get(context).setMemoryCategory(MemoryCategory.HIGH);
        orientationEventListener = new MyOrientationEventListener(context);
        orientationEventListener.setCallback(orientationChangedCallback);
        orientationEventListener.enable();

        // 1: landscape, 2: reverse landscape
        if (MyOrientationEventListener.mOrientation == MyOrientationEventListener.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (MyOrientationEventListener.mOrientation == MyOrientationEventListener.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(context).setMemoryCategory(MemoryCategory.NORMAL);
        // Stops the callbacks so they no longer call setRequestedOrientation once the activity is
        // destroyed.
        orientationEventListener.disable();
    }

    /**
     * 设置全屏
     */
    public void hideSystemUI() {
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat on, so older versions use the
        // legacy STATUS_BAR_HIDDEN flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.STATUS_BAR_HIDDEN;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so full screen returns when the activity comes back to the
        // foreground.
        hideSystemUI();
    }

    private void initView() {
        // The cast is unchecked, so the extra must be an ArrayList of File; a missing extra gives
        // null, which the next check handles.
        ArrayList<File> files = (ArrayList<File>) getIntent().getSerializableExtra("files");
        if (null != files) {
            images.addAll(files);
        }
        // Defaults to the first page; for example, index 3 with five files opens on the fourth
        // image.
        int index = getIntent().getIntExtra("index", 0);
        vp.setData(images);
        vp.setCurrentItem(index);
    }

    private MyOrientationEventListener.OrientationChangedCallback orientationChangedCallback = new MyOrientationEventListener.OrientationChangedCallback() {
        @Override
        public void onLandscape() {
            PreviewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onReverseLandscape() {
            PreviewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    };

}
