/*
 * An ImageView that fits a bitmap into the view and lets the user zoom, pan, rotate and dim it by
 * composing one Matrix, which is applied through setImageMatrix. onLayout captures the view size
 * and setImageBitmap captures the bitmap size. Whichever of the two arrives second triggers
 * init(), which fits and centres the image and works out the zoom step per level. Mouse-wheel
 * scrolling and zoomIn/zoomOut move scaleLevel between 0 and maxScaleLevel, touch drags pan inside
 * bounds, and the move* methods nudge the image by at most 30 px. Brightness is a ColorMatrix
 * scale picked from colorScale by brightnessLevel.
 */
package com.dorvinix.projectorpartner.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.ImageView;

//实现图片自适应屏幕的imageView
@SuppressLint("AppCompatCustomView")
public class ScaleImageView extends ImageView {
    /**
     * Read only on the first onLayout call, because flag_init blocks every later read, so a later
     * resize of the view is not picked up here.
     */
    private int width;//imageView宽度
    private int height;//imageView高度
    /**
     * Zero whenever no bitmap is set. The geometry code maps the rectangle
     * (0,0,bitmap_width,bitmap_height) through matrix to find where the image is drawn.
     */
    private int bitmap_width;//图片宽度
    private int bitmap_height;//图片高度

    //图片处理工具
    private Matrix matrix = new Matrix();

    //图片的缩放中心
    private PointF scaleCenter = new PointF();

    //记录图片放大缩放的程度
    private  int scaleLevel=0;

    //最大缩放级次
    private int maxScaleLevel=10;

    //初始宽度，最大宽度
    private float original_width,maxWidth;

    //初始高度，最大高度
    private float original_height,maxHeight;

    //每个级次的缩放体积
    private float perScaleVolume;

    //点击回调
    private OnClickCallback onClickCallback;

    //亮度级次
    private int brightnessLevel =10;

    //亮度色彩变换数据
    private float[] colorScale={0.25F,0.325F,0.4F,0.475F,0.55F,0.625F,0.7F,0.775F,0.85F,0.925F,1,1.15F,1.3F,1.45F,1.6F,1.75F,1.9F,2.05F,2.2F,2.35F,2.5F};

    /**
     * Each constructor switches to ScaleType.MATRIX so the drawable is drawn with the matrix
     * passed to setImageMatrix instead of being fitted by ImageView itself.
     */
    public ScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ScaleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ScaleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // With a bitmap, init() runs only if layout has already supplied the view size. Otherwise
        // onLayout calls init() once it has that size.
        if(bm!=null)
        {
            bitmap_width=bm.getWidth();
            bitmap_height=bm.getHeight();
            flag_bitmap=true;

            if(flag_init)
                init();
        }
        else
        {
            flag_bitmap=false;
            bitmap_width=0;
            bitmap_height=0;
        }
    }

    /**
     * Set on the first onLayout and never cleared, so the view size is captured once and init()
     * can tell whether that size is known yet.
     */
    private boolean flag_init=false;//是否初始化

    private boolean flag_onClick;//是进入点击判断

    private boolean flag_bitmap;//是否携带图片

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(flag_init)
            return;
        else
            flag_init=true;

        //获取高宽
        width=getWidth();
        height=getHeight();

        // Covers the case where the bitmap was set before the first layout, when setImageBitmap
        // skipped init().
        if(flag_bitmap)
            init();
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {

        int what = ev.getAction();
        // The last hover position becomes the pivot for wheel zoom. Returning false leaves the
        // hover event unconsumed.
        if (what == MotionEvent.ACTION_HOVER_MOVE )
        {
            scaleCenter.x = ev.getX();
            scaleCenter.y = ev.getY();
            return false;
        }
        return false;
    }

    //处理鼠标滚轮缩放
    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {

        // Only wheel scrolling from a pointer device acts, and only while a bitmap is present.
        if ( ( (ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0 ) &&
                ev.getAction() == MotionEvent.ACTION_SCROLL && flag_bitmap )
        {
            RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
            matrix.mapRect(rect);
            // If any image edge sits 15 px or more inside the view, the image does not fill the
            // view, so the pivot is moved to the view centre and a small image zooms symmetrically
            // rather than toward the cursor.
            if(rect.left>=15||rect.right<=width-15||rect.top>=15||rect.bottom<=height-15)
            {
                scaleCenter.x = width/2;
                scaleCenter.y = height/2;
            }

            float scroll = ev.getAxisValue(MotionEvent.AXIS_VSCROLL);
            // A positive vertical axis value zooms in. The cast truncates, so a fractional scroll
            // such as 0.5 gives num 0 and a scale of exactly 1.
            if(scroll>0)
            {
                // Each level adds perScaleVolume to the current drawn width, an absolute amount.
                // With original width 1000 and step 200, the first level scales by 1200/1000 = 1.2
                // and the next by 1400/1200 ≈ 1.167.
                int num= (int) scroll;

                // scaleLevel is kept within 0..maxScaleLevel.
                if(scaleLevel+num>maxScaleLevel)
                {
                    num=maxScaleLevel-scaleLevel;
                }

                scaleLevel+=num;

                //计算缩放比例
                float scale=(rect.width()+num*perScaleVolume)/rect.width();

                //执行缩放
                matrix.postScale(scale, scale, scaleCenter.x, scaleCenter.y);
            }
            else
            {
                // num is capped at scaleLevel so the level never drops below 0. After shrinking,
                // center() removes any gap that opened at the edges.
                int num= (int) -scroll;

                if(scaleLevel-num<0)
                {
                    num=scaleLevel;
                }

                scaleLevel-=num;

                //计算缩放比例
                float scale=(rect.width()-num*perScaleVolume)/rect.width();

                //执行缩放
                matrix.postScale(scale, scale, scaleCenter.x, scaleCenter.y);

                //图片居中
                center();
            }

            //重新设置图片matrix
            setImageMatrix(matrix);
        }
        // The super result is returned, so this method does not itself mark the scroll as
        // consumed.
        return super.onGenericMotionEvent(ev);
    }

    //记录触摸坐标
    private float px,py;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN stores the anchor point and arms a click. Any MOVE pans the image and disarms the
        // click. UP fires the click callback only if no MOVE arrived since DOWN, and always
        // reports the end of a drag.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                px=event.getX();
                py=event.getY();
                flag_onClick=true;
                break;
            case MotionEvent.ACTION_MOVE:
                move(event);
                flag_onClick=false;
                break;
            case MotionEvent.ACTION_UP:
                if(flag_onClick)
                {
                    if(onClickCallback!=null)
                    {
                        onClickCallback.onClick();
                        // The armed flag is cleared here only when a callback exists. Without a
                        // callback, the next DOWN re-arms it anyway.
                        flag_onClick=false;
                    }
                }
                if(dragingListener!=null)
                {
                    dragingListener.onDrag(false);
                }
                break;
        }

        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }

    //设置点击事件的回调
    public void setOnClickCallback(OnClickCallback onClickCallback)
    {
        this.onClickCallback=onClickCallback;
    }

    //开放给工具的单击事件回调
    public interface OnClickCallback
    {
        void onClick();
    }

    /**
     * Pans by the distance from the previous touch point. px/py are updated before any early
     * return, so each MOVE measures from the last event rather than from DOWN.
     */
    private void move(MotionEvent event)
    {
        float cx=event.getX();
        float cy=event.getY();

        float tx=px;
        float ty=py;

        px=cx;
        py=cy;

        float offset_x=0,offset_y=0;

        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        //类型，1宽高都大于屏幕，2宽大高小,3宽小高大
        int type;

        // Classification with 10 px slack: type 1 (both sides larger) pans freely, type 2 (only
        // wider) pans horizontally, type 3 (only taller) pans vertically. An image that fits on
        // both axes is not panned.
        if((rect.width()-width>10)&&(rect.height()-height)>10)
        {
            offset_x=cx-tx;
            offset_y=cy-ty;
            type=1;
        }
        else if((rect.width()-width>10)&&(rect.height()<=height))
        {
            type=2;
            offset_x=cx-tx;
            offset_y=0;
        }
        else if(((rect.height()-height)>10)&&(rect.width()<=width))
        {
            type=3;
            offset_x=0;
            offset_y=cy-ty;
        }
        else
        {
            return;
        }

        //若图片左侧碰到了view边界，则说明该次不属于拖动图像
        if(offset_x>0)
        {
            if(Math.abs(rect.left)>10)
            {
                if(dragingListener!=null)
                {
                    dragingListener.onDrag(true);
                }
            }
        }
        else if(offset_x<0)
        {
            if(Math.abs(rect.right-width)>10)
            {
                if(dragingListener!=null)
                {
                    dragingListener.onDrag(true);
                }
            }
        }
            // The translation is tried on a copy so its result can be checked before matrix is
            // changed.
            Matrix tempMatrix=new Matrix();
            tempMatrix.set(matrix);

        tempMatrix.postTranslate(offset_x,offset_y);

        rect.set(0, 0, bitmap_width, bitmap_height);
        tempMatrix.mapRect(rect);

        //上右到下左来约束  type 1高宽都大  2宽大高小 3宽小高大
        if(rect.right<width)
        {
            if((type==1)||(type==2))
                offset_x=0;
        }
        if(rect.left>0)
        {
            if((type==1)||(type==2))
                offset_x=0;
        }
        if(rect.bottom<height)
        {
            if((type==1)||(type==3))
                offset_y=0;
        }
        if(rect.top>0)
        {
            if((type==1)||(type==3))
                offset_y=0;
        }

        matrix.postTranslate(offset_x,offset_y);
        setImageMatrix(matrix);
    }

    /**
     * Moves the image down only while its top is above the view. The 30 px step shrinks so the top
     * lands exactly at 0, for example top -12 gives a move of 12.
     */
    public void moveTop()
    {
        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        //顶边向外
        if(rect.top<0)
        {
            float move=30;

            if(-rect.top<move)
            {
                move=-rect.top;
            }

            matrix.postTranslate(0,move);

            setImageMatrix(matrix);
        }
    }
    /**
     * The mirror of moveTop: shifts the image up by at most 30 px, never past the point where the
     * bottom meets the view's bottom edge.
     */
    public void moveBottom()
    {
        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        //底边向外
        if(rect.bottom>height)
        {
            float move=30;

            if(rect.bottom-height<move)
            {
                move=rect.bottom-height;
            }

            matrix.postTranslate(0,-move);

            setImageMatrix(matrix);
        }
    }

    /**
     * Shifts the image right by at most 30 px while its left edge is off-screen, stopping with the
     * left edge at 0.
     */
    public void moveLeft()
    {
        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        if(rect.left<0)
        {
            float move=30;

            if(-rect.left<move)
            {
                move=-rect.left;
            }
            matrix.postTranslate(move,0);
            setImageMatrix(matrix);
        }
    }
    /**
     * Shifts the image left by at most 30 px while its right edge lies beyond the view width.
     */
    public void moveRight()
    {
        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        if(rect.right>width)
        {
            float move=30;

            if(rect.right-width<move)
            {
                move=rect.right-width;
            }
            matrix.postTranslate(-move,0);
            setImageMatrix(matrix);
        }
    }

    /**
     * Zooms one level about the view centre. At maxScaleLevel, num becomes 0 and the scale is exactly
     * 1.
     */
    public void zoomIn()
    {
        if(!flag_bitmap)
            return;

        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        // Unlike wheel zoom, the pivot here is always the view centre, with no edge test.
        int num=1;

        if(scaleLevel+num>maxScaleLevel)
        {
            num=0;
        }

        scaleLevel+=num;

        //计算缩放比例
        float scale=(rect.width()+num*perScaleVolume)/rect.width();

        //执行缩放
        matrix.postScale(scale, scale, width/2, height/2);

        //重新设置图片matrix
        setImageMatrix(matrix);
    }

    /**
     * At level 0, num becomes 0 and the scale is 1, but center() still runs and can re-centre an
     * image that was panned.
     */
    public void zoomOut()
    {
        if(!flag_bitmap)
            return;

        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        int num=1;

        if(scaleLevel-num<0)
        {
            num=0;
        }

        scaleLevel-=num;

        //计算缩放比例
        float scale=(rect.width()-num*perScaleVolume)/rect.width();

        //执行缩放
        matrix.postScale(scale, scale, width/2, height/2);

        //图片居中
        center();

        //重新设置图片matrix
        setImageMatrix(matrix);
    }

    /**
     * The matrix is not reset. The image is first moved so its centre is the view centre, rotated
     * about that point, then refitted with init's rules. For example, with a 1000x600 view and an
     * 800x600 image, rotation gives 600x800, and height is over 600, so it is scaled by 0.75 to
     * 450x600.
     */
    public void rotateRight()
    {
        if(!flag_bitmap)
            return;

        //先恢复到原来的大小
        scaleLevel=0;

        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        float offset_x = width/2-(rect.left+rect.width()/2);
        float offset_y = height/2-(rect.top+rect.height()/2);
        matrix.postTranslate(offset_x,offset_y);

        rect.set(0,0,bitmap_width,bitmap_height);
        matrix.mapRect(rect);

        float dx=width/2;
        float dy=height/2;
        matrix.postRotate(90,dx,dy);

        rect.set(0,0,bitmap_width,bitmap_height);
        matrix.mapRect(rect);

        if((rect.height()>height)&&(rect.width()<=width))
        {
            float scale=height/rect.height();
            matrix.postScale(scale,scale,dx,dy);
        }
        else if((rect.width()>width)&&(rect.height()<=height))
        {
            float scale=width/rect.width();
            matrix.postScale(scale,scale,dx,dy);
        }
        else if((rect.width()>width)&&(rect.height()>height))
        {
            float scale;
            float scale_w=width/rect.width();
            float scale_h=height/rect.height();
            scale=Math.min(scale_w,scale_h);
            matrix.postScale(scale,scale,dx,dy);
        }
        else if((rect.width()<width)&&(rect.height()<height))
        {
            float scale;
            float scale_w=width/rect.width();
            float scale_h=height/rect.height();
            scale=Math.min(scale_w,scale_h);
            matrix.postScale(scale,scale,dx,dy);
        }


        rect.set(0,0,bitmap_width,bitmap_height);
        matrix.mapRect(rect);

        setImageMatrix(matrix);
    }

    /**
     * The same as rotateRight, with a rotation of -90 degrees.
     */
    public void rotateLeft()
    {
        if(!flag_bitmap)
            return;

        //先恢复到原来的大小
        scaleLevel=0;

        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        float offset_x = width/2-(rect.left+rect.width()/2);
        float offset_y = height/2-(rect.top+rect.height()/2);
        matrix.postTranslate(offset_x,offset_y);

        rect.set(0,0,bitmap_width,bitmap_height);
        matrix.mapRect(rect);

        float dx=width/2;
        float dy=height/2;
        matrix.postRotate(-90,dx,dy);

        rect.set(0,0,bitmap_width,bitmap_height);
        matrix.mapRect(rect);

        if((rect.height()>height)&&(rect.width()<=width))
        {
            float scale=height/rect.height();
            matrix.postScale(scale,scale,dx,dy);
        }
        else if((rect.width()>width)&&(rect.height()<=height))
        {
            float scale=width/rect.width();
            matrix.postScale(scale,scale,dx,dy);
        }
        else if((rect.width()>width)&&(rect.height()>height))
        {
            float scale;
            float scale_w=width/rect.width();
            float scale_h=height/rect.height();
            scale=Math.min(scale_w,scale_h);
            matrix.postScale(scale,scale,dx,dy);
        }
        else if((rect.width()<width)&&(rect.height()<height))
        {
            float scale;
            float scale_w=width/rect.width();
            float scale_h=height/rect.height();
            scale=Math.min(scale_w,scale_h);
            matrix.postScale(scale,scale,dx,dy);
        }

        rect.set(0,0,bitmap_width,bitmap_height);
        matrix.mapRect(rect);


        setImageMatrix(matrix);
    }

    //初始化图片
    public void init()
    {
        // Needs both the view size and the bitmap. It rebuilds the matrix from scratch: it centres
        // the bitmap, then scales it about the view centre to fit.
        if(!flag_bitmap)
            return;

        //复位矩阵
        matrix.reset();
        //记录放大级次归零
        scaleLevel=0;

        float sw,sh,ow,oh;

        sw=width;
        sh=height;
        ow=bitmap_width;
        oh=bitmap_height;

        float offset_x, offset_y;

        offset_y=(sh-oh)/2;
        offset_x=(sw-ow)/2;
        matrix.postTranslate(offset_x,offset_y);

        //图片宽大于屏幕、高不大于屏幕，按宽缩放
        if(ow>sw && oh<=sh){
            float scale=sw/ow;
            matrix.postScale(scale,scale,width/2,height/2);
        }
        //图片高大于屏幕、宽不大于屏幕，按高缩放
        else if(oh>sh && ow<=sw){
            float scale=sh/oh;
            matrix.postScale(scale,scale,width/2,height/2);
        }
        //高宽都大于屏幕，取较小的缩放比例
        else if(ow>sw && oh>sh){
            float scale;
            float scale_w=sw/ow;
            float scale_h=sh/oh;
            scale=Math.min(scale_w,scale_h);
            matrix.postScale(scale,scale,width/2,height/2);

        }
        //高宽都小于屏幕，取较小的放大比例
        else if(ow<sw && oh<sh){
            float scale;
            float scale_w=sw/ow;
            float scale_h=sh/oh;
            scale=Math.min(scale_w,scale_h);
            matrix.postScale(scale,scale,width/2,height/2);
        }

        setImageMatrix(matrix);

        //获取初始宽高，并记录
        Matrix m1=new Matrix();
        m1.set(matrix);
        RectF rect1 = new RectF(0, 0, bitmap_width, bitmap_height);
        m1.mapRect(rect1);
        original_width=rect1.width();
        original_height=rect1.height();

        //获取最大放大宽高
        maxWidth=original_width*3f;
        maxHeight=original_height*3f;

        //计算每缩放一级次的缩放体积
        perScaleVolume=(maxWidth-original_width)/maxScaleLevel;

        // Loading or re-fitting an image also returns brightness to neutral.
        resetBrightness();
    }

    //居中方法
    private void center() {
        if(!flag_bitmap)
            return;

        RectF rect = new RectF(0, 0, bitmap_width, bitmap_height);
        matrix.mapRect(rect);

        // These locals shadow the view-size fields, which is why the view size below is read
        // through this.width and this.height.
        float width = rect.width();
        float height = rect.height();
        float deltaX = 0f, deltaY = 0f;


        if (height <= this.height) {
            deltaY = (this.height - height) / 2 - rect.top;
        } else if (height > this.height && rect.top > 0) {
            deltaY = -rect.top;
        } else if (height > this.height && rect.bottom < this.height) {
            deltaY = getHeight() - rect.bottom;
        }
        if (width <= this.width) {
            deltaX = (this.width - width) / 2 - rect.left;
        } else if (width > this.width && rect.left > 0) {
            deltaX = -rect.left;
        } else if (width > this.width && rect.right < this.width) {
            deltaX = this.width - rect.right;
        }
        matrix.postTranslate(deltaX, deltaY);

        setImageMatrix(matrix);
    }

    //获取缩放级别
    public int getScaleLevel()
    {
        return scaleLevel;
    }

    //初始化亮度
    public void resetBrightness()
    {
        // Level 10 matches colorScale[10] = 1, so the identity scale here agrees with the table.
        brightnessLevel =10;
        ColorMatrix cMatrix=new ColorMatrix();

        cMatrix.setScale(1,1,1,1);
        ColorMatrixColorFilter colorFilter=new ColorMatrixColorFilter(cMatrix);
        setColorFilter(colorFilter);
    }

    //亮度升
    public void brightnessUp()
    {
        // 20 is the last index of the 21-entry table. The increment comes before the lookup, so
        // only indices 11 to 20 are read here. Alpha stays at scale 1.
        if(brightnessLevel ==20)
            return;

        brightnessLevel++;
        ColorMatrix cMatrix=new ColorMatrix();

        float num=colorScale[brightnessLevel];
        cMatrix.setScale(num,num,num,1);
        ColorMatrixColorFilter colorFilter=new ColorMatrixColorFilter(cMatrix);
        setColorFilter(colorFilter);
    }

    //亮度降
    public void brightnessDown()
    {
        // Stops at index 0, the darkest entry. Decrementing first means indices 0 to 9 are read
        // here.
        if(brightnessLevel ==0)
            return;

        brightnessLevel--;
        ColorMatrix cMatrix=new ColorMatrix();

        float num=colorScale[brightnessLevel];
        cMatrix.setScale(num,num,num,1);
        ColorMatrixColorFilter colorFilter=new ColorMatrixColorFilter(cMatrix);
        setColorFilter(colorFilter);
    }

    /**
     * Receives true during moves that actually slide an oversized image, and false on every touch
     * UP, whether or not a drag took place.
     */
    private DragingListener dragingListener;
    public interface DragingListener
    {
        void onDrag(boolean isDraging);
    }
    public void setDragingListener(DragingListener dragingListener)
    {
        this.dragingListener=dragingListener;
    }
}
