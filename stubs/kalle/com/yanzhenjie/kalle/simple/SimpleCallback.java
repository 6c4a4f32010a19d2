// A small replacement for Kalle's SimpleCallback, written for this app; every call comes on the main thread.
package com.yanzhenjie.kalle.simple;

public abstract class SimpleCallback<S> {
    public void onStart() {
    }

    public abstract void onResponse(SimpleResponse<S, String> response);

    public void onException(Exception e) {
    }

    public void onCancel() {
    }

    public void onEnd() {
    }
}
