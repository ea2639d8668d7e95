/*
 * Base class for screen menus handled by UIManager. A subclass builds its view in
 * onCreateMenuView, createMenu stores it, and onBeginShow/onHide toggle its visibility while
 * holding the Bundle given at show time. Taps on views registered through setOnClickListener reach
 * the subclass's onClick, and navigation is passed to uiManager.
 */
package com.dorvinix.projectorpartner.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorvinix.projectorpartner.ui.UIManager;

public abstract class Menu {

    protected Context context;
    public UIManager uiManager;
    private View menuView;
    private Bundle bundle;
    protected UIManager.UICallback uiCallback;
    /**
     * Null unless a subclass sets it; MainMenu sets ALPHA.
     */
    AnimateType animateType;

    public enum AnimateType {
        ALPHA, TRANSLATE
    }

    public Menu(Context context, UIManager uiManager) {
        this.context = context;
        this.uiManager = uiManager;
    }

    /**
     * 创建Menu View
     */
    public View createMenu() {
        menuView = onCreateMenuView();
        return menuView;
    }

    /**
     * 显示菜单的回调
     */
    public void onBeginShow(Bundle bundle) {
        // createMenu must have run first, since menuView is null until then.
        menuView.setVisibility(View.VISIBLE);
        this.bundle = bundle;
    }

    /**
     * 显示菜单动画结束时的回调
     */
    public void onShow() {

    }

    /**
     * 隐藏菜单的回调
     */
    public void onBeginHide() {

    }

    /**
     * 隐藏菜单动画结束时的回调
     */
    public void onHide() {
        menuView.setVisibility(View.INVISIBLE);
        // The stored Bundle is the same object passed to onBeginShow, so clearing it empties it
        // for every holder.
        if (bundle != null) {
            bundle.clear();
            bundle = null;
        }
    }

    /**
     * 接收返回结果的回调
     */
    public void onResult(Bundle bundle) {

    }

    public abstract View onCreateMenuView();

    public void onRelease() {
        // Only context is dropped; menuView and uiManager stay referenced.
        context = null;
    }

    public View getMenuView() {
        return menuView;
    }

    public void showMenu(Class<?> to, Bundle bundle) {
        uiManager.showMenu(to, bundle);
    }

    public void hideMenu(Bundle bundle) {
        uiManager.hideMenu(bundle);
    }

    public void setUiCallback(UIManager.UICallback callback) {
        this.uiCallback = callback;
    }

    public AnimateType getAnimateType() {
        return animateType;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * One listener serves every registered view and routes through Menu.this, so the subclass
     * override runs.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Menu.this.onClick(v);
        }
    };

    protected void setOnClickListener(View... v) {
        for (View view : v) {
            view.setOnClickListener(clickListener);
        }
    }

    protected abstract void onClick(View v);

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
