/*
 * Same settings panel as BCSettingMenu, driven by the FC photo and FC record parameters instead.
 * onCreateMenuView inflates layout_setting, titles it f_camera, and hooks five switches to
 * uiCallback. One of them is a record-mirror switch, even though its btn_record_mirror row is
 * hidden. onShow reads the FC parameters and the common parameters into the labels and switches.
 * onClick closes the panel or opens ResolutionMenu or QualityMenu with an FC mode constant.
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

public class FCSettingMenu extends Menu {

    /**
     * Filled in onCreateMenuView and read in onShow. onShow would hit null fields if it ran before
     * the view existed.
     */
    Switch sw_picture_mirror;
    Switch sw_picture_mute;
    Switch sw_screen_sleep;
    Switch sw_record_mirror;
    Switch sw_record_mute;
    TextView tv_photo_resolution;
    TextView tv_record_resolution;
    TextView tv_record_quality;

    public FCSettingMenu(Context context, UIManager uiManager) {
        super(context, uiManager);
        // The inherited animation type is chosen at construction, before any show.
        animateType = AnimateType.TRANSLATE;
    }

    @Override
    public View onCreateMenuView() {
        // A null parent means the layout's root params are not applied against any container; the
        // Menu base receives the returned view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_setting, null);
        View btn_photo_resolution = ButterKnife.findById(contentView, R.id.btn_photo_resolution);
        View btn_back = ButterKnife.findById(contentView, R.id.btn_back);
        View btn_record_resolution = ButterKnife.findById(contentView, R.id.btn_record_resolution);
        View btn_record_quality = ButterKnife.findById(contentView, R.id.btn_record_quality);

        TextView tv_camera = ButterKnife.findById(contentView, R.id.tv_camera);
        // The layout is shared with BCSettingMenu; only this heading string differs between the
        // two.
        tv_camera.setText(context.getResources().getString(R.string.f_camera));
        sw_picture_mirror = ButterKnife.findById(contentView, R.id.sw_picture_mirror);
        sw_picture_mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uiCallback.pictureMirror(isChecked);
            }
        });
        // sw_record_mirror gets a listener here and is synced in onShow even though its
        // btn_record_mirror row is set GONE below. A change to it calls uiCallback.recordMirror.
        sw_record_mirror = ButterKnife.findById(contentView, R.id.sw_record_mirror);
        sw_record_mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uiCallback.recordMirror(isChecked);
            }
        });
        ButterKnife.findById(contentView, R.id.btn_record_mirror).setVisibility(View.GONE); //录像镜像不开放
        // The layout id sw_mute backs picture mute, and sw_rest further down backs screen sleep.
        sw_picture_mute = ButterKnife.findById(contentView, R.id.sw_mute);
        sw_picture_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uiCallback.mute(isChecked);
            }
        });

        tv_photo_resolution = ButterKnife.findById(contentView, R.id.tv_photo_resolution);
        tv_record_resolution = ButterKnife.findById(contentView, R.id.tv_record_resolution);
        tv_record_quality = ButterKnife.findById(contentView, R.id.tv_record_quality);

        sw_screen_sleep = ButterKnife.findById(contentView, R.id.sw_rest);
        sw_screen_sleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uiCallback.screenSleep(isChecked);
            }
        });
        sw_record_mute = ButterKnife.findById(contentView, R.id.sw_record_mute);
        sw_record_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                uiCallback.record_mute(isChecked);
            }
        });

        // Only these four views are routed to onClick. The switches report through their own
        // listeners instead.
        setOnClickListener(btn_back, btn_photo_resolution, btn_record_resolution, btn_record_quality);

        return contentView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each onShow rebuilds the text from the current FC values. A resolution of width 1280 and
        // height 720 reads "1280x720".
        CameraParameter cp = Parameter.getFCPhotoParameter();
        Size pr = cp.getPictureResolution();
        tv_photo_resolution.setText(pr.getWidth() + "x" + pr.getHeight());

        RecordParameter rp = Parameter.getFCRecordParameter();
        Size rr = rp.getResolution();
        tv_record_resolution.setText(rr.getWidth() + "x" + rr.getHeight());

        // "high", "middle" and "low" map to the high, mid and low strings. Any other value leaves
        // p null for setText. A null quality makes the String switch throw.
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

        // setChecked notifies the listener only on an actual state change, so this sync can call
        // uiCallback with the stored value. Record mirror is read from the record parameter, not
        // the photo one.
        sw_picture_mirror.setChecked(cp.isMirror());
        sw_record_mirror.setChecked(rp.isMirror());
        // Screen sleep and both mute flags come from the common parameter, shared by the two
        // settings menus.
        CommonParameter comp = Parameter.getCommonParameter();
        sw_screen_sleep.setChecked(comp.isScreenSleep());
        sw_picture_mute.setChecked(comp.isPictureMute());
        sw_record_mute.setChecked(comp.isRecordMute());
    }

    @Override
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back hides this menu via the inherited hideMenu with a null argument.
                hideMenu(null);
                break;

            // The braces scope each args Bundle to its own case so the variable name can repeat.
            case R.id.btn_photo_resolution: {
                Bundle args = new Bundle();
                // The "mode" key carries ResolutionMenu.F_CAM_PHOTO_RESOLUTION to the opened menu.
                args.putInt("mode", ResolutionMenu.F_CAM_PHOTO_RESOLUTION);
                showMenu(ResolutionMenu.class, args);
            }
            break;

            case R.id.btn_record_resolution: {
                Bundle args = new Bundle();
                args.putInt("mode", ResolutionMenu.F_CAM_RECORD_RESOLUTION);
                showMenu(ResolutionMenu.class, args);
            }
            break;

            case R.id.btn_record_quality: {
                Bundle args = new Bundle();
                // QualityMenu gets its own F_CAM_RECORD constant under the same "mode" key used
                // for ResolutionMenu.
                args.putInt("mode", QualityMenu.F_CAM_RECORD);
                showMenu(QualityMenu.class, args);
            }
            break;
        }
    }
}
