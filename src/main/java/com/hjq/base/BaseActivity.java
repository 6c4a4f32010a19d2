/*
 * Gives every screen a fixed start-up order, a main-thread handler, and a way to start another
 * screen and get its result through a callback instead of an onActivityResult override. onCreate
 * runs initLayout, then initView, then initData, so views exist before data fills them.
 * startActivityForResult picks a request code and stores the callback under it. onActivityResult
 * hands a matching result to that callback once and sends other codes to the superclass. Tasks
 * still queued by post or postDelayed are dropped in onDestroy.
 */
package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.Random;

/**
 * Base Activity: layout id, initView/initData, click ids, callbacks for started activities.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public interface OnActivityCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private SparseArray<OnActivityCallback> mActivityCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initView();
        initData();
    }

    protected void initLayout() {
        // A layout id of 0 or less skips setContentView, so the subclass must build its own views
        // in initView.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public boolean post(Runnable r) {
        return mHandler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    public void setOnClickListener(int... ids) {
        // Ids missing from the current layout are skipped. Each found view sends its clicks to
        // onClick below, which does nothing until a subclass overrides it.
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {}

    @SuppressWarnings("unchecked")
    public <S extends Serializable> S getSerializable(String key) {
        Bundle bundle = getIntent().getExtras();
        // With no extras the result is null. The cast is unchecked, so a wrong type fails with a
        // ClassCastException where the caller assigns the result.
        return bundle == null ? null : (S) bundle.getSerializable(key);
    }

    public boolean getBoolean(String key) {
        return getIntent().getBooleanExtra(key, false);
    }

    public String getString(String key) {
        return getIntent().getStringExtra(key);
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void startActivityForResult(Class<? extends Activity> clazz, OnActivityCallback callback) {
        startActivityForResult(new Intent(this, clazz), callback);
    }

    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        if (mActivityCallbacks == null) {
            mActivityCallbacks = new SparseArray<>(1);
        }
        // request codes must fit in the low 16 bits
        int requestCode = new Random().nextInt((int) Math.pow(2, 16));
        mActivityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result whose code was never registered here goes to the superclass unchanged, and so
        // does any result when no request has been made through this class.
        OnActivityCallback callback = mActivityCallbacks == null ? null : mActivityCallbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
            // The callback is removed after it runs, so each one fires at most once per request.
            mActivityCallbacks.remove(requestCode);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // The focused view's keyboard is hidden before the window goes away. When nothing has
        // focus, hideKeyboard returns at once.
        hideKeyboard(getCurrentFocus());
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every task still queued by post or postDelayed, so none of them runs against a
        // destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
