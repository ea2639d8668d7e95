/*
 * Writes camera JPEG bytes to the photo folder on an AsyncTask background thread, then hands the
 * new file to MediaScanner. A frame with neither flag is written byte for byte. A mirrored or
 * reverse-landscape frame is decoded, its pixels are moved to their flipped places, and it is
 * re-encoded as JPEG at quality 100. The task keeps only the application context and the two flags
 * it was given.
 */
package com.dorvinix.projectorpartner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dorvinix.projectorpartner.config.Parameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片保存类，异步执行
 */
public class PictureSaver {

    private static final String TAG = "PictureSaver";

    /**
     * 把照片保存为 DEFAULT_PHOTO_OUTPUT_PATH 下的 <毫秒>.jpeg，按预览的样子镜像或旋转 180 度，然后通知媒体扫描
     */
    public static void excuteImageSaveTask(Context context, byte[] jpeg, boolean isMirror, boolean isReverseLandscape) {
        // Passing the application context lets the background task outlive the calling Activity
        // without keeping a reference to it.
        new ImageSaveTask(context.getApplicationContext(), isMirror, isReverseLandscape).execute(jpeg);
    }

    private static class ImageSaveTask extends AsyncTask<byte[], Void, Void> {

        private Context context;
        private boolean isMirror;
        private boolean isReverseLandscape;

        ImageSaveTask(Context context, boolean isMirror, boolean isReverseLandscape) {
            this.context = context;
            this.isMirror = isMirror;
            this.isReverseLandscape = isReverseLandscape;
        }

        @Override
        protected Void doInBackground(byte[]... jpegs) {
            byte[] jpeg = jpegs[0];
            File folder = new File(Parameter.DEFAULT_PHOTO_OUTPUT_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, System.currentTimeMillis() + ".jpeg");
            try (OutputStream out = new FileOutputStream(file)) {
                if (isMirror || isReverseLandscape) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    // The pixels are copied out first, so the decoded bitmap can be recycled
                    // before the second full-size buffer is allocated.
                    bitmap.recycle();
                    // Mirroring flips left and right; turning 180 degrees flips both axes, so
                    // both together flip only top and bottom.
                    int[] turned = new int[width * height];
                    for (int y = 0; y < height; y++) {
                        // With height 3, a turned frame sends row 0 to row 2; without turning, row
                        // 0 stays row 0.
                        int ty = isReverseLandscape ? height - 1 - y : y;
                        for (int x = 0; x < width; x++) {
                            // With width 4, a mirror-only frame sends column 0 to column 3, while
                            // a frame with both flags keeps column 0 at column 0.
                            int tx = isMirror != isReverseLandscape ? width - 1 - x : x;
                            turned[ty * width + tx] = pixels[y * width + x];
                        }
                    }
                    Bitmap.createBitmap(turned, width, height, Bitmap.Config.ARGB_8888)
                            .compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else {
                    out.write(jpeg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            LogUtil.i(TAG, "保存照片 [" + file.getAbsolutePath() + "]");
            List<File> list = new ArrayList<>();
            list.add(file);
            MediaScanner.getInstance().scanFile(context, list, "image/jpeg");
            return null;
        }
    }
}
