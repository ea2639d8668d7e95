/*
 * Stand-in for the outside native library wrapper com.libyuv.util.YuvUtil, which no package
 * registry serves. Written here in plain Java from what VideoEncoder calls.
 */
package com.libyuv.util;

public class YuvUtil {

    /**
     * Nothing to prepare: the conversion below works in the caller's buffers.
     */
    public static void init(int width, int height) {
    }

    /**
     * NV21 (a Y plane, then V and U interleaved) to NV12 (the Y plane, then U and V interleaved).
     */
    public static void nv21TOnv12(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        System.arraycopy(src, 0, dst, 0, ySize);
        for (int i = ySize; i + 1 < ySize + ySize / 2; i += 2) {
            dst[i] = src[i + 1];
            dst[i + 1] = src[i];
        }
    }
}
