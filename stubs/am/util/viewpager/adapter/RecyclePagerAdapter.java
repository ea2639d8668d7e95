/*
 * Stand-in for the outside library class am.util.viewpager.adapter.RecyclePagerAdapter, which no
 * package registry serves. Written here from what MyViewPager calls: a support-library
 * PagerAdapter that makes pages through view holders and reuses the holders of pages it removed.
 */
package am.util.viewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclePagerAdapter<VH extends RecyclePagerAdapter.PagerViewHolder> extends PagerAdapter {

    private final List<VH> attached = new ArrayList<>();
    private final SparseArray<List<VH>> recycled = new SparseArray<>();

    public abstract int getItemCount();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public int getItemViewType(int position) {
        return 0;
    }

    public void onViewRecycled(VH holder) {
    }

    /**
     * Binds the page at this position again, if it is in the pager now.
     */
    public void notifyItemChanged(int position) {
        for (VH holder : attached) {
            if (holder.position == position) {
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public final int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        List<VH> pool = recycled.get(viewType);
        VH holder = pool == null || pool.isEmpty() ? onCreateViewHolder(container, viewType) : pool.remove(pool.size() - 1);
        holder.viewType = viewType;
        holder.position = position;
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        attached.add(holder);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(ViewGroup container, int position, Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        attached.remove(holder);
        onViewRecycled(holder);
        List<VH> pool = recycled.get(holder.viewType);
        if (pool == null) {
            pool = new ArrayList<>();
            recycled.put(holder.viewType, pool);
        }
        pool.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((PagerViewHolder) object).itemView == view;
    }

    /**
     * After notifyDataSetChanged every page is made again from the new data.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public static class PagerViewHolder {
        public final View itemView;
        int viewType;
        int position;

        public PagerViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
