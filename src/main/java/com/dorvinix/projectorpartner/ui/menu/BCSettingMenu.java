/*
 * Builds a camera settings panel from the layout_setting layout and keeps it in step with the
 * stored BC parameters. onCreateMenuView inflates the layout, keeps the switches and value labels
 * in fields, and wires each switch to a uiCallback method. onShow then fills the labels and switch
 * states from Parameter's BC photo, BC record and common parameters. onClick either closes the
 * menu or opens ResolutionMenu or QualityMenu with a "mode" int in a Bundle. This variant hides
 * the record-mirror row and keeps no switch for it.
 */
package com.dorvinix.projectorpartner.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorvinix.projectorpartner.R;
import com.dorvinix.projectorpartner.config.CameraParameter;
import com.dorvinix.projectorpartner.config.CommonParameter;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.config.RecordParameter;
import com.dorvinix.projectorpartner.ui.UIManager;

public class BCSettingMenu extends Menu {

    /**
     * These fields are assigned in onCreateMenuView and dereferenced in onShow, so onShow relies
     * on the view having been built first.
     */
    Switch sw_picture_mirror;
    Switch sw_picture_mute;
    Switch sw_screen_sleep;
    Switch sw_record_mute;
    TextView tv_photo_resolution;
    TextView tv_record_resolution;
    TextView tv_record_quality;

    public BCSettingMenu(Context context, UIManager uiManager) {
        super(context, uiManager);
        // Set in the constructor, so the value is already in place before the menu is first shown.
        animateType = AnimateType.TRANSLATE;
    }

    @Override
    public View onCreateMenuView() {
        // Inflated with a null parent, so the XML root's layout params are not resolved against a
        // container here. The view is returned to the Menu base.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_setting, null);
        // The four buttons stay local; they only need to reach setOnClickListener at the end of
        // this method.
        View btn_photo_resolution = ButterKnife.findById(contentView, R.id.btn_photo_resolution);
        View btn_back = ButterKnife.findById(contentView, R.id.btn_back);
        View btn_record_resolution = ButterKnife.findById(contentView, R.id.btn_record_resolution);
        View btn_record_quality = ButterKnife.findById(contentView, R.id.btn_record_quality);

        TextView tv_camera = ButterKnife.findById(contentView, R.id.tv_camera);
        sw_picture_mirror = ButterKnife.findById(contentView, R.id.sw_picture_mirror);
        // The listener only forwards the new boolean to uiCallback. Parameter is not read or
        // written here.
        sw_picture_mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uiCallback.pictureMirror(isChecked);
            }
        });
        ButterKnife.findById(contentView, R.id.btn_record_mirror).setVisibility(View.GONE); //录像镜像不开放
        // FCSettingMenu inflates the same layout, so this heading string (b_camera) is what sets
        // the two panels apart.
        tv_camera.setText(context.getResources().getString(R.string.b_camera));
        tv_photo_resolution = ButterKnife.findById(contentView, R.id.tv_photo_resolution);
        tv_record_resolution = ButterKnife.findById(contentView, R.id.tv_record_resolution);
        tv_record_quality = ButterKnife.findById(contentView, R.id.tv_record_quality);

        // The layout id sw_rest is bound to the screen-sleep switch, and sw_mute below is bound to
        // picture mute.
        sw_screen_sleep = ButterKnife.findById(contentView, R.id.sw_rest);
        sw_screen_sleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uiCallback.screenSleep(isChecked);
            }
        });
        sw_picture_mute = ButterKnife.findById(contentView, R.id.sw_mute);
        sw_picture_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uiCallback.mute(isChecked);
            }
        });
        sw_record_mute = ButterKnife.findById(contentView, R.id.sw_record_mute);
        sw_record_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uiCallback.record_mute(isChecked);
            }
        });

        // The inherited setOnClickListener routes taps on these four views into onClick, which
        // picks the action by view id.
        setOnClickListener(btn_back, btn_photo_resolution, btn_record_resolution, btn_record_quality);
        return contentView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Labels are rebuilt each time onShow runs. For example, a picture Size of width 1920 and
        // height 1080 is shown as "1920x1080".
        CameraParameter cp = Parameter.getBCPhotoParameter();
        Size pr = cp.getPictureResolution();
        tv_photo_resolution.setText(pr.getWidth() + "x" + pr.getHeight());

        RecordParameter rp = Parameter.getBCRecordParameter();
        Size rr = rp.getResolution();
        tv_record_resolution.setText(rr.getWidth() + "x" + rr.getHeight());

        // Maps the stored quality key to a localized label, so "middle" becomes R.string.mid. Any
        // other key leaves p null. A null key throws, because a String switch calls hashCode on
        // it.
        String p = null;
        switch (rp.getQuality()) {
            case "high":
                p = context.getString(R.string.high);
                break;

            case "middle":
                p = context.getString(R.string.mid);
                break;

            case "low":
                p = context.getString(R.string.low);
                break;
        }
        tv_record_quality.setText(p);

        // setChecked fires the OnCheckedChangeListener only when the state changes. Syncing a
        // switch here therefore also sends the stored value through uiCallback, and unchanged
        // switches send nothing.
        sw_picture_mirror.setChecked(cp.isMirror());
        CommonParameter comp = Parameter.getCommonParameter();
        sw_screen_sleep.setChecked(comp.isScreenSleep());
        sw_picture_mute.setChecked(comp.isPictureMute());
        sw_record_mute.setChecked(comp.isRecordMute());
    }

    @Override
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back closes this menu through the inherited hideMenu, passing null.
                hideMenu(null);
                break;

            // Each case has its own braces so every branch can declare its own local named args.
            case R.id.btn_photo_resolution: {
                Bundle args = new Bundle();
                args.putInt("mode", ResolutionMenu.B_CAM_PHOTO_RESOLUTION);
                showMenu(ResolutionMenu.class, args);
            }
            break;

            case R.id.btn_record_resolution: {
                Bundle args = new Bundle();
                args.putInt("mode", ResolutionMenu.B_CAM_RECORD_RESOLUTION);
                showMenu(ResolutionMenu.class, args);
            }
            break;

            case R.id.btn_record_quality: {
                Bundle args = new Bundle();
                // Record quality goes to QualityMenu under the same "mode" key, but with
                // QualityMenu's own constant.
                args.putInt("mode", QualityMenu.B_CAM_RECORD);
                showMenu(QualityMenu.class, args);
            }
            break;
        }
    }
}
