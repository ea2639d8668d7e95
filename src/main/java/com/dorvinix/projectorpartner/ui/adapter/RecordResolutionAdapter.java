/*
 * Shows recording sizes as labeled rows with a radio button and keeps one row checked. setList
 * loads the sizes, setSelectCameraResolution checks the row matching a given size, and a tap
 * checks the tapped row and tells the listener its index. Rows are labeled by name rather than by
 * width and height, and every change redraws the whole list.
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

public class RecordResolutionAdapter extends RecyclerView.Adapter<RecordResolutionAdapter.ViewHolder> {

    private RecyclerView recyclerView;
    private Context context;
    private int selection = -1;

    public RecordResolutionAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    ArrayList<Size> resolutions = new ArrayList<>();
    /**
     * selection is not reset here, so an index checked before a reload stays checked on whatever
     * row now sits at that index. It stays that way until setSelectCameraResolution or a tap
     * changes it.
     */
    public void setList(List<Size> list){
        if(list == null || list.size() == 0){
            this.resolutions.clear();
            notifyDataSetChanged();
            return;
        }
        this.resolutions.clear();
        this.resolutions.addAll(list);
        notifyDataSetChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setSelectCameraResolution(Size cameraResolution){
        for(int i = 0; i < resolutions.size(); i++){
            Size cr = resolutions.get(i);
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Size cr = resolutions.get(position);
        // Only 1920x1080 and 1280x720 get a label, "1080p" and "720p". Any other size shows an
        // empty text, though its row can still be tapped and checked.
        String text = "";
        if(cr.getWidth() == 1920 && cr.getHeight() == 1080){
            text = "1080p";
        }else if(cr.getWidth() == 1280 && cr.getHeight() == 720){
            text = "720p";
        }
        holder.resolution.setText(text);
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the index before selection moves. The full redraw then
                // unchecks the old row.
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position);
                }
                selection = position;
                notifyDataSetChanged();
            }
        });
        // Disabling clicks on the radio button leaves its state to selection and lets taps on it
        // reach the row.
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

    RecordResolutionAdapter.OnItemClickListener onItemClickListener;
    public static interface OnItemClickListener{
        public void onItemClick(int position);
    }

    public void setOnItemClickListener(RecordResolutionAdapter.OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return resolutions.size();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

}
