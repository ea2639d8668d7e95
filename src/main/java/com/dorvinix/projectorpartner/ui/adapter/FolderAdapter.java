/*
 * Shows image or video files from a folder as a grid of thumbnails and manages a multi-select mode
 * over them. setMode picks which file names setList keeps, setItemWidth sizes the thumbnails, and
 * onBindViewHolder loads each one with Glide and wires its click and long-press handlers. Outside
 * select mode a tap opens the file through the listener and a long press enters select mode.
 * Inside it, taps and long presses toggle files in selectedFiles and report the new count.
 * selectAll, selectNone and cancelSelectMode change the selection from outside, and the getters
 * hand out copies of the lists.
 */
package com.dorvinix.projectorpartner.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvinix.projectorpartner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    private RecyclerView recyclerView;
    private Context context;

    /**
     * Values for setMode. mode starts at 0, so PHOTO applies until setMode is called.
     */
    public static final int PHOTO = 0;
    public static final int VIDEO = 1;
    private int mode;

    public FolderAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    ArrayList<File> files = new ArrayList<>();
    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * The filter depends on mode, so setMode must come before setList. A mode other than PHOTO or
     * VIDEO keeps every file. A null or empty list also clears the selection, while a non-empty
     * one leaves selectedFiles as they are.
     */
    public void setList(List<File> list){
        if(list == null || list.size() == 0){
            this.files.clear();
            this.selectedFiles.clear();
            notifyDataSetChanged();
            return;
        }
        this.files.clear();
        if(mode == PHOTO){
            list = filtratePicture(list);
        }else if(mode == VIDEO){
            list = filtrateVideo(list);
        }
        this.files.addAll(list);
        notifyDataSetChanged();
    }

    private List<File> filtratePicture(List<File> list){
        List<File> realFileList = new ArrayList<>();
        for(int i = 0; i < list.size(); i++){
            File temp = list.get(i);
            // Names ending in ".jpeg", ".jpg" or ".png" pass. The test is case-sensitive.
            if(temp.getName().endsWith(".jpeg") || temp.getName().endsWith(".jpg") || temp.getName().endsWith(".png")){
                realFileList.add(temp);
            }
        }
        return realFileList;
    }

    private List<File> filtrateVideo(List<File> list){
        List<File> realFileList = new ArrayList<>();
        for(int i = 0; i < list.size(); i++){
            File temp = list.get(i);
            // Only names ending exactly in ".mp4" pass, and the test is case-sensitive.
            if(temp.getName().endsWith(".mp4")){
                realFileList.add(temp);
            }
        }
        return realFileList;
    }

    ArrayList<File> selectedFiles = new ArrayList<>();
    private boolean isSelectMode;

    /**
     * Leaves select mode and drops every selected file. The redraw hides the select marks on all
     * rows.
     */
    public void cancelSelectMode(){
        isSelectMode = false;
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public int getSelectCount(){
        return selectedFiles.size();
    }

    /**
     * Returns a shallow copy, so callers can change the returned list without altering the
     * adapter's selection.
     */
    public ArrayList<File> getSelectedFiles(){
        return (ArrayList<File>) selectedFiles.clone();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_image,null);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final File file = files.get(position);
        // Height is three quarters of the width, divided first: an itemWidth of 250 gives 250 / 4
        // = 62, then 62 * 3 = 186. itemWidth comes from setItemWidth and is 0 until it is called.
        int itemHeight = itemWidth / 4 * 3;
        Glide.with(context).load(file).apply(new RequestOptions().placeholder(R.mipmap.loading_pic).override(itemWidth,itemHeight)).into(holder.image);

        View.OnClickListener clickListener;
        View.OnLongClickListener longClickListener;
        if(isSelectMode){
            holder.select.setVisibility(View.VISIBLE);
            // Membership uses File.equals, which compares paths. isSelected is fixed at bind time,
            // so each toggle calls notifyItemChanged to rebind the row and capture the new state
            // before the next tap.
            final boolean isSelected = selectedFiles.contains(file);
            if(isSelected){
                holder.select.setImageResource(R.mipmap.selected);
            }else {
                holder.select.setImageResource(R.mipmap.unselected);
            }
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelected){
                        selectedFiles.remove(file);
                    }else {
                        selectedFiles.add(file);
                    }
                    FolderAdapter.this.notifyItemChanged(position);
                    if(onItemClickListener != null){
                        onItemClickListener.onItemSelect(selectedFiles.size());
                    }
                }
            };
            // A long press in select mode toggles and reports the count like a click. Returning
            // true consumes it, so no click follows to toggle the same file again.
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(isSelected){
                        selectedFiles.remove(file);
                    }else {
                        selectedFiles.add(file);
                    }
                    FolderAdapter.this.notifyItemChanged(position);
                    if(onItemClickListener != null){
                        onItemClickListener.onItemSelect(selectedFiles.size());
                    }
                    return true;
                }
            };
        }else {
            // INVISIBLE rather than GONE keeps the mark's space, so rows keep the same layout in
            // both modes.
            holder.select.setVisibility(View.INVISIBLE);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        // Photos report their position as well, while videos report only the file.
                        // In a mode other than PHOTO or VIDEO a tap does nothing.
                        if(mode == PHOTO) {
                            onItemClickListener.onClickPhoto(file,position);
                        }else if(mode == VIDEO){
                            onItemClickListener.onClickVideo(file);
                        }
                    }
                }
            };
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Entering select mode with the pressed file already picked. The full redraw
                    // shows the select marks on every row. Returning true consumes the press, so
                    // the file is not also opened.
                    isSelectMode = true;
                    selectedFiles.add(file);
                    FolderAdapter.this.notifyDataSetChanged();
                    if(onItemLongClickListener != null){
                        onItemLongClickListener.onItemLongClick();
                    }
                    return true;
                }
            };
        }
        holder.bg.setOnLongClickListener(longClickListener);
        holder.bg.setOnClickListener(clickListener);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        View bg;
        ImageView image,select;

        public ViewHolder(View itemView) {
            super(itemView);
            bg = itemView;
            image = (ImageView) itemView.findViewById(R.id.ii_iv_image);
            select = (ImageView) itemView.findViewById(R.id.ii_iv_select);
        }
    }

    OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        public void onClickPhoto(File file, int position);
        public void onClickVideo(File file);
        public void onItemSelect(int count);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    /**
     * Selects every file currently shown and redraws. The listener's onItemSelect is not called,
     * so callers read the count through getSelectCount.
     */
    public void selectAll(){
        selectedFiles.clear();
        selectedFiles.addAll(files);
        notifyDataSetChanged();
    }

    public void selectNone(){
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    private int itemWidth;
    /**
     * Width in pixels passed to Glide's override. onBindViewHolder derives the height from it.
     */
    public void setItemWidth(int itemWidth){
        this.itemWidth = itemWidth;
    }

    OnItemLongClickListener onItemLongClickListener;
    /**
     * Told only when a long press outside select mode switches select mode on.
     */
    public static interface OnItemLongClickListener{
        public void onItemLongClick();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Shallow copy of the filtered list as shown, not of the list passed to setList.
     */
    public ArrayList<File> getFiles(){
        return (ArrayList<File>) files.clone();
    }
}
