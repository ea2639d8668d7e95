/*
 * Shows a list of camera sizes as "width x height" rows, each with a radio button, and keeps one
 * row checked. setList loads the sizes, setSelectCameraResolution checks the row whose size
 * matches, and a tap on a row checks it and tells the registered listener the tapped index. The
 * checked index lives in selection, and every change redraws the whole list, so the old row
 * unchecks when a new one is checked.
 */
package com.dorvinix.projectorpartner.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvinix.projectorpartner.R;
import com.dorvinix.projectorpartner.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraResolutionAdapter extends RecyclerView.Adapter<CameraResolutionAdapter.ViewHolder> {

    private RecyclerView recyclerView;
    private Context context;
    /**
     * Cleared when setList replaces the list, so after a reload only setSelectCameraResolution or
     * a tap checks a row.
     */
    private int selection = -1;

    public CameraResolutionAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    ArrayList<Size> cameraResolutions = new ArrayList<>();
    /**
     * Copies the given sizes into cameraResolutions rather than keeping the caller's list. A null
     * list and an empty list both leave it empty.
     */
    public void setList(List<Size> list){
        selection = -1;
        if(list == null || list.size() == 0){
            this.cameraResolutions.clear();
            notifyDataSetChanged();
            return;
        }
        this.cameraResolutions.clear();
        this.cameraResolutions.addAll(list);
        notifyDataSetChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setSelectCameraResolution(Size cameraResolution){
        for(int i = 0; i < cameraResolutions.size(); i++){
            Size cr = cameraResolutions.get(i);
            if(cr.getWidth() == cameraResolution.getWidth() && cr.getHeight() == cameraResolution.getHeight()){
                selection = i;
                LogUtil.i("change position selected : "+selection);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_resolution,null);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Size cr = cameraResolutions.get(position);
        holder.resolution.setText(cr.getWidth() + " x " + cr.getHeight());
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the tapped index before selection moves. The full redraw
                // afterwards unchecks the previously checked row.
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position);
                }
                selection = position;
                notifyDataSetChanged();
            }
        });
        // The radio button takes no clicks, so its checked state comes only from selection and a
        // tap on it reaches the row's listener instead.
        holder.select.setClickable(false);
        if(selection == position){
            LogUtil.i("position selected : "+selection);
            holder.select.setChecked(true);
        }else {
            holder.select.setChecked(false);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        View bg;
        TextView resolution;
        RadioButton select;

        public ViewHolder(View itemView) {
            super(itemView);
            bg = itemView;
            resolution = (TextView) itemView.findViewById(R.id.tv_resolution);
            select = (RadioButton) itemView.findViewById(R.id.rb_select);
        }
    }

    OnItemClickListener onItemClickListener;
    public static interface OnItemClickListener{
        public void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return cameraResolutions.size();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

}
