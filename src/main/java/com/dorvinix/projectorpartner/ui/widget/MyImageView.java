/*
 * Shows one image that the user can pan with one finger and pinch-zoom with two, by driving the
 * view's image matrix. settle fits the bitmap inside the view, centres it and records that fit in
 * originRect as the 1x reference. Every later change is post-concatenated onto matrix, and
 * imageRect is then rebuilt by mapping bitmapRect through it. dispatchTouchEvent handles touches
 * itself, switching between MOVE and ZOOM as fingers land and lift, and clamps a pinch to
 * 0.75x–3.5x of the fit. When a pinch drops to one finger, centerAndFitBound works out an offset
 * and a scale back into 1x–3x, and resetAnim animates them while lock blocks gestures.
 */
package com.dorvinix.projectorpartner.ui.widget;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorvinix.projectorpartner.util.LogUtil;

public class MyImageView extends AppCompatImageView{

    private final static String TAG = "MyImageView";

    /**
     * Values of actionMode: ZOOM is entered only when a pan gains a second finger, and MOVE comes
     * back on a new touch or when a pinch drops to one finger.
     */
    private final static int MOVE = 0x01;
    private final static int ZOOM = 0x02;

    /**
     * Working matrix: each pan, pinch step and reset frame is post-concatenated here and then
     * passed to setImageMatrix, so it describes where the image is currently drawn.
     */
    Matrix matrix;
    Matrix originMatrix;       // 适应屏幕时候的matrix
    /**
     * Shared scratch used to predict where a scale or shift would put the image; it is reset
     * before each use and never shown.
     */
    Matrix scratchMatrix;           // 工作草稿matrix;

    /**
     * Recomputed from the imageRect and originRect widths just before each use, so 2.0 means twice
     * the fitted width.
     */
    float mScale;                   // 当前图片的放大比例
    /**
     * Fixed when a pinch begins or its finger pair changes, not on each move, so a whole pinch
     * scales about one point; set to -1 when a reset animation ends.
     */
    float xC;                       // 双指操作的中点坐标X，用于缩放
    float yC;
    /**
     * Each zoom move divides the new distance by this and then stores the new one, so the scale
     * applied per event is the ratio of consecutive finger spreads.
     */
    float lastDistance;             // 缩放时双指的上一次距离

    /**
     * Kept equal to bitmapRect mapped through matrix, in view coordinates; it is rebuilt from
     * bitmapRect after each change rather than transformed step by step.
     */
    private RectF imageRect;        // 图片坐标大小
    private RectF bitmapRect;       // 原图片大小
    /**
     * Its width is the 1x reference for every zoom limit and the reset.
     */
    private RectF originRect;       // 适应屏幕时的原图片大小
    private RectF scratchRect;      // 草稿

    /**
     * Read from the drawable's intrinsic size, so 0 until an image is set; onSizeChanged relies on
     * that to skip fitting.
     */
    private int bitmapHeight;       // 原图片高度
    private int bitmapWidth;        // 原图片宽度

    private int actionMode;         // 模式，有两种模式：MOVE和ZOOM
    private float moveX;            // 移动模式下，记录上一次触摸点坐标
    private float moveY;

    /**
     * setInterceptTouch(true) is called on it when a pan pushes against an image edge already at
     * the view's side; when null, that call is skipped.
     */
    private MyViewPager myViewPager;

    // 是否上锁，上锁时不处理触摸操作，可以用作判断是否正在回位移动
    private boolean lock;


    /**
     * Each constructor runs init, so the matrices and rects exist before setImageBitmap or
     * onSizeChanged use them.
     */
    public MyImageView(Context context) {
        super(context);
        init();
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setMyViewPager(MyViewPager myViewPager) {
        this.myViewPager = myViewPager;
    }

    /**
     * Allocates the shared matrices and rects once; later code only resets or overwrites them in
     * place.
     */
    private void init(){
        super.setScaleType(ImageView.ScaleType.MATRIX);       // 必须设置缩放类型为MATRIX
        matrix = new Matrix();
        scratchMatrix = new Matrix();
        originMatrix = new Matrix();

        imageRect = new RectF();
        bitmapRect = new RectF();
        originRect = new RectF();
        scratchRect = new RectF();

        mScale = 1.0f;                      // 当前放大比例默认值为 1.0，即等于适应屏幕时的大小
        actionMode = MOVE;                  // 默认执行操作为移动图片
    }


    /**
     * All three rects start as the bitmap's own bounds, because settle maps originRect in place
     * and needs it to start from bitmapRect. If the view has no size yet, the fit is redone in
     * onSizeChanged.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        Drawable drawable = getDrawable();
        bitmapWidth = drawable.getIntrinsicWidth();
        bitmapHeight = drawable.getIntrinsicHeight();

        bitmapRect.set(0,0,bitmapWidth,bitmapHeight);
        imageRect.set(bitmapRect);
        originRect.set(bitmapRect);

        LogUtil.i(TAG,"原图片大小："+"["+bitmapWidth+","+bitmapHeight+"]");
        settle();
    }

    /**
     * A bitmap set before layout was fitted to a 0x0 view, so it is fitted again once the view
     * has its size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // settle maps originRect in place, so it is reset first; otherwise the new fit would
            // be applied on top of the old one.
            originRect.set(bitmapRect);
            settle();
        }
    }

    /**
     * Shifts the bitmap's natural-size rect so its centre is the view centre, then scales about
     * that centre. Each branch ends with the smaller of the width and height ratios, so the image
     * just fits inside the view. Example: a 1080x1920 view and a 2160x1440 bitmap give tX=-540,
     * tY=240, sW=0.5, sH≈1.33, scale 0.5, and originRect (0,600,1080,1320). Any zoom or pan is
     * discarded.
     */
    private void settle(){
        int initWidth = getWidth();     // 获取控件宽度
        int initHeight = getHeight();   // 获取控件高度

        int centerWidth = getWidth()/2;
        int centerHeight = getHeight()/2;
        int tX = getWidth()/2 - bitmapWidth/2;     // 居中时x坐标
        int tY = getHeight()/2 - bitmapHeight/2;    // 居中时y坐标

        originMatrix.reset();
        originMatrix.postTranslate(tX,tY);      // 平移至中点

        float scale = 1.0f;
        if(bitmapWidth > initWidth && bitmapHeight > initHeight) {      // 图大
            float sW = ((float) initWidth) / bitmapWidth;
            float sH = ((float) initHeight) / bitmapHeight;
            scale = Math.min(sW, sH);
        }else if(bitmapWidth > initWidth && bitmapHeight <= initHeight) {       // 宽大高小
            scale = ((float) initWidth) / bitmapWidth;
        }else if(bitmapHeight > initHeight && bitmapWidth <= initWidth){        // 高大宽小
            scale = ((float) initHeight) / bitmapHeight;
        }else if(bitmapWidth <= initWidth && bitmapHeight <= initHeight) {      // 图小
            float sW = ((float) initWidth) / bitmapWidth;
            float sH = ((float) initHeight) / bitmapHeight;
            scale = Math.min(sW, sH);
        }

        originMatrix.postScale(scale,scale,centerWidth,centerHeight);
        originMatrix.mapRect(originRect);

        // matrix gets a copy of the fit, so gestures change matrix while originMatrix stays as
        // built here.
        matrix.reset();
        matrix.set(originMatrix);
        imageRect.set(originRect);

        LogUtil.i(TAG,"图片坐标 ： "+"["+imageRect.left+","+imageRect.top+","+imageRect.right+","+imageRect.bottom+"]");

        setImageMatrix(originMatrix);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gestures are handled here rather than in onTouchEvent; while lock is set, events only go
        // to the superclass, so no pan or zoom is applied during a reset animation.
        if (lock) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                LogUtil.i(TAG,"ACTION_DOWN:"+"("+event.getActionIndex()+")"+" "+event.getPointerCount());
                {
                    // A new gesture always starts as a pan from this point.
                    actionMode = MOVE;
                    moveX = event.getX();
                    moveY = event.getY();
                    LogUtil.i(TAG, "进入移动模式");
                }
                return true;            // 必须返回true，后续事件才会被接受
            case MotionEvent.ACTION_UP:
                // Lifting the last finger changes nothing; a reset runs only when a pinch drops to
                // one finger.
                LogUtil.i(TAG,"ACTION_UP"+" : "+"("+event.getActionIndex()+")"+" "+event.getPointerCount());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtil.i(TAG,"ACTION_POINTER_DOWN"+" :"+"("+event.getActionIndex()+")"+" "+event.getPointerCount());
               {
                    // A pinch starts only when a pan gains its second finger; later fingers do not
                    // change the tracked pair here.
                    if (actionMode == MOVE && event.getPointerCount() == 2) {
                        actionMode = ZOOM;
                        moveX = -1;
                        moveY = -1;
                        LogUtil.i(TAG, "退出移动模式");

                        float x1 = event.getX(0);
                        float y1 = event.getY(0);
                        float x2 = event.getX(1);
                        float y2 = event.getY(1);

                        // The midpoint is the average of the two points, e.g. x1=100 and x2=300
                        // give 100+100=200.
                        xC = (Math.min(x1, x2)) + Math.abs((x1 - x2)) / 2;  // 获取中点坐标
                        yC = Math.min(y1, y2) + Math.abs((y1 - y2)) / 2;

                        LogUtil.i(TAG, "触摸中点 ： " + "[" + xC + "," + yC + "]");

                        lastDistance = (float) Math.sqrt(Math.pow((Math.abs(x2 - x1)), 2) +
                                Math.pow((Math.abs(y2 - y1)), 2));              // 设置触摸点坐标的距离

                        LogUtil.i(TAG, "进入缩放模式");
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                {
                    // Uses pointer indices 0 and 1 only, so extra fingers have no effect on the
                    // zoom.
                    if (actionMode == ZOOM && event.getPointerCount() >= 2) {
                        float x1 = event.getX(0);
                        float y1 = event.getY(0);
                        float x2 = event.getX(1);
                        float y2 = event.getY(1);

                        float distance = (float) Math.sqrt(Math.pow((Math.abs((x2 - x1))), 2) +
                                Math.pow((Math.abs((y2 - y1))), 2));
                        // E.g. fingers going from 200 to 220 px apart scale the image by 1.1 about
                        // the fixed midpoint.
                        float scale = (distance / lastDistance);
                        lastDistance = distance;

                        mScale = imageRect.width() / originRect.width();          // 当前缩放比例
                        LogUtil.i(TAG, "当前缩放比例： " + mScale + "x , 该次缩放：" + scale);

                        // scratchRect predicts the result, and if it would pass 3.5x the step is
                        // cut to land exactly on it: mScale 3.2 and a step of 1.2 predict 3.84, so
                        // the step becomes 3.5/3.2≈1.094.
                        if (scale > 1 && mScale < 3.5f) {                          // 放大模式，限制ZOOM放大比例为 3.5f

                            scratchRect.set(imageRect);
                            scratchMatrix.reset();
                            scratchMatrix.postScale(scale, scale, xC, yC);
                            scratchMatrix.mapRect(scratchRect);

                            float d_scale = scratchRect.width() / originRect.width();
                            if(d_scale > 3.5f){
                                scale =  3.5f / mScale;
                            }

                            matrix.postScale(scale, scale, xC, yC);

                            // Rebuilding from the bitmap bounds keeps imageRect in step with what
                            // is drawn.
                            imageRect.set(bitmapRect);
                            matrix.mapRect(imageRect);
                            setImageMatrix(matrix);
                        } else if (scale < 1 && mScale > 0.75f) {                  // 缩小模式，限制ZOOM缩小比例为 0.75f

                            // Shrinking mirrors growing with a 0.75x floor: mScale 0.8 and a step
                            // of 0.9 predict 0.72, so the step becomes 0.75/0.8=0.9375. A step of
                            // exactly 1 does nothing.
                            scratchRect.set(imageRect);
                            scratchMatrix.reset();
                            scratchMatrix.postScale(scale, scale, xC, yC);
                            scratchMatrix.mapRect(scratchRect);

                            float d_scale = scratchRect.width() / originRect.width();
                            if(d_scale < 0.75f){
                                scale =  0.75f / mScale;
                            }

                            matrix.postScale(scale, scale, xC, yC);

                            imageRect.set(bitmapRect);
                            matrix.mapRect(imageRect);
                            setImageMatrix(matrix);
                        }

                    }else if (actionMode == MOVE && event.getPointerCount() == 1) {
                        move(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil.i(TAG,"ACTION_POINTER_UP"+" : "+"("+event.getActionIndex()+")"+" "+event.getPointerCount());

                // For this action, getActionIndex is the finger lifting, and getPointerCount still
                // includes it.
                int actionIndex = event.getActionIndex();
                {
                    // Only the loss of a tracked finger (index 0 or 1) matters; if a later finger
                    // lifts, the pinch goes on with the same pair.
                    if(actionMode == ZOOM && (actionIndex == 0 || actionIndex == 1)){
                        // With a third finger still down, the remaining finger of the pair and
                        // index 2 become the new pair. The midpoint and distance are reset so the
                        // next move does not jump by the old-to-new spread ratio.
                        if(event.getPointerCount() >= 3){
                            float x1,y1,x2,y2;

                            if(actionIndex == 0) {
                                x1 = event.getX(1);
                                y1 = event.getY(1);
                            }else {
                                x1 = event.getX(0);
                                y1 = event.getY(0);
                            }

                            x2 = event.getX(2);
                            y2 = event.getY(2);

                            xC = (Math.min(x1, x2)) + Math.abs((x1 - x2)) / 2;
                            yC = Math.min(y1, y2) + Math.abs((y1 - y2)) / 2;

                            lastDistance = (float) Math.sqrt(Math.pow((Math.abs(x2 - x1)), 2) +
                                    Math.pow((Math.abs((y2 - y1))), 2));

                            LogUtil.i(TAG, "继续缩放模式");
                        }else if(event.getPointerCount() == 2) {          // 退出缩放模式，进入移动模式
                            LogUtil.i(TAG, "退出缩放模式");

                            // The reset is worked out from the image as the pinch left it, before
                            // panning resumes.
                            centerAndFitBound();

                            actionMode = MOVE;
                            LogUtil.i(TAG, "进入移动模式");

                            // The finger that stays down is the other of indices 0 and 1. Taking
                            // its position as the last point keeps the first pan step from
                            // jumping.
                            int remainingIndex = 0;
                            if(actionIndex == 0){
                                remainingIndex = 1;
                            }
                            moveX = event.getX(remainingIndex);
                            moveY = event.getY(remainingIndex);
                        }
                    }
                }
                break;
        }
        return false;
    }


    /**
     * Pans by the finger's shift since the last event, only along axes where the image is more
     * than 10 px larger than the view; otherwise nothing moves. moveX and moveY are updated before
     * the early return so the next delta starts from this point.
     */
    private void move(MotionEvent event){
        float cX = event.getX();
        float cY = event.getY();
        float tx = moveX;
        float ty = moveY;

        moveX = cX;
        moveY = cY;

        RectF rect = new RectF();
        rect.set(imageRect);

        int width = getWidth();
        int height = getHeight();

        float dx,dy;
        int type;           // 移动类型，1. 上下左右都移动  2. 左右移动    3. 上下移动
        if(rect.width() - width > 10 && rect.height() - height > 10){
            dx = cX - tx;
            dy = cY - ty;
            type = 1;
        }else if(rect.width() - width > 10 && rect.height() <= height){            // 左右移动
            dx = cX - tx;
            dy = 0;
            type = 2;
        }else if(rect.height() - height > 10 && rect.width() <= width){           // 上下移动
            dx = 0;
            dy = cY - ty;
            type = 3;
        }else {
            return;
        }

        // When the drag pushes toward an edge already within 10 px of the view's side (right with
        // the left edge near 0, or left with the right edge near the view width), the view pager
        // is flagged.
        if(dx > 0){
            if(Math.abs(rect.left) <= 10){
                if(myViewPager != null)
                    myViewPager.setInterceptTouch(true);
            }
        }else {
            if(dx < 0 && Math.abs(rect.right - width) <= 10){
                if(myViewPager != null)
                    myViewPager.setInterceptTouch(true);
            }
        }

        // The shift is tried on a copy. If it would pull the left or right edge inside the view,
        // horizontal motion is dropped for this event, and the same for top and bottom. It is not
        // clamped: left at -5 with dx=+20 would give 15, so dx becomes 0 and the edge stays at -5.
        Matrix tempMatrix = new Matrix();
        tempMatrix.set(matrix);
        tempMatrix.postTranslate(dx, dy);

        rect.set(bitmapRect);
        tempMatrix.mapRect(rect);

        if (rect.right < width && (type == 1 || type == 2)){
            dx = 0;
        }
        if (rect.left > 0 && (type == 1 || type == 2)){
            dx = 0;
        }
        if (rect.bottom < height && (type == 1 || type == 3)){
            dy = 0;
        }
        if (rect.top > 0 && (type == 1 || type == 3)){
            dy = 0;
        }

        matrix.postTranslate(dx, dy);
        imageRect.set(bitmapRect);
        matrix.mapRect(imageRect);
        setImageMatrix(matrix);
    }

    /**
     * 复位，居中且若图片大于控件大，则贴边适应控件大小；若比适应屏幕时的 3 倍还大，则缩小至 3 倍，若小于适应屏幕时大小，则放大回该大小
     */
    private void centerAndFitBound() {
        RectF rect = new RectF();
        rect.set(imageRect);

        // A shrink back to 3x turns about the pinch midpoint (see resetAnim), so the edges are
        // centred and corrected for the image as it will be after that shrink.
        if (imageRect.width() / originRect.width() > 3.0f) {
            float shrink = 3.0f * originRect.width() / imageRect.width();
            scratchMatrix.reset();
            scratchMatrix.postScale(shrink, shrink, xC, yC);
            scratchMatrix.mapRect(rect);
        }

        float rectWidth = rect.width();
        float rectHeight = rect.height();

        int width = getWidth();
        int height = getHeight();
        float deltaX = 0;
        float deltaY = 0;

        // Per axis, a side that fits is centred (height 720 with top 100 in a 1920 view gives
        // 600-100=500), and a larger side with a gap at one edge is pulled to close it. Below 1x
        // the image is smaller than the fit, which fits the view, so both axes are centred.
        if(rectHeight <= height){
           deltaY = (height - rectHeight)/2 - rect.top;
        }else if(rectHeight > height && rect.top > 0){              // 上弹
            deltaY = -rect.top;
        }else if(rectHeight > height && rect.bottom < height){      // 下弹
            deltaY = getHeight() - rect.bottom;
        }

        if(rectWidth <= width){
            deltaX = (width - rectWidth)/2 - rect.left;
        }else if(rectWidth > width && rect.left > 0){               // 左弹
            deltaX = -rect.left;
        }else if(rectWidth > width && rect.right < width){          // 右弹
            deltaX = width - rect.right;
        }

        LogUtil.i(TAG,"复位");

        // Only out-of-range zoom is corrected: 0.8x gives 1.25 and 3.4x gives 3/3.4≈0.88, while 1x
        // to 3x keeps its size. The pinch limits of 0.75x and 3.5x let the image overshoot this
        // range, so a release can snap back.
        float d_scale = 1.0f;
        mScale = imageRect.width() / originRect.width();          // 当前缩放比例
        if(mScale < 1.0f){
            d_scale = 1.0f / mScale;
        }else if(mScale > 3.0f){
            d_scale = 3.0f / mScale;
        }

        // The animation runs even with zero offsets and a scale of 1, so each call locks input for
        // its duration.
        resetAnim(deltaX,deltaY,d_scale);

    }

    /**
     * Animates the total offset from 0 and the scale from 1 over 200 ms. Each frame applies only
     * the change since the previous frame, so the frames add up to the full deltaX, deltaY and
     * scale on top of the current matrix.
     */
    private void resetAnim(float deltaX, float deltaY, float scale){
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("x",0,deltaX);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("y",0,deltaY);
        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("scale",1.0f,scale);

        ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(pvh1,pvh2,pvh3);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lock = true;                //  开始动画时上锁，禁止对图片进行操作
            }

            @Override
            public void onAnimationEnd(Animator animation) {             // 动画结束时
                lock = false;

                // The pinch state is only marked unused; a new pinch sets it again before any zoom
                // move reads it.
                lastDistance = -1f;          // 重置双指距离为 -1
                xC = -1f;
                yC = -1f;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Values as of the previous frame, starting at the animation's start values, so the
            // first frame is measured from 0 and 1.
            float px;
            float py;
            float pScale = 1.0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cx = (float) animation.getAnimatedValue("x");
                float cy = (float) animation.getAnimatedValue("y");
                float dx = cx - px;
                float dy = cy - py;
                px = cx;
                py = cy;
                matrix.postTranslate(dx,dy);

                scratchRect.set(imageRect);
                scratchMatrix.reset();
                scratchMatrix.postTranslate(dx,dy);
                scratchMatrix.mapRect(scratchRect);

                float x,y;

                // When enlarging back to the fit size, the pivot is the image centre after this
                // frame's translation, which keeps the image centred. Otherwise the pivot is the
                // last pinch midpoint moved by the translation so far, so the frames add up to a
                // shrink about the midpoint followed by the whole offset.
                if(scale > 1.0f) {              // 如果要放大
                    x = scratchRect.left + scratchRect.width()/2;
                    y = scratchRect.top + scratchRect.height()/2;
                }else {
                    x = xC + cx;
                    y = yC + cy;
                }

                float currentScale = (float) animation.getAnimatedValue("scale");
                // The per-frame ratios multiply to the target, e.g. scale values 1, 1.1, 1.25
                // apply 1.1 and then about 1.136.
                float d_scale = currentScale/pScale;
                pScale = currentScale;

                matrix.postScale(d_scale,d_scale,x,y);

                // Rebuilt each frame so the next frame's centre pivot, and the gesture that
                // follows, see the current bounds.
                imageRect.set(bitmapRect);
                matrix.mapRect(imageRect);

                setImageMatrix(matrix);
            }
        });

        anim.start();
    }

}
