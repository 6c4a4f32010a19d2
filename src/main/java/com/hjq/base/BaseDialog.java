/*
 * Wraps AppCompatDialog with a builder that holds window settings before the dialog exists and
 * applies them all at once when it is created. Each setter stores its value and, if create has
 * already run, pushes it straight to the live dialog or its window. create fills in gravity and
 * animation defaults, builds the dialog through the overridable createDialog, and installs show
 * and dismiss callbacks that fan out to the builder's listener lists. show creates the dialog on
 * first use and does nothing while the owning Activity is finishing or destroyed.
 */
package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDialog;

import com.hjq.base.action.AnimAction;
import com.hjq.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base dialog built through a fluent {@link Builder}.
 */
public class BaseDialog extends AppCompatDialog {

    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    public interface OnClickListener<V extends View> {
        void onClick(BaseDialog dialog, V view);
    }

    private View mContentView;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        super.setContentView(view);
    }

    public View getContentView() {
        return mContentView;
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private final Context mContext;
        private BaseDialog mDialog;
        private View mContentView;
        private int mThemeId = R.style.BaseDialogTheme;
        /**
         * ANIM_DEFAULT here and NO_GRAVITY below mean "not set". create replaces both before they
         * reach the window.
         */
        private int mAnimStyle = AnimAction.ANIM_DEFAULT;
        private int mGravity = Gravity.NO_GRAVITY;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private boolean mBackgroundDimEnabled = true;
        /**
         * The show and dismiss callbacks read these final lists when they fire, so listeners added
         * after create still run.
         */
        private final List<OnShowListener> mShowListeners = new ArrayList<>();
        private final List<OnDismissListener> mDismissListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(int id) {
            // Inflating with a throwaway parent, without attaching, gives the root view layout
            // params from its XML, which the View overload can then copy into the window size.
            return setContentView(LayoutInflater.from(mContext).inflate(id, new android.widget.FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            // After create, the view goes straight to the live dialog and its params no longer
            // change the window size.
            if (isCreated()) {
                mDialog.setContentView(view);
            } else if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Sizes are taken only while both are still WRAP_CONTENT, so a setWidth or
                // setHeight made earlier wins over the layout. For example, a root with
                // layout_width match_parent and no earlier size call makes the window MATCH_PARENT
                // wide.
                if (params != null && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    setWidth(params.width);
                    setHeight(params.height);
                }
            }
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            if (isCreated()) {
                mDialog.getWindow().setGravity(gravity);
            }
            return (B) this;
        }

        public B setWidth(int width) {
            mWidth = width;
            if (isCreated()) {
                // updateWindow rewrites the width, the height and the dim flag together from the
                // stored fields.
                updateWindow();
            }
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            if (isCreated()) {
                updateWindow();
            }
            return (B) this;
        }

        public B setAnimStyle(int id) {
            mAnimStyle = id;
            if (isCreated()) {
                mDialog.getWindow().setWindowAnimations(id);
            }
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (isCreated()) {
                mDialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            if (isCreated()) {
                mDialog.setCanceledOnTouchOutside(cancel);
            }
            return (B) this;
        }

        public B setBackgroundDimEnabled(boolean enabled) {
            mBackgroundDimEnabled = enabled;
            if (isCreated()) {
                updateWindow();
            }
            return (B) this;
        }

        public B addOnShowListener(OnShowListener listener) {
            mShowListeners.add(listener);
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            mDismissListeners.add(listener);
            return (B) this;
        }

        public B setOnClickListener(int id, OnClickListener<? extends View> listener) {
            View view = findViewById(id);
            if (view != null) {
                // The dialog field is read when the click happens, not when the listener is set,
                // so clicks wired before create still receive the built dialog. findViewById
                // throws if no content view is set yet.
                view.setOnClickListener(v -> ((OnClickListener<View>) listener).onClick(mDialog, v));
            }
            return (B) this;
        }

        public void setOnClickListener(View... views) {
            for (View view : views) {
                if (view != null) {
                    // These views report to this builder's onClick, which does nothing until a
                    // subclass overrides it.
                    view.setOnClickListener(this);
                }
            }
        }

        @Override
        public void onClick(View view) {}

        public BaseDialog create() {
            // A content view is required: without one, create throws IllegalArgumentException.
            if (mContentView == null) {
                throw new IllegalArgumentException("are you ok?");
            }
            if (mGravity == Gravity.NO_GRAVITY) {
                mGravity = Gravity.CENTER;
            }
            if (mAnimStyle == AnimAction.ANIM_DEFAULT) {
                // For example, gravity set to exactly Gravity.BOTTOM gives the slide-up
                // input-method animation. CENTER, or BOTTOM combined with another flag such as
                // CENTER_HORIZONTAL, compares unequal and gives the scale animation.
                mAnimStyle = mGravity == Gravity.BOTTOM ? AnimAction.ANIM_BOTTOM : AnimAction.ANIM_SCALE;
            }
            // Subclasses override createDialog to return their own BaseDialog type. The content
            // view is set next through the override that records it, so the dialog's
            // getContentView returns it.
            mDialog = createDialog(mContext, mThemeId);
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            mDialog.setOnShowListener(d -> {
                // Iterating over a copy lets a listener add more listeners during the callback
                // without a ConcurrentModificationException.
                for (OnShowListener listener : new ArrayList<>(mShowListeners)) {
                    listener.onShow(mDialog);
                }
            });
            mDialog.setOnDismissListener(d -> {
                for (OnDismissListener listener : new ArrayList<>(mDismissListeners)) {
                    listener.onDismiss(mDialog);
                }
            });
            mDialog.getWindow().setGravity(mGravity);
            mDialog.getWindow().setWindowAnimations(mAnimStyle);
            // Applied last so the window size and dim flag match the stored values.
            updateWindow();
            return mDialog;
        }

        protected BaseDialog createDialog(Context context, int themeId) {
            return new BaseDialog(context, themeId);
        }

        private void updateWindow() {
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = mWidth;
            params.height = mHeight;
            window.setAttributes(params);
            if (mBackgroundDimEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }

        public void show() {
            // When the context is an Activity that is finishing or destroyed, the call returns
            // without creating or showing anything. Contexts that are not an Activity skip this
            // check.
            if (mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())) {
                return;
            }
            if (!isCreated()) {
                create();
            }
            mDialog.show();
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public boolean isCreated() {
            return mDialog != null;
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        public View getContentView() {
            return mContentView;
        }

        public Context getContext() {
            return mContext;
        }

        public Resources getResources() {
            return mContext.getResources();
        }

        public String getString(int id) {
            return mContext.getString(id);
        }

        public String getString(int id, Object... formatArgs) {
            return mContext.getString(id, formatArgs);
        }

        public <V extends View> V findViewById(int id) {
            if (mContentView == null) {
                throw new IllegalStateException("are you ok?");
            }
            return mContentView.findViewById(id);
        }

        public void post(Runnable r) {
            // The task runs on the content view's queue. With no content view, the task is dropped
            // without notice.
            if (mContentView != null) {
                mContentView.post(r);
            }
        }

        public void postDelayed(Runnable r, long delayMillis) {
            if (mContentView != null) {
                mContentView.postDelayed(r, delayMillis);
            }
        }

        public void showKeyboard(View view) {
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && view != null) {
                // Focus is requested first because the input method attaches to a focused view.
                // SHOW_IMPLICIT lets the system decline to show the keyboard.
                view.requestFocus();
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        public void hideKeyboard(View view) {
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && view != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
