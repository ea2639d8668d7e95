/*
 * Shows a scrolling list of camera sizes for one of four targets (back or front camera, photo or
 * recording), chosen by the "mode" bundle value. onCreateMenuView builds a RecyclerView with a
 * vertical LinearLayoutManager and a CameraResolutionAdapter; item clicks forward the row position
 * to one of four callback methods, picked by mode. onBeginShow reads the mode and loads that
 * target's size list and current size into the adapter. onHide scrolls the list back to the top.
 * The mode field and the adapter are shared by these steps.
 */
package com.dorvinix.projectorpartner.ui.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.dorvinix.projectorpartner.R;
import com.dorvinix.projectorpartner.config.CameraParameter;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.config.RecordParameter;
import com.dorvinix.projectorpartner.ui.UIManager;
import com.dorvinix.projectorpartner.ui.adapter.CameraResolutionAdapter;

import java.util.List;

public class ResolutionMenu extends Menu {

    /**
     * Values of the "mode" bundle entry; photo modes read a CameraParameter and record modes a
     * RecordParameter.
     */
    public static final int B_CAM_PHOTO_RESOLUTION = 0;
    public static final int B_CAM_RECORD_RESOLUTION = 1;
    public static final int F_CAM_PHOTO_RESOLUTION = 2;
    public static final int F_CAM_RECORD_RESOLUTION = 3;

    /**
     * Found under the view id btn_resolution.
     */
    RecyclerView rv;

    private CameraResolutionAdapter adapter;

    private int mode;

    public ResolutionMenu(Context context,UIManager uiManager) {
        super(context,uiManager);
        animateType = AnimateType.TRANSLATE;
    }

    @Override
    public View onCreateMenuView() {

        View menuView = LayoutInflater.from(context).inflate(R.layout.layout_resolution,null);
        View btn_back =ButterKnife.findById(menuView,R.id.btn_back);
        rv = ButterKnife.findById(menuView,R.id.btn_resolution);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        adapter = new CameraResolutionAdapter(context,rv);
        // The position indexes the list loaded in onBeginShow, so the receiver can map it back
        // through the same parameter's list.
        adapter.setOnItemClickListener(new CameraResolutionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clicks made with no callback are dropped.
                if(uiCallback!=null) {
                    if(mode == B_CAM_PHOTO_RESOLUTION){
                        uiCallback.onBCPhotoResolutionItemClick(position);
                    }else if(mode == B_CAM_RECORD_RESOLUTION){
                        uiCallback.onBCRecordResolutionItemClick(position);
                    }else if(mode == F_CAM_PHOTO_RESOLUTION){
                        uiCallback.onFCPhotoResolutionItemClick(position);
                    }else if(mode == F_CAM_RECORD_RESOLUTION){
                        uiCallback.onFCRecordResolutionItemClick(position);
                    }
                }

            }
        });
        rv.setAdapter(adapter);
        setOnClickListener(btn_back);
        return menuView;

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBeginShow(Bundle bundle) {
        super.onBeginShow(bundle);
        // The default 0 makes a missing key mean B_CAM_PHOTO_RESOLUTION.
        mode = getBundle().getInt("mode",0);

        List<android.util.Size> sizeList = null;
        android.util.Size size = null;
        // Photo modes use the picture resolution list and size; record modes use the recording
        // resolution list and size.
        if(mode == B_CAM_PHOTO_RESOLUTION){
            CameraParameter cp = Parameter.getBCPhotoParameter();
            sizeList = cp.getPictureResolutionList();
            size = cp.getPictureResolution();
        }else if(mode == B_CAM_RECORD_RESOLUTION){
            RecordParameter rp = Parameter.getBCRecordParameter();
            sizeList = rp.getResolutionList();
            size = rp.getResolution();
        }else if(mode == F_CAM_PHOTO_RESOLUTION){
            CameraParameter cp = Parameter.getFCPhotoParameter();
            sizeList = cp.getPictureResolutionList();
            size = cp.getPictureResolution();
        }else if(mode == F_CAM_RECORD_RESOLUTION){
            RecordParameter rp = Parameter.getFCRecordParameter();
            sizeList = rp.getResolutionList();
            size = rp.getResolution();
        }
        // A mode matching none of the four leaves both values null, and they are passed to the
        // adapter unchanged.
        adapter.setList(sizeList);
        adapter.setSelectCameraResolution(size);



    }

    @Override
    public void onShow() {
        super.onShow();

    }

    @Override
    public void onHide() {
        super.onHide();
        // The scroll runs only when there are rows, so the next show starts at the first entry.
        if(adapter.getItemCount()>0){
            rv.smoothScrollToPosition(0);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setResolution(CameraParameter cameraParameter){
        List<android.util.Size> sizeList =
                cameraParameter.getPictureResolutionList();
        adapter.setList(sizeList);
        android.util.Size size = cameraParameter.getPictureResolution();
        adapter.setSelectCameraResolution(size);
    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onClick(View view) {
        // Only the back button is registered for clicks in this menu.
        switch (view.getId()){
            case R.id.btn_back:
                hideMenu(null);
                break;
        }
    }

}
