/*
 * Plain mutable holder for a camera resolution's width and height in pixels.
 */
package com.dorvinix.projectorpartner.camera;

public class CameraResolution {

    public int widthPixels;
    public int heightPixels;

    public CameraResolution(int widthPixels, int heightPixels) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
    }

}
