/*
 * Adds a title bar, status bar styling and request feedback to the screens built on it. initLayout
 * finds the first TitleBar in the content and routes its clicks here. When the status bar is
 * enabled, it also applies the status bar style and pads the bar beneath it. As an HTTP listener,
 * it shows the wait dialog when a request starts, hides it when the request ends and toasts the
 * error message on failure.
 */
package com.hjq.demo.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;

import okhttp3.Call;

/**
 * App-level Activity: the map module's base (wait dialog counting, font scale) plus title bar, status bar,
 * toasts and a wait dialog around requests started with this screen as listener.
 */
public abstract class AppActivity extends com.map.gaodemap.base.AppActivity implements OnTitleBarListener, OnHttpListener<Object> {

    private TitleBar mTitleBar;
    private ImmersionBar mImmersionBar;

    @Override
    protected void initLayout() {
        // Runs after the superclass layout step so the title bar search sees the content view that
        // step set.
        super.initLayout();
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            if (titleBar != null) {
                ImmersionBar.setTitleBar(this, titleBar);
            }
        }
    }

    public boolean isStatusBarEnabled() {
        return true;
    }

    public ImmersionBar getStatusBarConfig() {
        if (mImmersionBar == null) {
            // Built on the first call and reused afterwards, with dark status bar text by default.
            mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        }
        return mImmersionBar;
    }

    public TitleBar getTitleBar() {
        if (mTitleBar == null) {
            // Searches the window's content frame. A null result is not cached, so later calls
            // search again.
            mTitleBar = findTitleBar(findViewById(Window.ID_ANDROID_CONTENT));
        }
        return mTitleBar;
    }

    /** The first TitleBar in a view tree (the view itself or below it); null if there is none. */
    static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar bar = findTitleBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    @Override
    public void setTitle(int id) {
        // Routed through the CharSequence overload so both the window title and the title bar
        // change.
        setTitle(getString(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    public void setLeftTitle(CharSequence text) {
        if (getTitleBar() != null) {
            getTitleBar().getLeftView().setText(text);
        }
    }

    public void setRightTitle(int id) {
        setRightTitle(getString(id));
    }

    public void setRightTitle(CharSequence text) {
        if (getTitleBar() != null) {
            getTitleBar().getRightView().setText(text);
        }
    }

    public void setRightIcon(int id) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(id);
        }
    }

    @Override
    public void onLeftClick(View view) {
        // The left title bar button acts like the system back button.
        onBackPressed();
    }

    @Override
    public void onTitleClick(View view) {}

    @Override
    public void onRightClick(View view) {}

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(int id) {
        ToastUtils.show(id);
    }

    public void toast(Object object) {
        // String.valueOf turns null into the text "null", so any object can be shown.
        ToastUtils.show(String.valueOf(object));
    }

    @Override
    public void onStart(Call call) {
        // showDialog and hideDialog come from the superclass.
        showDialog();
    }

    @Override
    public void onSucceed(Object result) {}

    @Override
    public void onFail(Exception e) {
        toast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        hideDialog();
    }
}
