/*
 * Runs a 30-second countdown on its own background thread and calls a callback when the count
 * ends, unless the count is stopped first. startCountDown posts one message to that thread, and
 * the handler then blocks in a loop that sleeps one second per step. resetCountDown and
 * stopCountDown talk to that loop only through the volatile time and stop fields, which it checks
 * once per second. The worker clears isStart when a run ends, so the next startCountDown is
 * accepted.
 */
package com.dorvinix.projectorpartner.ui;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorvinix.projectorpartner.util.LogUtil;

/**
 * 摄像头休眠计时器
 */
public class CameraSleepCounter {

    private static final String TAG = "CameraSleepCounter";
    CameraSleepThread thread;

    /**
     * 计时限定值
     */
    private final int time_limited = 30;
    /**
     * True from startCountDown until the worker finishes a run; it blocks a second start while one
     * is running and makes reset and stop do nothing when idle.
     */
    private volatile boolean isStart;

    /**
     * 到达指定时间的回调
     */
    volatile CountDownCallback callback;

    public interface CountDownCallback{
        void arrivalTime();
    }

    public CameraSleepCounter() {
        // The handler is created inside the overridden start(), so getHandler() returns a usable
        // handler only after this call.
        thread = new CameraSleepThread("camera_sleep");
        thread.start();
    }

    public synchronized void startCountDown(CountDownCallback callback){

        if (!isStart){
            LogUtil.i(TAG,"开始计时");

            isStart = true;
            // The handler blocks for the whole count, so this single message holds the looper
            // until the run ends.
            thread.getHandler().sendEmptyMessage(CameraSleepThread.MSG_WHAT_COUNT_DOWN);
            this.callback = callback;
        }
    }

    /**
     * 重置计时
     */
    public synchronized void resetCountDown(){

        if (isStart){

            // Only the counter is zeroed, so a full 30 seconds must pass again; a reset at second
            // 20 makes the run last about 50 seconds in total.
            thread.resetTime();
            LogUtil.i(TAG,"重置计时");
        }

    }

    /**
     * Ends the worker thread and its looper; call once the counter is no longer needed.
     */
    public void release(){

        thread.quit();
    }

    /**
     * 终止计时
     */
    public void stopCountDown(){

        if (isStart){

            // Sets a flag that the loop reads once per second, so the run ends within about a
            // second and skips the callback.
            thread.stopTime();
        }
    }

    class CameraSleepThread extends HandlerThread{

        public static final int MSG_WHAT_COUNT_DOWN = 1;
        private Handler handler;
        private volatile int time;
        private volatile boolean stop;

        public CameraSleepThread(String name) {
            super(name);
        }

        @Override
        public synchronized void start() {

            super.start();
            // Bound to this thread's looper, so handleMessage and its sleeping loop run off the
            // caller's thread.
            handler = new Handler(getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MSG_WHAT_COUNT_DOWN){

                        //进入计时
                        time = 0;
                        while (time<time_limited && !stop){

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            time += 1;

                            LogUtil.i(TAG,"计时: "+time);
                        }

                        // If stop is still false, the limit was reached. Otherwise stopTime ended
                        // the run, and the flag is cleared so the next run is not stopped at once.
                        if (!stop)  {//到时回调callback

                            LogUtil.i(TAG,"到时");
                            callback.arrivalTime();
                        } else { //停止计时

                            stop = false;
                            LogUtil.i(TAG,"停止计时");
                        }

                        // Cleared on the worker thread, so startCountDown can begin a new run.
                        isStart = false;
                    }
                }
            };
        }

        public void resetTime(){

            time = 0;
        }

        public void stopTime(){

            stop = true;
        }

        public Handler getHandler() {

            return handler;
        }
    }
}
