/*
 * Fragment counterpart of the view-model activity. The fragment's own model is found from its type
 * argument and scoped to the fragment itself. getVM(Class) reaches into the host activity's scope
 * instead, so models fetched that way are shared with the activity and its other fragments. Simple
 * confirm-only message dialogs are also offered.
 */
package com.hjq.demo.app.vm.ui;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.hjq.demo.R;
import com.hjq.demo.app.AppActivity;
import com.hjq.demo.app.AppFragment;
import com.hjq.demo.app.vm.vm.BaseVM;
import com.hjq.demo.ui.dialog.MessageDialog;

/**
 * Fragment bound to a view model; the model's class is the type argument the subclass gives.
 */
public abstract class AppVmFragment<VM extends BaseVM> extends AppFragment<AppActivity> {

    public VM mCurrentVM;
    public FragmentActivity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = requireActivity();
        // Only created when still null, so attaching the same fragment instance again keeps its
        // model.
        if (mCurrentVM == null) {
            mCurrentVM = VmTypes.create(new ViewModelProvider(this), getClass(), AppVmFragment.class);
        }
    }

    public Application getApplication() {
        FragmentActivity activity = getActivity();
        // Null while the fragment has no activity.
        return activity == null ? null : activity.getApplication();
    }

    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    public <T extends BaseVM> T getVM(Class<T> clazz) {
        // Activity scope, unlike mCurrentVM: two fragments asking for the same class get one
        // shared instance.
        return new ViewModelProvider(requireActivity()).get(clazz);
    }

    public void showTipDialog(String message) {
        // Uses the app's default confirm string as the button text.
        showTipDialog(message, getString(R.string.弹窗_确定));
    }

    public void showTipDialog(String message, String confirm) {
        new MessageDialog.Builder(requireContext()).setMessage(message).setConfirm(confirm)
                .setCancel((CharSequence) null).show();
    }
}
