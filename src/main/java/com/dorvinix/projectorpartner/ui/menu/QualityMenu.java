/*
 * Shows a three-option quality picker for video recording on one of two cameras; which camera is
 * set by the "mode" int in the bundle given to onBeginShow. onBeginShow stores that mode, reads
 * the current quality string from the matching record parameter and checks its radio button. A
 * click on a row checks only that option and reports its index (0 high, 1 middle, 2 low) to the
 * back-camera or front-camera callback by mode. onHide unchecks all three. The radio fields are
 * assigned in onCreateMenuView, so it has to run before onBeginShow and onHide use them.
 */
package com.dorvinix.projectorpartner.ui.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.dorvinix.projectorpartner.R;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.config.RecordParameter;
import com.dorvinix.projectorpartner.ui.UIManager;

public class QualityMenu extends Menu {

    /**
     * Values of the "mode" bundle entry: they pick which camera's record parameter is read and
     * which callback method receives the clicked index.
     */
    public static final int B_CAM_RECORD = 0;
    public static final int F_CAM_RECORD = 1;


    /**
     * onClick and onBeginShow set these three by hand, so onClick sets all three each time to keep
     * exactly one checked.
     */
    RadioButton rb_high;
    RadioButton rb_mid;
    RadioButton rb_low;
    /**
     * Index of the quality found at show time, using the same numbering the callbacks get; an
     * unknown quality string leaves the old value.
     */
    int selection;
    /**
     * A value other than the two constants makes every option click report nothing, though the
     * radio state still changes.
     */
    private int mode;

    public QualityMenu(Context context, UIManager uiManager) {
        super(context, uiManager);
        animateType = AnimateType.TRANSLATE;
    }

    @Override
    public View onCreateMenuView() {
        View menuView = LayoutInflater.from(context).inflate(R.layout.layout_quality,null);

        // The clickable rows are separate from the radio buttons; clicks arrive from the rows, and
        // onClick updates the radios.
        View btn_back = ButterKnife.findById(menuView,R.id.btn_back);
        View btn_high = ButterKnife.findById(menuView,R.id.btn_high);
        View btn_mid = ButterKnife.findById(menuView,R.id.btn_mid);
        View btn_low = ButterKnife.findById(menuView,R.id.btn_low);

        rb_high = ButterKnife.findById(menuView,R.id.rb_high);
        rb_mid = ButterKnife.findById(menuView,R.id.rb_mid);
        rb_low = ButterKnife.findById(menuView,R.id.rb_low);

        setOnClickListener(btn_back,btn_high,btn_mid,btn_low);
        return menuView;
    }

    @Override
    protected void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                hideMenu(null);
                break;
            case R.id.btn_high:
                rb_high.setChecked(true);
                rb_mid.setChecked(false);
                rb_low.setChecked(false);
                // With no callback only the visible check changes; nothing is saved.
                if(uiCallback!=null){
                    if(mode == B_CAM_RECORD){
                        // Example: high tapped while mode is B_CAM_RECORD calls
                        // onBCQualityItemClick(0).
                        uiCallback.onBCQualityItemClick(0);
                    }else if(mode == F_CAM_RECORD){
                        uiCallback.onFCQualityItemClick(0);
                    }
                }

                break;
            case R.id.btn_mid:
                rb_high.setChecked(false);
                rb_mid.setChecked(true);
                rb_low.setChecked(false);
                if(uiCallback!=null){
                    if(mode == B_CAM_RECORD){
                        uiCallback.onBCQualityItemClick(1);
                    }else if(mode == F_CAM_RECORD){
                        uiCallback.onFCQualityItemClick(1);
                    }
                }
                break;
            case R.id.btn_low:
                rb_high.setChecked(false);
                rb_mid.setChecked(false);
                rb_low.setChecked(true);
                if(uiCallback!=null){
                    if(mode == B_CAM_RECORD){
                        uiCallback.onBCQualityItemClick(2);
                    }else if(mode == F_CAM_RECORD){
                        uiCallback.onFCQualityItemClick(2);
                    }
                }
                break;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBeginShow(Bundle bundle) {
        super.onBeginShow(bundle);
        // Bundle.getInt returns 0 for a missing key, which is B_CAM_RECORD.
        mode = bundle.getInt("mode");
        RecordParameter rp = null;
        if(mode == F_CAM_RECORD) {
            rp = Parameter.getFCRecordParameter();
        }else if(mode == B_CAM_RECORD){
            rp = Parameter.getBCRecordParameter();
        }

        // Quality is matched as "high", "middle" or "low"; the radios are not cleared here,
        // because onHide already cleared them.
        String quality = rp.getQuality();
        if("high".equals(quality)){
            selection = 0;
            rb_high.setChecked(true);
        }else if("middle".equals(quality)){
            selection = 1;
            rb_mid.setChecked(true);
        }else if("low".equals(quality)){
            selection = 2;
            rb_low.setChecked(true);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Clearing here means the next onBeginShow only has to check the stored value.
        rb_high.setChecked(false);
        rb_mid.setChecked(false);
        rb_low.setChecked(false);
    }

    @Override
    public void onShow() {
        super.onShow();
    }
}
