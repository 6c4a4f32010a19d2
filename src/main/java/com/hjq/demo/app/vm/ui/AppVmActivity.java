/*
 * Lets an activity subclass name its view model class as its type argument and get that model,
 * scoped to this activity, before the base onCreate runs. Further models of any class can be
 * fetched from the same activity scope, and fragments can be swapped into a container.
 */
package com.hjq.demo.app.vm.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.hjq.demo.app.AppActivity;
import com.hjq.demo.app.vm.vm.BaseVM;

/**
 * Activity bound to a view model; the model's class is the type argument the subclass gives.
 */
public abstract class AppVmActivity<VM extends BaseVM> extends AppActivity {

    public VM mCurrentVM;
    public AppCompatActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // Done before super.onCreate so that anything the base onCreate runs already finds the
        // model; the provider keeps one instance per class for this activity, so it survives
        // configuration changes.
        mCurrentVM = VmTypes.create(new ViewModelProvider(this), getClass(), AppVmActivity.class);
        super.onCreate(savedInstanceState);
    }

    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    public VM getVM() {
        return mCurrentVM;
    }

    public <T extends BaseVM> T getVM(Class<T> clazz) {
        // Same activity scope as mCurrentVM, so asking for the model's own class returns that same
        // instance.
        return new ViewModelProvider(this).get(clazz);
    }

    public void replaceFragment(int containerViewId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // commitAllowingStateLoss lets the swap go through even after the activity saved its
        // state, at the cost that it may be missing after a restore.
        getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
    }
}
