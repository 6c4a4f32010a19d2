/*
 * Gives every screen fragment a common base that inflates the layout id the subclass returns and
 * wires the title bar's clicks to this fragment. The subclass's setup calls run once per created
 * view, on the first resume after it. The fragment also passes dialogs, keyboard hiding, finishing
 * and result-callback launches to the host activity it keeps from onAttach. Every such call does
 * nothing while that activity is null. Toasts and delayed posts are handled here: the posts run on
 * a main-thread Handler that is emptied when the view is destroyed.
 */
package com.hjq.demo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.toast.ToastUtils;

/**
 * App-level Fragment: layout id, views set up on the first resume, and the host activity's dialogs and toasts.
 */
public abstract class AppFragment<A extends AppActivity> extends Fragment implements OnTitleBarListener {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread; cleared in onDestroyView
     * so nothing posted runs against a view that is gone.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onAttach and used as the target of every call passed to the host activity.
     */
    private A mActivity;
    private View mRootView;
    /**
     * Whether initView and initData have run for the current view; reset both in onCreateView and
     * onDestroyView.
     */
    private boolean mLoaded;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast to A erases to AppActivity, so a host that is not an AppActivity throws
        // ClassCastException here, while a narrower A is not checked.
        mActivity = (A) requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoaded = false;
        // A layout id of 0 or less inflates nothing and returns null, so the fragment has no view
        // and findViewById returns null.
        mRootView = getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
        TitleBar titleBar = AppActivity.findTitleBar(mRootView);
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // First resume after the view was created: set up views, then data, then report a first
        // resume; the later branches are skipped for this call.
        if (!mLoaded) {
            mLoaded = true;
            initView();
            initData();
            onFragmentResume(true);
            return;
        }
        // On later resumes, a host activity whose lifecycle is at STARTED rather than RESUMED is
        // reported through onActivityResume; otherwise this counts as the fragment itself resuming
        // again.
        if (mActivity != null && mActivity.getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            onActivityResume();
        } else {
            onFragmentResume(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        // Lets a view created again, for example after the fragment comes back from the back
        // stack, run initView and initData again on its next resume.
        mLoaded = false;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected void onFragmentResume(boolean first) {}

    protected void onActivityResume() {}

    public View getMView() {
        return mRootView;
    }

    public A getAttachActivity() {
        return mActivity;
    }

    public Bundle getBundle() {
        return getArguments();
    }

    public TitleBar getTitleBar() {
        return AppActivity.findTitleBar(mRootView);
    }

    public <V extends View> V findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    /**
     * Prefers this fragment's own title bar; only when there is none does it set the host
     * activity's title.
     */
    public void setTitle(CharSequence title) {
        TitleBar titleBar = AppActivity.findTitleBar(mRootView);
        if (titleBar != null) {
            titleBar.setTitle(title);
        } else if (mActivity != null) {
            mActivity.setTitle(title);
        }
    }

    @Override
    public void onLeftClick(View view) {
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onTitleClick(View view) {}

    @Override
    public void onRightClick(View view) {}

    public void finish() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    public boolean isShowDialog() {
        return mActivity != null && mActivity.isShowDialog();
    }

    public void showDialog() {
        if (mActivity != null) {
            mActivity.showDialog();
        }
    }

    public void showDialog(boolean cancelable) {
        showDialog(null, cancelable);
    }

    public void showDialog(String message) {
        showDialog(message, true);
    }

    public void showDialog(String message, boolean cancelable) {
        if (mActivity != null) {
            mActivity.showDialog(message, cancelable);
        }
    }

    public void hideDialog() {
        if (mActivity != null) {
            mActivity.hideDialog();
        }
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(int id) {
        ToastUtils.show(id);
    }

    /**
     * String.valueOf shows a null object as the text null.
     */
    public void toast(Object object) {
        ToastUtils.show(String.valueOf(object));
    }

    /**
     * Runs on the main thread after the delay unless the view is destroyed first; returns the
     * Handler's result of queuing.
     */
    public boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    public void hideKeyboard(View view) {
        if (mActivity != null) {
            mActivity.hideKeyboard(view);
        }
    }

    public boolean getBoolean(String key) {
        Bundle bundle = getArguments();
        // False when the fragment has no arguments or the key is absent.
        return bundle != null && bundle.getBoolean(key);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        // requireContext throws IllegalStateException if the fragment is not attached.
        startActivity(new Intent(requireContext(), clazz));
    }

    public void startActivityForResult(Intent intent, BaseActivity.OnActivityCallback callback) {
        if (mActivity != null) {
            mActivity.startActivityForResult(intent, callback);
        }
    }
}
