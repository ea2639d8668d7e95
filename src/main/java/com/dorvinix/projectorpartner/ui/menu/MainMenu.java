/*
 * Builds and runs the camera screen's main control panel. It inflates the layout, records button
 * positions once layout is done, and turns button taps into uiCallback calls. A four-state mode
 * (FC_PHOTO, FC_RECORD, BC_PHOTO, BC_RECORD) decides what each tap does. The photo and record
 * buttons swap places by fading between slots captured on first layout, and the flash bar is
 * centred using widths that listeners measure in any order. Outside callers drive recording
 * (startRecord, pauseRecord, resumeRecord, stopRecord), the focus aim, the zoom text and the
 * toolbar slide. All of these assume onCreateMenuView has already filled the view fields.
 */
package com.dorvinix.projectorpartner.ui.menu;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorvinix.projectorpartner.R;
import com.dorvinix.projectorpartner.ui.UIManager;
import com.dorvinix.projectorpartner.util.LogUtil;
import com.dorvinix.projectorpartner.util.ScreenUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MainMenu extends Menu {
    private static final String TAG = "MainMenu";
    TextView btn_setting;
    TextView btn_folder;
    View btn_take_photo;
    View btn_switch;
    TextView btn_flash;
    TextView btn_freeze;
    View btn_record;
    TextView tv_record;
    TextView tv_zoom;
    ImageView iv_record;
    View btn_pause_record;
    ImageView iv_pause_record;
    TextView tv_pause_record;
    LinearLayout toolbar;
    /**
     * Left edges of the photo and record buttons from their first layout. switchPositionAnimate
     * moves the buttons between these two slots, so the button of the current mode always sits at
     * photoX after a swap.
     */
    float photoX, recordX;
    /**
     * flashBarX centres the flash bar under btn_flash, and flashBarX2 centres it under btn_setting
     * for use while recording. Both stay 0 until the layout listeners have measured the views they
     * need.
     */
    int flashBarWidth, flashBarX, flashBarX2;
    /**
     * A width of 0 means not yet measured; the layout listeners test these widths to know whether
     * they can compute a bar offset yet.
     */
    int btnFlashWidth, btnFlashX;
    int btnSettingWidth, btnSettingX;
    View flashBar;
    View btn_flash_auto;
    View btn_flash_on;
    View btn_flash_always_on;
    View btn_flash_off;
    View recordBar;
    /**
     * Mirrors the freeze toggle, and the button label follows it. Taking a photo, switching mode
     * or camera, or opening a menu sets it back to false without calling uiCallback.freeze.
     */
    private boolean isFrozen;
    Chronometer chronometer;
    /**
     * Recording time shown at the moment of pause, in elapsedRealtime milliseconds, so
     * resumeRecord can back-date the chronometer base and continue from the same reading.
     */
    private long rangeTime;
    View aim;
    View bg;

    private final int FC_PHOTO = 1;
    private final int FC_RECORD = 2;
    private final int BC_PHOTO = 3;
    private final int BC_RECORD = 4;
    /**
     * Starts as BC_PHOTO. Photo and record taps change the PHOTO/RECORD half, and btn_switch
     * changes the FC/BC half, so every pairing is reachable.
     */
    private int mode = BC_PHOTO;

    /**
     * isShowToolbar tracks whether the toolbar is in its shown position. isLockToolbar is true
     * while a slide runs, so a show or hide request during a slide is dropped, not queued.
     */
    private boolean isShowToolbar = true;
    private boolean isLockToolbar;

    /**
     * Message 0 hides the aim. setAimResult posts it with a delay and hideAim removes it, so only
     * the newest pending hide can fire.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                aim.setVisibility(View.INVISIBLE);
            }
        }
    };


    public MainMenu(Context context, UIManager uiManager) {
        super(context, uiManager);
        animateType = AnimateType.ALPHA;
    }

    @Override
    public View onCreateMenuView() {
        // With a null parent, the root's layout attributes are not turned into layout params at
        // inflation time.
        View menuView = LayoutInflater.from(context).inflate(R.layout.layout_main, null);

        toolbar = ButterKnife.findById(menuView, R.id.toolbar);
        btn_setting = ButterKnife.findById(menuView, R.id.btn_setting);
        btn_folder = ButterKnife.findById(menuView, R.id.btn_folder);
        btn_switch = ButterKnife.findById(menuView, R.id.btn_switch);
        btn_take_photo = ButterKnife.findById(menuView, R.id.btn_takePhoto);
        btn_record = ButterKnife.findById(menuView, R.id.btn_record);
        tv_record = ButterKnife.findById(menuView, R.id.tv_record);
        iv_record = ButterKnife.findById(menuView, R.id.iv_record);
        btn_pause_record = ButterKnife.findById(menuView, R.id.btn_pause_record);
        iv_pause_record = ButterKnife.findById(menuView, R.id.iv_pause_record);
        tv_pause_record = ButterKnife.findById(menuView, R.id.tv_pause_record);
        tv_zoom = ButterKnife.findById(menuView, R.id.tv_zoom);
        // The zoom text, flash bar, record bar and aim start hidden. They appear only through
        // setZoomText, a btn_flash tap, startRecord and setAim.
        tv_zoom.setVisibility(View.INVISIBLE);
        flashBar = ButterKnife.findById(menuView, R.id.flash_bar);
        flashBar.setVisibility(View.INVISIBLE);
        btn_flash = ButterKnife.findById(menuView, R.id.btn_flash);
        btn_flash_auto = ButterKnife.findById(menuView, R.id.btn_flash_auto);
        btn_flash_on = ButterKnife.findById(menuView, R.id.btn_flash_on);
        btn_flash_always_on = ButterKnife.findById(menuView, R.id.btn_flash_always_on);
        btn_flash_off = ButterKnife.findById(menuView, R.id.btn_flash_off);
        btn_freeze = ButterKnife.findById(menuView, R.id.btn_freeze);
        recordBar = ButterKnife.findById(menuView, R.id.recordBar);
        recordBar.setVisibility(View.INVISIBLE);
        chronometer = ButterKnife.findById(menuView, R.id.chronometer);
        aim = ButterKnife.findById(menuView, R.id.aim);
        aim.setVisibility(View.INVISIBLE);
        bg = ButterKnife.findById(menuView, R.id.bg);

        // Each global-layout listener captures a position or size after the first layout and then
        // removes itself. Later passes run after buttons have been moved with setX and would
        // otherwise overwrite the original slots.
        btn_take_photo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                photoX = btn_take_photo.getX();
                btn_take_photo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        btn_record.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recordX = btn_record.getX();
                // The pause button starts hidden, parked on the record slot. While recording, the
                // photo button occupies that slot and is made invisible, and startRecord reveals
                // the pause button there.
                btn_pause_record.setVisibility(View.INVISIBLE);
                btn_pause_record.setX(recordX);
                btn_record.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The flash bar, btn_flash and btn_setting listeners may fire in any order. Each computes
        // an offset only when both widths it needs are non-zero, so whichever runs last fills it
        // in. Example: a button at x=600 with width 80 and a bar of width 320 gives 600 -
        // (320-80)/2 = 480.
        flashBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flashBarWidth = flashBar.getWidth();
                if (btnFlashWidth != 0) {
                    flashBarX = btnFlashX - (flashBarWidth - btnFlashWidth) / 2;
                    flashBar.setX(flashBarX);
                }
                if (btnSettingWidth != 0) {
                    // Only stored here; startRecord applies it.
                    flashBarX2 = btnSettingX - (flashBarWidth - btnSettingWidth) / 2;
                }
                flashBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        btn_setting.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnSettingWidth = btn_setting.getWidth();
                btnSettingX = (int) btn_setting.getX();
                if (flashBarWidth != 0) {
                    flashBarX2 = btnSettingX - (flashBarWidth - btnSettingWidth) / 2;
                }
                btn_setting.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        btn_flash.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnFlashWidth = btn_flash.getWidth();
                btnFlashX = (int) btn_flash.getX();
                if (flashBarWidth != 0) {
                    flashBarX = btnFlashX - (flashBarWidth - btnFlashWidth) / 2;
                    flashBar.setX(flashBarX);
                }
                btn_flash.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });



        // The pause button and the four flash options share the single Menu click listener, which
        // forwards to onClick.
        setOnClickListener(btn_take_photo, btn_record, btn_pause_record, btn_folder, btn_setting, btn_switch, btn_flash, btn_flash_auto,
                btn_flash_off, btn_flash_on, btn_flash_always_on, btn_freeze);
        return menuView;
    }

    @Override
    public void onBeginHide() {
        super.onBeginHide();
        uiCallback.onHideMainMenu();
    }

    @Override
    public void onShow() {
        super.onShow();
        uiCallback.onMainMenuShow();
    }

    /**
     * Switches the seven main buttons together; the pause button and the flash options keep their
     * own clickable state.
     */
    public void setButtonClickable(boolean clickable) {
        btn_take_photo.setClickable(clickable);
        btn_record.setClickable(clickable);
        btn_switch.setClickable(clickable);
        btn_flash.setClickable(clickable);
        btn_folder.setClickable(clickable);
        btn_setting.setClickable(clickable);
        btn_freeze.setClickable(clickable);
    }

    /**
     * Places the aim so its centre lands on (x, y) in a preview of size width by height, clamped
     * so the whole aim stays inside the preview. It then shifts by half the gap between screen and
     * preview, which treats the preview as centred. Example: aim 100 px wide (radius 50), preview
     * width 1080, x=20. Since 20-50 < 0, fx=0, and a screen width of 1200 adds (1200-1080)/2 = 60,
     * giving fx=60.
     */
    public void setAim(float x, float y, int width, int height) {
        // Integer halving drops a pixel for odd sizes, e.g. 101 gives 50.
        int focusRadius = ((int) context.getResources().getDimension(R.dimen.aim_width)) / 2;
        float fx, fy;
        if (x - focusRadius < 0) {
            fx = 0;
        } else if (x + focusRadius > width) {
            fx = width - 2 * focusRadius;
        } else {
            fx = x - focusRadius;
        }
        if (y - focusRadius < 0) {
            fy = 0;
        } else if (y + focusRadius > height) {
            fy = height - 2 * focusRadius;
        } else {
            fy = y - focusRadius;
        }
        int x_dis = (ScreenUtil.getScreenSize().getWidth() - width) / 2;
        fx += x_dis;
        int y_dis = (ScreenUtil.getScreenSize().getHeight() - height) / 2;
        fy += y_dis;

        aim.setX(fx);
        aim.setY(fy);
        aim.setVisibility(View.VISIBLE);
        // Restores the in-progress drawable, since setAimResult swaps in aim_end.
        aim.setBackground(context.getResources().getDrawable(R.drawable.aim));

        aimAnimate();
    }

    /**
     * Removing any earlier message 0 first restarts the one-second timer, so an earlier result
     * cannot hide this aim early.
     */
    public void setAimResult() {
        aim.setBackground(context.getResources().getDrawable(R.drawable.aim_end));
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    public void hideAim() {
        aim.setVisibility(View.INVISIBLE);
        // Also cancels a pending delayed hide so it cannot act on a later aim.
        handler.removeMessages(0);
    }

    /**
     * Keeps the time of the last accepted tap in the view's tag and returns true (ignore) for a
     * tap within disTime ms of it. Rejected taps don't update the tag, so the window runs from the
     * last accepted tap. Example with 300 ms: taps at 0, 200 and 350 are accepted, rejected and
     * accepted. The tag must be null or a Long for the cast to work.
     */
    private boolean checkDoubleClick(View view, long disTime) {
        long currentTime = System.currentTimeMillis();
        if (view.getTag() != null) {
            long lastTime = (long) view.getTag();
            if (currentTime - lastTime < disTime) {
                return true;
            }
        }
        view.setTag(currentTime);
        return false;
    }

    /**
     * Null hides the label; any other string, even an empty one, shows it.
     */
    public void setZoomText(String text) {
        if (text == null) {
            tv_zoom.setVisibility(View.INVISIBLE);
        } else {
            tv_zoom.setVisibility(View.VISIBLE);
            tv_zoom.setText(text);
        }
    }

    /**
     * Switches to the recording layout: record becomes stop, pause appears, and the other buttons
     * are hidden. INVISIBLE keeps a view's space, while GONE frees it. The chronometer restarts
     * from zero.
     */
    public void startRecord() {
        tv_record.setText(context.getString(R.string.stop));
        iv_record.setImageResource(R.mipmap.camt);

        btn_pause_record.setVisibility(View.VISIBLE);
        btn_take_photo.setVisibility(View.INVISIBLE);
        btn_switch.setVisibility(View.INVISIBLE);
        btn_freeze.setVisibility(View.GONE);
        btn_folder.setVisibility(View.GONE);
        btn_setting.setVisibility(View.GONE);
        // Moves the bar to the offset measured against btn_setting, which stays 0 if that listener
        // never ran.
        flashBar.setX(flashBarX2);

        recordBar.setVisibility(View.VISIBLE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * Undoes startRecord and also resets the pause button to its pause text and icon. A recording
     * stopped while paused therefore leaves the next one starting in the pause state.
     */
    public void stopRecord() {
        tv_record.setText(context.getString(R.string.video));
        iv_record.setImageResource(R.mipmap.cama);

        btn_pause_record.setVisibility(View.INVISIBLE);
        tv_pause_record.setText(context.getString(R.string.pause));
        iv_pause_record.setImageResource(R.mipmap.cams);
        btn_take_photo.setVisibility(View.VISIBLE);
        btn_switch.setVisibility(View.VISIBLE);
        btn_freeze.setVisibility(View.VISIBLE);
        btn_folder.setVisibility(View.VISIBLE);
        btn_setting.setVisibility(View.VISIBLE);
        flashBar.setX(flashBarX);

        recordBar.setVisibility(View.INVISIBLE);
        chronometer.stop();
    }

    public void pauseRecord() {
        tv_pause_record.setText(context.getString(R.string.resume));
        iv_pause_record.setImageResource(R.mipmap.camc);
        // Example: base 10,000 and now 25,000 gives rangeTime 15,000. A resume at 40,000 sets the
        // base to 25,000, so the display continues from 15 s.
        rangeTime = SystemClock.elapsedRealtime() - chronometer.getBase();
        LogUtil.i("rangeTime: " + rangeTime);

        chronometer.stop();
    }

    /**
     * Relies on pauseRecord having run first. Otherwise rangeTime still holds an older pause's
     * value, or 0.
     */
    public void resumeRecord() {
        tv_pause_record.setText(context.getString(R.string.pause));
        iv_pause_record.setImageResource(R.mipmap.cams);
        chronometer.setBase(SystemClock.elapsedRealtime() - rangeTime);
        chronometer.start();
    }

    /**
     * The slide is skipped when the toolbar is already hidden or mid-slide, but the switch button
     * and flash bar are hidden on every call.
     */
    public void hideToolbar() {
        hideToolbarAnimate();

        btn_switch.setVisibility(View.INVISIBLE);
        flashBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The flash bar is not reopened; it stays hidden until btn_flash is tapped.
     */
    public void showToolbar() {
        showToolbarAnimate();

        btn_switch.setVisibility(View.VISIBLE);
    }

    /**
     * Only changes the icon; no uiCallback call is made.
     */
    public void showFlash(boolean on) {
        if (on) {
            btn_flash.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.flashon, 0, 0);
        } else {
            btn_flash.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.flashoff, 0, 0);
        }
    }

    /**
     * Same as a folder tap, but without the double-tap guard or the uiCallback.onFolder check.
     */
    public void showFolder() {
        showMenu(FolderMenu.class, null);
        resetFreeze();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onClick(final View view) {
        // Most cases drop repeated taps with checkDoubleClick (300 ms, or 1000 ms for record and
        // camera switch); the flash toggle and flash options have no guard. For photo and record,
        // tapping the current mode's button acts, while tapping the other one only changes mode
        // and swaps the buttons.
        switch (view.getId()) {
            // 拍照
            case R.id.btn_takePhoto:
                if (checkDoubleClick(view, 300L)) {
                    return;
                }
                if (mode == FC_PHOTO || mode == BC_PHOTO) {
                    uiCallback.takePhoto();
                    isFrozen = false;
                    btn_freeze.setText(context.getResources().getString(R.string.freeze));
                } else {
                    if (mode == FC_RECORD) {
                        mode = FC_PHOTO;
                    } else if (mode == BC_RECORD) {
                        mode = BC_PHOTO;
                    }
                    // Leaving record mode brings back the auto and on flash options hidden for
                    // recording.
                    uiCallback.photoPreview();

                    btn_flash_auto.setVisibility(View.VISIBLE);
                    btn_flash_on.setVisibility(View.VISIBLE);

                    // Restores the bar to the btn_flash offset.
                    flashBar.setX(flashBarX);

                    switchPositionAnimate(btn_record, btn_take_photo);
                    resetFreeze();
                }
                break;
            // 录像
            case R.id.btn_record:
                if (checkDoubleClick(view, 1000L)) {
                    return;
                }
                if (mode == FC_RECORD || mode == BC_RECORD) {
                    // Whether this tap starts or stops recording is left to uiCallback; this
                    // method does not call startRecord or stopRecord itself.
                    uiCallback.recordVideo();

                    // In record modes only the always-on and off flash options remain.
                    btn_flash_auto.setVisibility(View.GONE);
                    btn_flash_on.setVisibility(View.GONE);

                    isFrozen = false;
                    btn_freeze.setText(context.getResources().getString(R.string.freeze));
                } else {
                    if (mode == FC_PHOTO) {
                        mode = FC_RECORD;
                    } else if (mode == BC_PHOTO) {
                        mode = BC_RECORD;
                    }
                    uiCallback.recordPreview();

                    flashBar.setX(flashBarX);

                    btn_flash_auto.setVisibility(View.GONE);
                    btn_flash_on.setVisibility(View.GONE);

                    switchPositionAnimate(btn_take_photo, btn_record);
                    resetFreeze();
                }
                break;
            // 录制暂停按钮
            case R.id.btn_pause_record:
                if (checkDoubleClick(view, 300L)) {
                    return;
                }
                // Only forwards the tap. The label and chronometer change when pauseRecord or
                // resumeRecord are called.
                uiCallback.pauseRecordVideo();
                break;
            // 翻转镜头
            case R.id.btn_switch:
                if (checkDoubleClick(view, 1000L)) {
                    return;
                }
                uiCallback.onSwitchCamera();
                // Every camera switch resets the flash icon to off, and btn_flash is shown only in
                // the BC modes.
                btn_flash.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.flashoff, 0, 0);
                if (mode == FC_PHOTO) {
                    mode = BC_PHOTO;
                    btn_flash.setVisibility(View.VISIBLE);
                } else if (mode == BC_PHOTO) {
                    mode = FC_PHOTO;
                    btn_flash.setVisibility(View.INVISIBLE);
                } else if (mode == FC_RECORD) {
                    mode = BC_RECORD;
                    btn_flash.setVisibility(View.VISIBLE);
                } else if (mode == BC_RECORD) {
                    mode = FC_RECORD;
                    btn_flash.setVisibility(View.INVISIBLE);
                }
                resetFreeze();
                break;
            // 图库
            case R.id.btn_folder:
                if (checkDoubleClick(view, 300L)) {
                    return;
                }
                // The folder menu opens only when the callback returns true.
                if (uiCallback.onFolder()) {
                    showMenu(FolderMenu.class, null);
                    resetFreeze();
                }
                break;
            // 设置
            case R.id.btn_setting:
                if (checkDoubleClick(view, 300L)) {
                    return;
                }
                // The FC modes open FCSettingMenu and the BC modes open BCSettingMenu, for photo
                // and record alike.
                if (mode == FC_PHOTO) {
                    showMenu(FCSettingMenu.class, null);
                } else if (mode == FC_RECORD) {
                    showMenu(FCSettingMenu.class, null);
                } else if (mode == BC_PHOTO) {
                    showMenu(BCSettingMenu.class, null);
                } else if (mode == BC_RECORD) {
                    showMenu(BCSettingMenu.class, null);
                }
                resetFreeze();
                break;
            case R.id.btn_flash:
                if (flashBar.getVisibility() == View.INVISIBLE) {
                    flashBar.setVisibility(View.VISIBLE);
                } else {
                    flashBar.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btn_flash_auto:
                // Each flash option applies through uiCallback, closes the bar and sets the
                // matching icon; always-on and on share the flashon icon.
                uiCallback.flashAuto();
                flashBar.setVisibility(View.INVISIBLE);
                btn_flash.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.flashauto, 0, 0);
                break;
            case R.id.btn_flash_always_on:
                uiCallback.flashAlwaysOn();
                flashBar.setVisibility(View.INVISIBLE);
                btn_flash.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.flashon, 0, 0);
                break;
            case R.id.btn_flash_on:
                uiCallback.flashOn();
                flashBar.setVisibility(View.INVISIBLE);
                btn_flash.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.flashon, 0, 0);
                break;
            case R.id.btn_flash_off:
                uiCallback.flashOff();
                flashBar.setVisibility(View.INVISIBLE);
                btn_flash.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.flashoff, 0, 0);
                break;
            case R.id.btn_freeze:
                if (checkDoubleClick(view, 300L)) {
                    return;
                }
                // Unlike resetFreeze, this toggle reports each change to uiCallback.freeze.
                if (isFrozen) {
                    isFrozen = false;
                    btn_freeze.setText(context.getResources().getString(R.string.freeze));
                    uiCallback.freeze(false);
                } else {
                    isFrozen = true;
                    btn_freeze.setText(context.getResources().getString(R.string.unfreeze));
                    uiCallback.freeze(true);
                }
                break;
        }
    }

    /**
     * Changes only the local flag and label; uiCallback.freeze is not called.
     */
    private void resetFreeze() {
        isFrozen = false;
        btn_freeze.setText(context.getResources().getString(R.string.freeze));
    }

    //switch buttons
    public void switchPositionAnimate(final View view1, final View view2) {
        // Fades both buttons out over 150 ms, moves view1 to recordX and view2 to photoX while
        // they are invisible, then fades them back in. Callers pass the newly chosen mode's button
        // as view2, so it lands on the photoX slot.
        view1.animate().alpha(0).setDuration(150).setListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {
                view1.setX(recordX);
                // The fade back in drops this listener, or its end would start the fade again.
                view1.animate().alpha(1).setDuration(150).setListener(null);

            }

            public void onAnimationCancel(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {

            }
        });
        view2.animate().alpha(0).setDuration(150).setListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                view2.setX(photoX);
                view2.animate().alpha(1).setDuration(150).setListener(null);
            }

            public void onAnimationCancel(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * translationYBy moves by the toolbar's height relative to where it is. The
     * isShowToolbar/isLockToolbar guard keeps hides and shows paired so repeated calls don't push
     * it further.
     */
    private void hideToolbarAnimate() {
        if (isShowToolbar && !isLockToolbar) {
            toolbar.animate().translationYBy(toolbar.getHeight()).setDuration(250).setListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                    isLockToolbar = true;
                }

                public void onAnimationEnd(Animator animation) {
                    isShowToolbar = false;
                    isLockToolbar = false;
                }

                public void onAnimationCancel(Animator animation) {

                }

                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private void showToolbarAnimate() {
        if (!isShowToolbar && !isLockToolbar) {
            // Mirror of hideToolbarAnimate, using a negative offset to slide the toolbar back up.
            toolbar.animate().translationYBy(-toolbar.getHeight()).setDuration(250).setListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                    isLockToolbar = true;
                }

                public void onAnimationEnd(Animator animation) {
                    isShowToolbar = true;
                    isLockToolbar = false;
                }

                public void onAnimationCancel(Animator animation) {

                }

                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Starts the aim 25% larger and shrinks it to normal size over 150 ms. Both calls configure
     * the view's single ViewPropertyAnimator, so scaleX and scaleY run together.
     */
    public void aimAnimate() {
        aim.setScaleX(1.25f);
        aim.setScaleY(1.25f);
        aim.animate().scaleX(1).setDuration(150);
        aim.animate().scaleY(1).setDuration(150);
    }
}
