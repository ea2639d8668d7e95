/*
 * Shows a list of image files as swipeable pages, loading a 200x200 thumbnail for each page and a
 * full-size bitmap for the page the user settles on. The page-change listener and the adapter
 * share one-shot flags: the listener sets loadSource, idle or loadThumbNail and asks for a rebind,
 * and the next holder bind reads the flag, clears it and picks which load to start. A pending
 * full-size load is kept in sourceTarget so a real drag can cancel it. Once that load has
 * finished, selecting another page rebinds the old page back to a thumbnail. The touch overrides
 * log each event, and intercepting can be turned off.
 */
package com.dorvinix.projectorpartner.ui.widget;

import am.util.viewpager.adapter.RecyclePagerAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.dorvinix.projectorpartner.R;
import com.dorvinix.projectorpartner.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends ViewPager {

    /**
     * Backing list for the adapter; setData refills it in place, and its size decides which pages
     * count as first or last.
     */
    private ArrayList<File> images = new ArrayList<>();

    private MyRecyclePagerAdapter adapter;

    /**
     * index is the selected page and lastIndex the one selected before it, so the previous page
     * can be swapped back to a thumbnail.
     */
    private int lastIndex;
    private int index;

    /**
     * Set once a first or last page has asked for its full-size load, so further idle events while
     * bouncing at that edge do not reload it; cleared when a middle page settles or a drag cancels
     * the pending load.
     */
    private boolean isBound;
    private boolean swapAble;
    private boolean isScrollReal;//是否真的划过
    private boolean isSourceAlready;//是否source已经加载完毕
    /**
     * The in-flight full-size load, or null when none is pending or its bitmap is already shown.
     */
    private SimpleTarget<Bitmap> sourceTarget;

    /**
     * When false, onInterceptTouchEvent returns false and the pager never takes a gesture away
     * from its children.
     */
    boolean interceptTouch = true;

    private Context context;

    public MyViewPager(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        adapter = new MyRecyclePagerAdapter();
        setAdapter(adapter);
        // Field initializers run before the constructor body, so onPageChangeListener is already
        // set here.
        setOnPageChangeListener(onPageChangeListener);
    }

    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only a nonzero pixel offset counts, so a touch that never moves the pages does not
            // mark the scroll as real.
            if (positionOffsetPixels != 0 && !isScrollReal) {
                isScrollReal = true;
            }
        }

        @Override
        public void onPageSelected(int position) {
            Log.i("tag", "onPageSelected:" + position);
            // Example: swiping from page 2 to page 3 gives lastIndex 2 and index 3; if page 2 had
            // its full-size bitmap, page 2 is rebound as a thumbnail.
            lastIndex = index;
            index = position;
            
            if (isSourceAlready) {//source 加载完成
                Log.i("tag", "index " + lastIndex + ", source已加载，变为thumbNail");
                isSourceAlready = false;

                // loadThumbNail makes that rebind keep the full-size bitmap on screen until the
                // thumbnail arrives, instead of showing the loading drawable first.
                adapter.setLoadThumbNail(true);
                adapter.notifyItemChanged(lastIndex);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    Log.i("tag", "onPageScrollStateChanged: SCROLL_STATE_IDLE");
                    // Example with 5 pages: settling on page 4 requests a full-size rebind of page
                    // 4 once; a later bounce there finds isBound already true and does nothing.
                    if (index == 0 || index == images.size() - 1) {
                        if (!isBound) {//反弹时
                            isBound = true;
                            adapter.setLoadSource(true);
                            adapter.notifyItemChanged(index);
                        }
                    } else {
                        // For a middle page the full-size load is not started here; the next
                        // thumbnail bind reads idle and then rebinds index at full size.
                        adapter.setIdle(true);
                        if (isBound) {
                            isBound = false;
                        }
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    Log.i("tag", "onPageScrollStateChanged: SCROLL_STATE_DRAGGING");
                    // A pending full-size load is cancelled only when the pages really moved and
                    // the load has not yet finished (the target is nulled once its page shows it).
                    if (isScrollReal)//真的拖动了
                        if (sourceTarget != null) {
                            Glide.with(context).clear(sourceTarget);
                            sourceTarget = null;

                            // Clearing isBound lets an edge page ask for its full-size load again
                            // the next time it settles.
                            if (isBound) {
                                isBound = false;
                            }
                            Log.i("tag", "index " + index + " 没完成source加载，取消加载");
                        }
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    Log.i("tag", "onPageScrollStateChanged: SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    public void setData(List<File> fileList) {
        images.clear();
        if (fileList != null) {
            // Only the first holder bound after this call loads at full size, because that bind
            // clears the flag.
            adapter.setLoadSource(true);
            images.addAll(fileList);
        }
        // Also runs for a null list, leaving the pager empty.
        adapter.notifyDataSetChanged();
    }

    class MyRecyclePagerAdapter extends RecyclePagerAdapter<MyPagerViewHolder> {

        private boolean idle;

        private boolean loadSource;

        private boolean loadThumbNail;

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public MyPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyPagerViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(MyPagerViewHolder holder, int position) {
            holder.setData(images.get(position), position);
            holder.setTag(position);
        }

        @Override
        public int getItemViewType(int position) {
            // One view type, so any recycled holder can be bound to any page.
            return 0;
        }

        @Override
        public void onViewRecycled(MyPagerViewHolder holder) {
            super.onViewRecycled(holder);
        }

        public boolean isIdle() {
            return idle;
        }

        public void setIdle(boolean idle) {
            this.idle = idle;
        }

        public boolean isLoadSource() {
            return loadSource;
        }

        public void setLoadSource(boolean loadSource) {
            this.loadSource = loadSource;
        }

        public boolean isLoadThumbNail() {
            return loadThumbNail;
        }

        public void setLoadThumbNail(boolean loadThumbNail) {
            this.loadThumbNail = loadThumbNail;
        }
    }

    class MyPagerViewHolder extends RecyclePagerAdapter.PagerViewHolder {
        private MyImageView iv;
        /**
         * The file this holder shows now. A load that finishes after the holder was bound to
         * another file is dropped.
         */
        private File file;

        public MyPagerViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.img_preview, parent, false));
            iv = (MyImageView) itemView.findViewById(R.id.iv);
            iv.setMyViewPager(MyViewPager.this);
        }


        /**
         * Starts either a full-size or a thumbnail load for file, chosen by the adapter flags;
         * position is used only in log messages.
         */
        public void setData(File file, int position) {
            this.file = file;
            if (adapter.isLoadSource()) {
                // Consumed at once so only this bind loads at full size; later binds fall through
                // to thumbnails.
                adapter.setLoadSource(false);
                Log.i("tag", "index: " + position + ", load Source");
                // Kept in the pager's field, not the holder, so a drag can cancel it from the
                // listener.
                sourceTarget = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A reference comparison: a result is shown only if this holder still
                        // holds the very same File object it was started for.
                        if (file != MyPagerViewHolder.this.file) {
                            return;
                        }
                        Log.i("tag", "index: " + position + ", load Source finish [" + resource.getWidth() + "," + resource.getHeight() + "]");
                        iv.setImageBitmap(resource);

                        // Nulling the target keeps a later drag from cancelling an already shown
                        // load, and isSourceAlready tells the next page selection to swap this
                        // page back to a thumbnail.
                        sourceTarget = null;
                        isSourceAlready = true;
                    }
                };
                // Decodes at the file's own pixel size in full ARGB_8888 colour, at low priority
                // so thumbnail loads go first.
                Glide.with(context)
                        .asBitmap()
                        .load(file)
                        .apply(new RequestOptions()
                                .priority(Priority.LOW)
                                .format(DecodeFormat.PREFER_ARGB_8888)
                                .override(Target.SIZE_ORIGINAL)
                        )
                        .into(sourceTarget);
            } else {
                Log.i("tag", "index: " + position + ", load ThumbNail");
                // A fresh bind shows the loading drawable until the thumbnail is ready; a rebind
                // that replaces a full-size bitmap consumes loadThumbNail and keeps the old bitmap
                // meanwhile.
                if (!adapter.isLoadThumbNail()) {
                    iv.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_loading));
                } else {
                    adapter.setLoadThumbNail(false);
                }
                // Thumbnails are limited to 200x200 and run at high priority.
                Glide.with(context)
                        .asBitmap()
                        .load(file)
                        .apply(new RequestOptions()
                                .priority(Priority.HIGH)
                                .override(200, 200)
                        )
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (file != MyPagerViewHolder.this.file) {
                                    return;
                                }
                                Log.i("tag", "index: " + position + ", load ThumbNail finish [" + resource.getWidth() + "," + resource.getHeight() + "]");
                                iv.setImageBitmap(resource);
                            }
                        });
                // After a middle page has settled, the first thumbnail bind consumes idle and
                // requests a full-size rebind of the selected page, which takes the loadSource
                // branch above.
                if (adapter.isIdle()) {
                    adapter.setIdle(false);
                    adapter.setLoadSource(true);
                    adapter.notifyItemChanged(index);
                }
            }
        }

        public void setTag(int position) {
            itemView.setTag(position);
        }
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interceptTouch off, super is not consulted and the result stays false.
        boolean result = false;
        if (interceptTouch) {
            result = super.onInterceptTouchEvent(ev);
        }
        // The action name is used only for the log line; actions not listed are logged with an
        // empty name.
        String action = "";
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                action = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                action = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_UP:
                action = "ACTION_UP";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                action = "ACTION_POINTER_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_UP:
                action = "ACTION_POINTER_UP";
                break;
        }
        LogUtil.i("tag", "onInterceptTouchEvent: " + action + " result: " + result);
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dispatch runs through super first so the logged result is the real outcome.
        boolean result = super.dispatchTouchEvent(ev);
        String action = "";
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                action = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                action = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_UP:
                action = "ACTION_UP";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                action = "ACTION_POINTER_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_UP:
                action = "ACTION_POINTER_UP";
                break;
        }
        LogUtil.i("tag", "dispatchTouchEvent: " + action + " result: " + result);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        String action = "";
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                action = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                action = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_UP:
                action = "ACTION_UP";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                action = "ACTION_POINTER_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_UP:
                action = "ACTION_POINTER_UP";
                break;
        }
        // Super still handles the event, so paging works on events that reach it; its result is
        // only logged.
        boolean result = super.onTouchEvent(ev);
        LogUtil.i("tag", "onTouchEvent: " + action + " result: " + result);
        // The value reported to the caller is always false, whatever super returned.
        return false;
    }
}
