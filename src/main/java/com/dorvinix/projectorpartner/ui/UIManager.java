/*
 * UIManager inflates the camera screen, connects touch input to zoom, tap-to-focus and toolbar
 * gestures, and runs a stack of menu panels that slide or fade over the preview. createContentView
 * must be called first, because it assigns the views and builds every menu that the other methods
 * dereference. Touches flow from the views into TouchManager, back into touchCallback, and out to
 * the host through UICallback, each gated by an enable flag. menuStack records the open menus with
 * the main menu at the bottom. showMenu pushes onto it, hideMenu pops from it, and each step
 * starts a 250 ms animation pair on the two menu views.
 */
package com.dorvinix.projectorpartner.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import butterknife.ButterKnife;

import com.dorvinix.projectorpartner.R;
import com.dorvinix.projectorpartner.ui.menu.BCSettingMenu;
import com.dorvinix.projectorpartner.ui.menu.FCSettingMenu;
import com.dorvinix.projectorpartner.ui.menu.FolderMenu;
import com.dorvinix.projectorpartner.ui.menu.MainMenu;
import com.dorvinix.projectorpartner.ui.menu.Menu;
import com.dorvinix.projectorpartner.ui.menu.QualityMenu;
import com.dorvinix.projectorpartner.ui.menu.ResolutionMenu;
import com.dorvinix.projectorpartner.ui.widget.CameraTextureView;
import com.dorvinix.projectorpartner.ui.widget.MyFrameLayout;
import com.dorvinix.projectorpartner.util.LogUtil;
import com.dorvinix.projectorpartner.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 处理界面相关的操作
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class UIManager {
    private static final String TAG = "UIManager";
    /**
     * Used in milliseconds both as the cover fade length and as the delay of the runnable that
     * follows each fade, so the two stay in step when this value changes.
     */
    private final int coverAnimateDuration = 500;

    private Context context;

    // 控件
    private View contentView;
    /**
     * Package-visible views that are only assigned in createContentView and stay null until then.
     */
    CameraTextureView textureView;
    MyFrameLayout bg;
    View cover;

    // 菜单
    private MainMenu mainMenu;
    private FolderMenu folderMenu;
    private BCSettingMenu bcSettingMenu;
    private FCSettingMenu fcSettingMenu;
    private QualityMenu qualityMenu;
    private ResolutionMenu resolutionMenu;

    // 其它
    private ArrayList<Menu> menuList = new ArrayList<Menu>();
    // 触摸相关
    private TouchManager touchManager;
    /**
     * These three flags start false, so zoom, tap-to-focus and background drags are ignored until
     * setUIEnable or the individual setters turn them on.
     */
    private boolean isBackgroundTouchEnable;
    private boolean isZoomEnable;
    private boolean isManualFocusEnable;
    // 菜单按键响应
    private UICallback callback;

    public UIManager(Context context) {
        this.context = context;
    }

    public void release() {
    }

    public View createContentView() {
        // The layout is inflated without a parent, so the caller must attach the returned view,
        // for example as the activity content.
        contentView = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        textureView = ButterKnife.findById(contentView, R.id.textureView);
        bg = ButterKnife.findById(contentView, R.id.bg);
        cover = ButterKnife.findById(contentView, R.id.cover);

        touchManager = new TouchManager();
        touchManager.setCallback(touchCallback);
        // The background layout reports dispatched touches to dealBgTouchEvent, which drives the
        // drag-up and drag-down toolbar callbacks below.
        bg.setDispatchTouchListener(new MyFrameLayout.OnDispatchTouchListener() {
            @Override
            public void onDispatchTouch(MotionEvent ev) {
                touchManager.dealBgTouchEvent(ev);
            }
        });
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the preview, so TouchManager receives the
                // whole gesture sequence from down to up for pinch zoom and tap focus.
                touchManager.dealTouchEvent(event);
                return true;
            }
        });

        // Menus are built only after the touch wiring, and they need bg to exist, so this must
        // stay after the findById calls.
        initMenuView();

        return contentView;
    }

    /**
     * 初始化所有菜单子视图
     */
    public void initMenuView() {
        // Each menu receives this manager, which lets its buttons call back into showMenu and
        // hideMenu.
        mainMenu = new MainMenu(context, this);
        folderMenu = new FolderMenu(context, this);
        bcSettingMenu = new BCSettingMenu(context, this);
        fcSettingMenu = new FCSettingMenu(context, this);
        resolutionMenu = new ResolutionMenu(context, this);
        qualityMenu = new QualityMenu(context, this);

        menuList.add(mainMenu);
        menuList.add(folderMenu);
        menuList.add(bcSettingMenu);
        menuList.add(fcSettingMenu);
        menuList.add(resolutionMenu);
        menuList.add(qualityMenu);

        // Menus are added to bg in list order, so later entries are drawn above earlier ones when
        // they overlap.
        for (Menu menu : menuList) {
            bg.addView(menu.createMenu());
            // 设置回调
            menu.setUiCallback(callback);
            // 初始化菜单位置在屏幕外
            menu.getMenuView().setX(ScreenUtil.getScreenSize().getWidth());
        }

        // The main menu stays at the bottom of the stack and is the only menu placed on-screen at
        // start. isMainMenuShow relies on it being the single entry.
        menuStack.push(mainMenu);
        mainMenu.getMenuView().setX(0);
    }

    public void setTextureViewSize(int w, int h, boolean isMirror) {
        LogUtil.i(TAG, "设置TextureView大小: [" + w + "," + h + "] , " + (isMirror ? "镜像" : "非镜像"));
        // The mirror flag stored here is read back through isMirror when a tap position is
        // converted in onPointDown.
        textureView.setSize(w, h, isMirror);
    }

    // 触摸回调
    TouchManager.TouchCallback touchCallback = new TouchManager.TouchCallback() {
        @Override
        public void onZoomIn() {
            if (isZoomEnable) {
                callback.zoomIn();
            }
        }

        @Override
        public void onZoomOut() {
            if (isZoomEnable) {
                callback.zoomOut();
            }
        }

        @Override
        public void onPointDown(float x, float y) {
            if (isManualFocusEnable) {
                // The aim marker is placed using the raw touch position, before the flips below,
                // so it appears under the finger.
                mainMenu.setAim(x, y, textureView.getWidth(), textureView.getHeight());
                // Flipping both axes maps a point through a 180-degree turn. For a 1000x600 view,
                // a tap at (200,100) becomes (800,500).
                if (textureView.isReverseLandscape()) {
                    x = textureView.getWidth() - x;
                    y = textureView.getHeight() - y;
                }
                // Mirroring then flips only x. Continuing the example, (800,500) becomes
                // (200,500). With mirroring alone, (200,100) would become (800,100).
                if (textureView.isMirror()) {
                    x = textureView.getWidth() - x;
                }
                // The host receives the converted point together with the view size, so it can
                // scale the point to its own coordinates.
                callback.onPointDown(x, y, textureView.getWidth(), textureView.getHeight());
            }
        }

        @Override
        public void onBackgroundDragUp() {
            if (isBackgroundTouchEnable) {
                mainMenu.showToolbar();
            }
        }

        @Override
        public void onBackgroundDragDown() {
            if (isBackgroundTouchEnable) {
                mainMenu.hideToolbar();
            }
        }
    };

    /**
     * 设置TextureView的SurfaceTexture监听
     */
    public void setTextureCallback(TextureView.SurfaceTextureListener surfaceTextureListener) {
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    public void setZoomText(String zoom) {
        mainMenu.setZoomText(zoom);
    }

    public void startRecord() {
        mainMenu.startRecord();
    }

    public void stopRecord() {
        mainMenu.stopRecord();
    }

    public void pauseRecord() {
        mainMenu.pauseRecord();
    }

    public void resumeRecord() {
        mainMenu.resumeRecord();
    }

    public void setButtonClickable(boolean clickable) {
        // Forwards to the main menu only. Submenu buttons are not affected.
        mainMenu.setButtonClickable(clickable);
    }

    public void setZoomEnable(boolean b) {
        isZoomEnable = b;
    }

    /**
     * 启用或禁用界面控件
     */
    public void setUIEnable(boolean enable) {
        // Turns all four kinds of input on or off together, for example while the camera is not
        // ready.
        setZoomEnable(enable); // 放大缩小
        setButtonClickable(enable); // 主菜单按钮
        setTouchFocusEnable(enable); // 点击屏幕调整焦点
        setBackgroundTouchEnable(enable); // 上滑弹出菜单
    }

    public void setTouchFocusEnable(boolean enable) {
        isManualFocusEnable = enable;
        // The aim is hidden on every call, whether focus is being enabled or disabled, so a stale
        // marker never remains.
        mainMenu.hideAim(); // 隐藏准星
    }

    public void setBackgroundTouchEnable(boolean enable) {
        isBackgroundTouchEnable = enable;
    }

    public void setFlash(boolean isFlashOn) {
        mainMenu.showFlash(isFlashOn);
    }

    public void showCover(CoverAnimateEndCallback callback) {
        // The callback is run after the fade-in delay. It is not tied to the animator's end event.
        showCoverAnimate(callback);
    }

    public void showFolder() {
        mainMenu.showFolder();
    }

    public void hideCover() {
        hideCoverAnimate();
    }

    public boolean isMainMenuShow() {
        // A size of 1 means only the bottom entry, the main menu, is open.
        return menuStack.size() == 1;
    }

    public void setCallback(UICallback click) {
        // Stores the host callback that the touch callback uses on each gesture. The menus receive
        // only the value present when initMenuView runs.
        callback = click;
    }

    /**
     * 点击按钮显示子菜单
     */
    public void showMenu(Class<?> to, final Bundle params) {
        // The class token selects one of the prebuilt instances. MainMenu is not among the
        // choices, because it is always the bottom of the stack.
        Menu showMenu = null;
        if (to == BCSettingMenu.class) {
            showMenu = bcSettingMenu;
        } else if (to == FCSettingMenu.class) {
            showMenu = fcSettingMenu;
        } else if (to == FolderMenu.class) {
            showMenu = folderMenu;
        } else if (to == ResolutionMenu.class) {
            showMenu = resolutionMenu;
        } else if (to == QualityMenu.class) {
            showMenu = qualityMenu;
        }

        // The menu being covered is the current top of the stack. The alpha path is chosen by that
        // menu's animation type, and the translate path by the type of the menu being opened.
        final Menu hideMenu = menuStack.lastElement();
        if (hideMenu.getAnimateType() == Menu.AnimateType.ALPHA) {
            showMenuAnimateAlpha(showMenu, hideMenu, params);
        } else if (showMenu.getAnimateType() == Menu.AnimateType.TRANSLATE) {
            showMenuAnimateTranslate(showMenu, hideMenu, params);
        }

        // The push happens right after the animations start rather than when they end, so the
        // stack already reflects the new menu while it is still sliding in.
        menuStack.push(showMenu);
    }

    /**
     * 隐藏当前菜单，显示上一级菜单
     */
    public void hideMenu(final Bundle params) {
        // The stack must hold at least two menus here, because the menu underneath the popped one
        // becomes the one revealed.
        final Menu hideMenu = menuStack.pop();
        final Menu showMenu = menuStack.lastElement();

        // On the way back, the revealed menu's animation type decides whether it fades back in or
        // slides back from the left.
        if (showMenu.getAnimateType() == Menu.AnimateType.ALPHA) {
            hideMenuAnimateAlpha(hideMenu, showMenu, params);
        } else if (showMenu.getAnimateType() == Menu.AnimateType.TRANSLATE) {
            hideMenuAnimateTranslate(hideMenu, showMenu, params);
        }

    }

    /**
     * Declared after the methods that use it, but as an instance field initializer it is created
     * before the constructor body runs.
     */
    Stack<Menu> menuStack = new Stack<>();

    /**
     * 显示菜单，点击按钮菜单消失动画（渐变）
     *
     * @param showMenu 显示的菜单
     * @param hideMenu 消失的菜单（上一级菜单）
     */
    private void showMenuAnimateAlpha(final Menu showMenu, final Menu hideMenu, final Bundle params) {
        View showMenuView = showMenu.getMenuView();
        View hideMenuView = hideMenu.getMenuView();

        // The new menu slides from its off-screen x to translation 0. Its onBeginShow receives the
        // caller's params as the slide begins, and onShow runs when it ends.
        showMenuView.animate()
                .translationX(0)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        showMenu.onBeginShow(params);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showMenu.onShow();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        // The covered menu stays in place and fades to fully transparent. hideMenuAnimateAlpha
        // later slides the covering menu away and restores the covered menu's alpha to 1.
        hideMenuView.animate()
                .alpha(0)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        hideMenu.onBeginHide();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideMenu.onHide();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * 显示菜单，点击按钮菜单消失动画（移动）
     *
     * @param showMenu 显示的菜单
     * @param hideMenu 消失的菜单（上一级菜单）
     */
    private void showMenuAnimateTranslate(final Menu showMenu, final Menu hideMenu, final Bundle params) {
        // The screen width is read on each call, so the slide distance follows the current screen
        // size.
        int screenWidth = ScreenUtil.getScreenSize().getWidth();
        View showMenuView = showMenu.getMenuView();
        View hideMenuView = hideMenu.getMenuView();

        showMenuView.animate()
                .translationX(0)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        showMenu.onBeginShow(params);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showMenu.onShow();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        // The covered menu slides one screen width to the left while the new one enters from the
        // right, so the two panels move as one strip.
        hideMenuView.animate()
                .translationX(-screenWidth)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        hideMenu.onBeginHide();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideMenu.onHide();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    private void hideMenuAnimateAlpha(final Menu hideMenu, final Menu showMenu, final Bundle params) {
        // Reverses showMenuAnimateAlpha: the closing menu slides back off to the right, and the
        // revealed menu fades from 0 back to 1 in place.
        int screenWidth = ScreenUtil.getScreenSize().getWidth();
        View showMenuView = showMenu.getMenuView();
        View hideMenuView = hideMenu.getMenuView();

        hideMenuView.animate()
                .translationX(screenWidth)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        hideMenu.onBeginHide();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideMenu.onHide();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        showMenuView.animate()
                .alpha(1f)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The revealed menu's onBeginShow receives null, not the params passed to
                        // hideMenu.
                        showMenu.onBeginShow(null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showMenu.onShow();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    private void hideMenuAnimateTranslate(final Menu hideMenu, final Menu showMenu, final Bundle params) {
        // Reverses showMenuAnimateTranslate. The closing menu returns to the right, and the
        // revealed menu slides back from -screenWidth to 0.
        int screenWidth = ScreenUtil.getScreenSize().getWidth();
        View showMenuView = showMenu.getMenuView();
        View hideMenuView = hideMenu.getMenuView();

        // Setting the listener on a view's animate() builder replaces any listener left from that
        // view's previous animation, so each transition reports only its own start and end.
        hideMenuView.animate()
                .translationX(screenWidth)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        hideMenu.onBeginHide();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideMenu.onHide();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        showMenuView.animate()
                .translationX(0)
                .setDuration(250)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        showMenu.onBeginShow(null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showMenu.onShow();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * 拍摄动画
     */
    public void captureAnimate() {
        // Both holders target the preview's alpha over 100 ms to give a brief flash effect when a
        // capture is made.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(textureView, p1, p2).setDuration(100).start();
    }

    /**
     * 显示应用封面的动画
     */
    private void showCoverAnimate(final CoverAnimateEndCallback callback) {
        // The cover is made visible before its alpha rises from 0, so the fade starts from
        // transparent.
        cover.setVisibility(View.VISIBLE);

        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(cover, p1).setDuration(coverAnimateDuration).start();

        // Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread. The callback then runs on that same
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed and simply skipped.
                if (callback != null) {
                    callback.onAnimateEnd();
                }
            }
        }, coverAnimateDuration);
    }

    /**
     * 隐藏应用封面的动画
     */
    private void hideCoverAnimate() {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator.ofPropertyValuesHolder(cover, p1).setDuration(coverAnimateDuration).start();

        // After the 500 ms fade, the cover is set INVISIBLE so it stops drawing once it is fully
        // transparent.
        cover.postDelayed(new Runnable() {
            @Override
            public void run() {
                cover.setVisibility(View.INVISIBLE);
            }
        }, coverAnimateDuration);
    }

    /**
     * Notified once, after the cover fade-in delay has passed.
     */
    public static interface CoverAnimateEndCallback {
        void onAnimateEnd();
    }

    /**
     * Implemented by the host screen. Within this class, only onPointDown, zoomIn and zoomOut are
     * called directly, from the touch callback. The rest reach the host through the menus.
     */
    public static interface UICallback {
        // 闪光灯
        void flashAuto();

        void flashOn();

        void flashOff();

        void flashAlwaysOn();

        // 声音
        void mute(boolean enableVolume);

        // 拍摄
        void takePhoto();

        // 视频录制
        void recordVideo();

        void pauseRecordVideo();

        // 定格
        void freeze(boolean freeze);

        // 屏幕休眠
        void screenSleep(boolean enableSleep);

        // 切换摄像头
        void onSwitchCamera();

        // 图片镜像
        void pictureMirror(boolean mirror);

        // 录像镜像
        void recordMirror(boolean mirror);

        // 触屏聚焦
        void onPointDown(float x, float y, int width, int height);

        // 放大
        void zoomIn();

        // 缩小
        void zoomOut();

        // 文件
        boolean onFolder();

        // 图片预览
        void photoPreview();

        // 视频预览
        void recordPreview();

        // 打开图片
        void onClickPhoto(File file, ArrayList<File> fileList, int index);

        // 打开视频
        void onClickVideo(File file);

        // 状态
        void onMainMenuShow();

        void onHideMainMenu();

        void onDialogDismiss();

        // 基础设置
        void onBCQualityItemClick(int which);

        void onBCPhotoResolutionItemClick(int which);

        void onBCRecordResolutionItemClick(int which);

        // 高级设置
        void onFCQualityItemClick(int which);

        void onFCPhotoResolutionItemClick(int which);

        void onFCRecordResolutionItemClick(int which);

        // 录像声音
        void record_mute(boolean b);
    }

    public void setTouchFocus() {
        // Updates the aim marker to show the result of the tap-focus request sent through
        // onPointDown.
        mainMenu.setAimResult();
    }

    public void onCaptureResult() {
        // Hides the aim marker once a capture has completed.
        mainMenu.hideAim();
    }

    public void setTextureViewReverseLandscape() {
        // After this call, isReverseLandscape makes onPointDown flip both tap coordinates before
        // passing them to the host.
        textureView.setReverseLandscape();
    }

    public void setTextureViewLandscape() {
        textureView.setLandscape();
    }
}
