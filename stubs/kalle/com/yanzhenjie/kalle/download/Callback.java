// A small replacement for Kalle's download Callback, written for this app; every call comes on the main thread.
package com.yanzhenjie.kalle.download;

public interface Callback {
    void onStart();

    void onFinish(String path);

    void onException(Exception e);

    void onCancel();

    void onEnd();
}
