// A small replacement for the EasyHttp library (com.hjq.http), written for this app: an owner that lives as long as the process.
package com.hjq.http.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ApplicationLifecycle extends Lifecycle implements LifecycleOwner {
    private static final ApplicationLifecycle INSTANCE = new ApplicationLifecycle();

    public static ApplicationLifecycle getInstance() {
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
    }

    @Override
    public State getCurrentState() {
        return State.RESUMED;
    }
}
