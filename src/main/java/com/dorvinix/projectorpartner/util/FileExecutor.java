/*
 * Opens a saved file in an app that handles ACTION_VIEW, choosing video/mp4 for names ending in
 * .mp4 and image/jpeg for every other name.
 */
package com.dorvinix.projectorpartner.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用系统的查看器打开文件
 */
public class FileExecutor {

    /**
     * 照片(.jpeg)以图片打开，视频(.mp4)以视频打开
     */
    public static void executeFile(Context context, File file) {
        String type = file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
    }
}
