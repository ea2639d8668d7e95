/*
 * Persists camera and common settings held in the Parameter objects to the private
 * SharedPreferences file "config", and reads them back into those same objects. Each save method
 * takes the current values from the Parameter getters. It encodes a Size as "WxH" and a list of
 * sizes as those strings joined by commas. saveFrontResolutions and saveBackResolutions also set
 * init_front or init_back, and the matching load method returns false without changing anything
 * until that flag is true. A camera load also parses the single resolutions written by
 * saveFrontCameraConfig or saveBackCameraConfig, so those must have run as well.
 */
package com.dorvinix.projectorpartner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Size;

import com.dorvinix.projectorpartner.config.CameraParameter;
import com.dorvinix.projectorpartner.config.CommonParameter;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.config.RecordParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields; every call reopens the same "config" preferences file
 * by name, so the save and load methods share state only through that file and the Parameter
 * objects.
 */
public class ConfigExecutor {

    /**
     * Stores the front camera's chosen picture and record resolution, the record quality and both
     * mirror flags; commit() writes synchronously, so the values are on disk when the method
     * returns. A picture resolution of 1920 by 1080 is stored as "1920x1080".
     */
    public static void saveFrontCameraConfig(Context context){
        CameraParameter fcp = Parameter.getFCPhotoParameter();
        RecordParameter frp = Parameter.getFCRecordParameter();
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        sp.edit()
                .putString("fc_picture_resolution",fcp.getPictureResolution().getWidth() + "x" + fcp.getPictureResolution().getHeight())
                .putString("fc_record_resolution",frp.getResolution().getWidth() + "x" + frp.getResolution().getHeight())
                .putString("fc_record_quality",frp.getQuality())
                .putBoolean("fc_picture_mirror",fcp.isMirror())
                .putBoolean("fc_record_mirror",frp.isMirror())
                .commit();
    }

    /**
     * Back-camera counterpart of saveFrontCameraConfig, using the bc_ key prefix; it stores only
     * the picture mirror flag, and loadBackCamera restores only that one.
     */
    public static void saveBackCameraConfig(Context context){
        CameraParameter bcp = Parameter.getBCPhotoParameter();
        RecordParameter brp = Parameter.getBCRecordParameter();
        SharedPreferences sp = context.getSharedPreferences("config",Context.MODE_PRIVATE );
        sp.edit()
                .putString("bc_picture_resolution",bcp.getPictureResolution().getWidth() + "x" + bcp.getPictureResolution().getHeight() )
                .putString("bc_record_resolution",brp.getResolution().getWidth() + "x" + brp.getResolution().getHeight())
                .putString("bc_record_quality",brp.getQuality())
                .putBoolean("bc_picture_mirror",bcp.isMirror())
                .commit();
    }
    /**
     * Stores the three common switches; loadCommon reads them back and uses false for any key that
     * was never written.
     */
    public static void saveCommonConfig(Context context) {
        CommonParameter comp = Parameter.getCommonParameter();
        SharedPreferences sp = context.getSharedPreferences("config",Context.MODE_PRIVATE );
        sp.edit()
                .putBoolean("screen_sleep", comp.isScreenSleep())
                .putBoolean("picture_mute", comp.isPictureMute())
                .putBoolean("record_mute", comp.isRecordMute())
                .commit();
    }

    /**
     * Serialises the front camera's supported picture, preview and record sizes and marks the
     * front camera as initialised, which is the flag loadFrontCamera checks before reading
     * anything.
     */
    public static void saveFrontResolutions(Context context){
        CameraParameter fcp = Parameter.getFCPhotoParameter();
        RecordParameter frp = Parameter.getFCRecordParameter();
        SharedPreferences sp = context.getSharedPreferences("config",Context.MODE_PRIVATE );

        // front camera
        StringBuilder sb = new StringBuilder();
        // A comma is appended only between entries: [1920x1080, 1280x720] becomes
        // "1920x1080,1280x720" with no trailing comma, and an empty list gives an empty string.
        List<Size> resolutionList = fcp.getPictureResolutionList();
        for(int i = 0; i< resolutionList.size(); i++){
            Size size = resolutionList.get(i);
            sb.append(size.getWidth() + "x" + size.getHeight());
            if(i < resolutionList.size() -1){
                sb.append(",");
            }
        }
        String fc_pic_resolutionStr = sb.toString();

        // A fresh builder for each list keeps the three encoded strings separate.
        sb = new StringBuilder();
        resolutionList = fcp.getPreviewResolutionList();
        for(int i = 0; i< resolutionList.size(); i++){
            Size size = resolutionList.get(i);
            sb.append(size.getWidth() + "x" + size.getHeight());
            if(i < resolutionList.size() -1){
                sb.append(",");
            }
        }
        String fc_pre_resolutionStr = sb.toString();

        sb = new StringBuilder();
        resolutionList = frp.getResolutionList();
        for(int i = 0; i< resolutionList.size(); i++){
            Size size = resolutionList.get(i);
            sb.append(size.getWidth() + "x" + size.getHeight());
            if(i < resolutionList.size() -1){
                sb.append(",");
            }
        }
        String fc_rec_resolutionStr = sb.toString();

        // init_front goes into the same commit as the three lists, so the flag is not stored as
        // true in a separate write from the data it guards.
        sp.edit()
                .putString("fc_preview_resolutions",fc_pre_resolutionStr)
                .putString("fc_picture_resolutions",fc_pic_resolutionStr)
                .putString("fc_record_resolutions",fc_rec_resolutionStr)
                .putBoolean("init_front",true)
                .commit();
    }
    /**
     * Same encoding as saveFrontResolutions, applied to the back camera's parameters, with bc_
     * keys and the init_back flag.
     */
    public static void saveBackResolutions(Context context){

        CameraParameter bcp = Parameter.getBCPhotoParameter();
        RecordParameter brp = Parameter.getBCRecordParameter();
        SharedPreferences sp = context.getSharedPreferences("config",Context.MODE_PRIVATE );

        // back camera
        StringBuilder sb = new StringBuilder();
        List<Size> resolutionList = bcp.getPictureResolutionList();
        for(int i = 0; i< resolutionList.size(); i++){
            Size size = resolutionList.get(i);
            sb.append(size.getWidth() + "x" + size.getHeight());
            if(i < resolutionList.size() -1){
                sb.append(",");
            }
        }
        String bc_pic_resolutionStr = sb.toString();

        sb = new StringBuilder();
        resolutionList = bcp.getPreviewResolutionList();
        for(int i = 0; i< resolutionList.size(); i++){
            Size size = resolutionList.get(i);
            sb.append(size.getWidth() + "x" + size.getHeight());
            if(i < resolutionList.size() -1){
                sb.append(",");
            }
        }
        String bc_pre_resolutionStr = sb.toString();

        sb = new StringBuilder();
        resolutionList = brp.getResolutionList();
        for(int i = 0; i< resolutionList.size(); i++){
            Size size = resolutionList.get(i);
            sb.append(size.getWidth() + "x" + size.getHeight());
            if(i < resolutionList.size() -1){
                sb.append(",");
            }
        }
        String bc_rec_resolutionStr = sb.toString();

        sp.edit()
                .putString("bc_preview_resolutions",bc_pre_resolutionStr)
                .putString("bc_picture_resolutions",bc_pic_resolutionStr)
                .putString("bc_record_resolutions",bc_rec_resolutionStr)
                .putBoolean("init_back",true)
                .commit();
    }

    /**
     * Returns false and leaves the front parameters untouched until saveFrontResolutions has set
     * init_front. Otherwise it replaces the three size lists, both chosen resolutions, the quality
     * and both mirror flags on the objects Parameter returns, and returns true.
     */
    public static boolean loadFrontCamera(Context context) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        boolean init = sp.getBoolean("init_front",false);
        if(!init){
            return false;
        }
        CameraParameter fcp = Parameter.getFCPhotoParameter();
        RecordParameter frp = Parameter.getFCRecordParameter();

        // query data
        String fc_picture_resolutions = sp.getString("fc_picture_resolutions","");
        String fc_preview_resolutions = sp.getString("fc_preview_resolutions","");
        String fc_record_resolutions = sp.getString("fc_record_resolutions","");

        // These single values come from saveFrontCameraConfig, not from the method that sets
        // init_front. If they were never stored, the empty default reaches the parse below and
        // Integer.valueOf throws NumberFormatException.
        String fc_picture_resolution= sp.getString("fc_picture_resolution", "");
        String fc_record_resolution = sp.getString("fc_record_resolution","");
        String fc_record_quality = sp.getString("fc_record_quality", "");
        boolean fc_picture_mirror= sp.getBoolean("fc_picture_mirror",false);
        boolean fc_record_mirror= sp.getBoolean("fc_record_mirror",false);

        // picture resolutions
        String[] fc_picture_resolutionStrs = fc_picture_resolutions.split(",");
        // Decoding reverses the save. "1920x1080,1280x720" splits on commas into two entries, and
        // each entry splits on "x" into width and height, giving Size(1920,1080) and
        // Size(1280,720). Every entry must have that form. An empty stored string splits into one
        // empty entry, which Integer.valueOf rejects with NumberFormatException.
        List<Size> fc_picture_resolutionList = new ArrayList<>();
        if(fc_picture_resolutionStrs != null && fc_picture_resolutionStrs.length >0){
            for(String s:fc_picture_resolutionStrs){
                String[] sizeStr = s.split("x");
                fc_picture_resolutionList.add(new Size(Integer.valueOf(sizeStr[0]), Integer.valueOf(sizeStr[1])));
            }
        }
        // The rebuilt list replaces whatever list the parameter held before.
        fcp.setPictureResolutionList(fc_picture_resolutionList);

        // preview resolutions
        String[] fc_preview_resolutionStrs = fc_preview_resolutions.split(",");
        List<Size> fc_preview_resolutionList = new ArrayList<>();
        if(fc_preview_resolutionStrs != null && fc_preview_resolutionStrs.length >0){
            for(String s:fc_preview_resolutionStrs){
                String[] sizeStr = s.split("x");
                fc_preview_resolutionList.add(new Size(Integer.valueOf(sizeStr[0]), Integer.valueOf(sizeStr[1])));
            }
        }
        fcp.setPreviewResolutionList(fc_preview_resolutionList);

        // record resolutions
        String[] fc_record_resolutionStrs = fc_record_resolutions.split(",");
        List<Size> fc_record_resolutionList = new ArrayList<>();
        if(fc_record_resolutionStrs != null && fc_record_resolutionStrs.length >0){
            for(String s:fc_record_resolutionStrs){
                String[] sizeStr = s.split("x");
                fc_record_resolutionList.add(new Size(Integer.valueOf(sizeStr[0]), Integer.valueOf(sizeStr[1])));
            }
        }
        frp.setResolutionList(fc_record_resolutionList);

        // The chosen resolutions use the same "WxH" form: strings[0] is the width and strings[1]
        // is the height.
        String[] strings = fc_picture_resolution.split("x");
        fcp.setPictureResolution(new Size(Integer.valueOf(strings[0]), Integer.valueOf(strings[1])));
        strings = fc_record_resolution.split("x");
        frp.setResolution(new Size(Integer.valueOf(strings[0]), Integer.valueOf(strings[1])));
        frp.setQuality(fc_record_quality);
        frp.setMirror(fc_record_mirror);
        fcp.setMirror(fc_picture_mirror);
        return true;
    }

    /**
     * Back-camera counterpart of loadFrontCamera, gated by init_back. It restores the picture
     * mirror flag only, matching what saveBackCameraConfig stores.
     */
    public static boolean loadBackCamera(Context context) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        boolean init = sp.getBoolean("init_back",false);
        if(!init){
            return false;
        }
        CameraParameter bcp = Parameter.getBCPhotoParameter();
        RecordParameter brp = Parameter.getBCRecordParameter();
        String bc_picture_resolutions = sp.getString("bc_picture_resolutions","");;
        String bc_preview_resolutions = sp.getString("bc_preview_resolutions","");;
        String bc_record_resolutions = sp.getString("bc_record_resolutions","");;
        // As in loadFrontCamera, these single values come from saveBackCameraConfig and must be
        // present in "WxH" form for the parse further down.
        String bc_picture_resolution = sp.getString("bc_picture_resolution", "");
        String bc_record_resolution = sp.getString("bc_record_resolution","");
        String bc_record_quality = sp.getString("bc_record_quality", "");
        boolean bc_picture_mirror = sp.getBoolean("bc_picture_mirror",false);

        // picture resolutions
        String[] bc_picture_resolutionStrs = bc_picture_resolutions.split(",");
        // Same comma-then-"x" decoding as the front camera, with the same requirement that every
        // entry holds two integers.
        List<Size> bc_picture_resolutionList = new ArrayList<>();
        if(bc_picture_resolutionStrs != null && bc_picture_resolutionStrs.length >0){
            for(String s:bc_picture_resolutionStrs){
                String[] sizeStr = s.split("x");
                bc_picture_resolutionList.add(new Size(Integer.valueOf(sizeStr[0]), Integer.valueOf(sizeStr[1])));
            }
        }
        bcp.setPictureResolutionList(bc_picture_resolutionList);

        // preview resolutions
        String[] bc_preview_resolutionStrs = bc_preview_resolutions.split(",");
        List<Size> bc_preview_resolutionList = new ArrayList<>();
        if(bc_preview_resolutionStrs != null && bc_preview_resolutionStrs.length >0){
            for(String s:bc_preview_resolutionStrs){
                String[] sizeStr = s.split("x");
                bc_preview_resolutionList.add(new Size(Integer.valueOf(sizeStr[0]), Integer.valueOf(sizeStr[1])));
            }
        }
        bcp.setPreviewResolutionList(bc_preview_resolutionList);

        // record resolutions
        String[] bc_record_resolutionStrs = bc_record_resolutions.split(",");
        List<Size> bc_record_resolutionList = new ArrayList<>();
        if(bc_record_resolutionStrs != null && bc_record_resolutionStrs.length >0){
            for(String s:bc_record_resolutionStrs){
                String[] sizeStr = s.split("x");
                bc_record_resolutionList.add(new Size(Integer.valueOf(sizeStr[0]), Integer.valueOf(sizeStr[1])));
            }
        }
        brp.setResolutionList(bc_record_resolutionList);

        String[] strings = bc_picture_resolution.split("x");
        bcp.setPictureResolution(new Size(Integer.valueOf(strings[0]), Integer.valueOf(strings[1])));
        strings = bc_record_resolution.split("x");
        brp.setResolution(new Size(Integer.valueOf(strings[0]), Integer.valueOf(strings[1])));
        brp.setQuality(bc_record_quality);
        bcp.setMirror(bc_picture_mirror);
        return true;
    }

    /**
     * Needs no initialisation flag: each switch falls back to false when saveCommonConfig has not
     * stored it, and all three values are always applied.
     */
    public static void loadCommon(Context context) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean screen_sleep = sp.getBoolean("screen_sleep",false);
        boolean picture_mute = sp.getBoolean("picture_mute",false);
        boolean record_mute = sp.getBoolean("record_mute",false);
        CommonParameter comp = Parameter.getCommonParameter();
        comp.setScreenSleep(screen_sleep);
        comp.setPictureMute(picture_mute);
        comp.setRecordMute(record_mute);
    }
}
