/*
 * Turns raw touch events into gestures: a tap, step-wise pinch zoom, and vertical drags on the
 * background, all reported through one TouchCallback. dealTouchEvent tracks the first finger's
 * down point for tap detection, and up to two finger slots whose distance is compared with a
 * stored baseline for zoom. dealBgTouchEvent keeps its own start height and drag flag, separate
 * from those fields. All of this is state carried between events, so every event of a gesture must
 * be passed in, in order.
 */
package com.dorvinix.projectorpartner.ui;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;

import com.dorvinix.projectorpartner.util.ScreenUtil;

/**
 * 触屏管理
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TouchManager {

    /**变更距离**/
    float step_distance = 50;

    /**按下时的坐标**/
    float x_pointDown;
    float y_pointDown;

    /**标识PointDown事件**/
    boolean isPointDown;

    /**按下后以及移动的距离**/
    float distance_pointDown;

    /**两个点坐标**/
    float x_1 = -1;
    /**
     * -1 marks a finger slot as empty.
     */
    float y_1 = -1;
    float x_2 = -1;
    float y_2 = -1;

    /**上一次移动时的距离**/
    float pre_distance;

    /**标识背景下拉**/
    float bg_y;
    /**
     * True only between a single-finger ACTION_DOWN and either a second finger or the lift.
     */
    boolean drag;

    private TouchCallback callback;

    public interface TouchCallback{

        void onZoomOut();

        void onZoomIn();

        void onPointDown(float x, float y);

        void onBackgroundDragDown();

        void onBackgroundDragUp();
    }

    /**
     * 处理触屏事件
     * @param event 事件
     */
    public void dealTouchEvent(MotionEvent event){

        // The masked action drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever finger caused them.
        int actionMasked = event.getActionMasked();
        switch (actionMasked){

            //首个点按下
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts as a possible tap; a second finger cancels that in
                // ACTION_POINTER_DOWN.
                isPointDown = true;
                distance_pointDown = 0;
                x_1 = event.getX();
                y_1 = event.getY();
                x_pointDown = event.getX();
                y_pointDown = event.getY();
                break;

            //所有点抬起
            case MotionEvent.ACTION_UP:
                x_1 = -1;
                y_1 = -1;
                x_2 = -1;
                y_2 = -1;
                pre_distance = 0;

                // A lift counts as a tap only if no second finger touched down and the last
                // recorded move was under 50 px from the down point; a drift of 30 px still taps,
                // while 60 px does not.
                if (isPointDown && distance_pointDown<50){

                    callback.onPointDown(event.getX(),event.getY());
                }

                //判断抬起事件是否为点事件
                break;

            //有点移动
            case MotionEvent.ACTION_MOVE:

                //多只手指
                if (event.getPointerCount() >= 2){

                    //取己有两个点的坐标
                    float x_1_first = event.getX(0);
                    // Only pointers 0 and 1 are measured; any further fingers are ignored.
                    float y_1_first = event.getY(0);
                    float x_2_first = event.getX(1);
                    float y_2_first = event.getY(1);

                    //计算两点间距离
                    float cu_distance = (float) Math.sqrt(Math.pow(Math.abs(x_2_first-x_1_first),2)+Math.pow(Math.abs(y_2_first-y_1_first),2));

                    // The baseline moves only when a step fires, so small moves add up. With a
                    // baseline of 200, moving to 230 does nothing; moving to 260 then fires
                    // onZoomIn and the baseline becomes 260.
                    if (cu_distance > pre_distance){ //放大

                        float distance = cu_distance - pre_distance;
                        if (distance > step_distance){ //变化量超过步长才触发

                            if (callback != null){

                                callback.onZoomIn();
                            }

                            //变化量有累计，所以重点移动后重置
                            pre_distance = cu_distance;
                        }
                    } else { //缩小

                        // This mirrors the case above: from a baseline of 260, a distance of 200
                        // is a change of 60, which exceeds 50 and fires onZoomOut. An equal
                        // distance lands here with a change of 0 and fires nothing.
                        float distance = pre_distance - cu_distance;
                        if (distance > step_distance){ //变化量超过步长才触发

                            if (callback != null){

                                callback.onZoomOut();
                            }

                            //变化量有累计，所以重点移动后重置
                            pre_distance = cu_distance;
                        }
                    }

                    //只有一只手指
                }else if (event.getPointerCount() == 1){

                    // The lone finger's position goes into slot 1 if that slot is occupied,
                    // otherwise into slot 2; after pointer 0 lifts, the remaining finger fills
                    // slot 2.
                    if (x_1 != -1){

                        x_1 = event.getX();
                        y_1 = event.getY();
                    } else {

                        x_2 = event.getX();
                        y_2 = event.getY();
                    }

                    if (isPointDown){

                        float x_move = event.getX();
                        float y_move = event.getY();
                        // This value is overwritten on each move, so only the last position before
                        // the lift decides the tap test, not the farthest point reached.
                        distance_pointDown = (float) Math.sqrt(Math.pow(Math.abs(x_move-x_pointDown),2)+Math.pow(Math.abs(y_move-y_pointDown),2));
                    }
                }
                break;

            //第二个以上的点按下
            case MotionEvent.ACTION_POINTER_DOWN:

                isPointDown = false;
                distance_pointDown = 0;
                int pointerCount = event.getPointerCount();
                // The baseline is set only when the second finger arrives; a third finger leaves
                // it unchanged.
                if (pointerCount == 2){

                    // Fills whichever slot is empty; after a normal ACTION_DOWN slot 1 is taken,
                    // so pointer 1 goes into slot 2 and the baseline becomes their distance.
                    if (x_1 == -1){

                        x_1 = event.getX(0);
                        y_1 = event.getY(0);
                    }else if (x_2 == -1){

                        x_2 = event.getX(1);
                        y_2 = event.getY(1);
                    }

                    pre_distance = (float) Math.sqrt(Math.pow(Math.abs(x_2-x_1),2)+Math.pow(Math.abs(y_2-y_1),2));
                }
                break;

            //第二个以后的点抬起
            case MotionEvent.ACTION_POINTER_UP:

                int index = event.getActionIndex();
                // Lifting finger 0 or 1 empties its slot and sets the baseline to 0. If two or
                // more fingers remain, the next two-finger move of over 50 px then fires onZoomIn.
                // Indexes above 1 change nothing.
                if (index == 0){

                    x_1 = -1;
                    y_1 = -1;
                    pre_distance = 0;
                } else if (index == 1){

                    x_2 = -1;
                    y_2 = -1;
                    pre_distance = 0;
                }
                break;
        }

    }

    /**
     * 处理投影背景滑动事件
     * @param ev 事件
     */
    public void dealBgTouchEvent(MotionEvent ev){

        int actionMasked = ev.getActionMasked();
        switch (actionMasked){

            case MotionEvent.ACTION_DOWN:

                //只有在单只手指按下时才会开始回调，防止误触
                bg_y = ev.getY();
                // Arms the drag and records the starting height; only a first finger can arm it.
                drag = true;
                break;

            case MotionEvent.ACTION_MOVE:

                if (drag){

                    float moveY = ev.getY();//当前y坐标
                    // The threshold is 10% of the screen height, for example 192 px on a 1920 px
                    // screen. bg_y is never updated, so every move beyond the threshold fires the
                    // callback again.
                    int height = ScreenUtil.getScreenSize().getHeight();
                    float limit = height*0.1f;
                    if (moveY-bg_y > limit){ //背景下拉(手在屏幕上向下滑动)

                        if (callback != null){

                            callback.onBackgroundDragDown();
                        }
                    } else if (bg_y-moveY > limit){ //背景上提(手在屏幕上向上滑动)

                        if (callback != null){

                            callback.onBackgroundDragUp();
                        }
                    }

                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                //有更多的手指按下时，防止误触
                drag = false;
                // Disarms the drag until the next ACTION_DOWN, so a multi-finger gesture never
                // reports a drag.
                break;

            case MotionEvent.ACTION_UP:

                drag = false;
                break;
        }
    }

    /**
     * When the callback is null, the zoom and drag branches skip their calls.
     */
    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

}
