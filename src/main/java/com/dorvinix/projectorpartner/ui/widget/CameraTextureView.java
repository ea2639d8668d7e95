/*
 * A TextureView that sizes itself to given pixel dimensions and sets a transform that rotates its
 * content by 0 or -180 degrees about the center and can mirror it horizontally. setSize stores the
 * size and mirror flag, updates the layout params and rebuilds the matrix. setLandscape and
 * setReverseLandscape change only the rotation, then reapply it through setSize with the stored or
 * measured size.
 */
package com.dorvinix.projectorpartner.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

public class CameraTextureView extends TextureView {
    private static final String TAG = "CameraTextureView";
    /**
     * Last size passed to setSize; 0 until the first call, which the landscape methods use to fall
     * back to the measured size.
     */
    private int width ;
    private int height ;
    /**
     * Created once in init, then reset and rebuilt on every setSize.
     */
    private Matrix matrix;
    /**
     * Only 0 or -180 is ever assigned.
     */
    private float rotateDegree = 0;
    private boolean isMirror;

    public CameraTextureView(Context context) {
        super(context);
        init();
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        matrix = new Matrix();
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setSize(int width,int height,boolean isMirror){

        this.width = width;
        this.height = height;
        this.isMirror = isMirror;
        // Needs layout params already set on the view, as when it has been added to a parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);

        // Rotate around the center, then mirror horizontally if requested
        RectF rect = new RectF(0,0,width,height);
        matrix.reset();
        // Example: at 1280x720 the pivot is (640,360), and -180 degrees maps the top-left corner
        // to the bottom-right; integer halving turns an odd width like 1281 into 640.
        matrix.postRotate(rotateDegree,width/2,height/2);
        if(isMirror){
            // After the -180 rotation, this flip leaves only a vertical flip, because the two
            // combine to scale(1,-1).
            matrix.postScale(-1, 1, width/2,height/2);
        }else{
            matrix.postScale(1, 1, width/2,height/2);
        }
        matrix.mapRect(rect);
        setTransform(matrix);

    }

    public void setReverseLandscape(){
        // Uses the measured size until setSize has run once. A view not laid out yet gives 0: then
        // only the rotation is kept, and the next setSize applies it.
        int width = this.width == 0? getWidth():this.width;
        int height =  this.height == 0? getHeight():this.height;

        rotateDegree = -180;
        if(width != 0 && height != 0)
            setSize(width,height,isMirror);
    }

    public void setLandscape(){
        // Same size fallback as setReverseLandscape, with the rotation set back to 0.
        int width = this.width == 0? getWidth():this.width;
        int height =  this.height == 0? getHeight():this.height;
        rotateDegree = 0;
        if(width != 0 && height != 0)
            setSize(width,height,isMirror);
    }

    public boolean isReverseLandscape(){
        // The exact float comparison holds because only -180 or 0 is ever stored.
        return rotateDegree == -180;
    }


    public boolean isMirror() {
        return isMirror;
    }
}
