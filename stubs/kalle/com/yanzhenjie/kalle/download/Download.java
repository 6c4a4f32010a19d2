// A small replacement for Kalle's Download, written for this app: the progress listener of a download.
package com.yanzhenjie.kalle.download;

public interface Download {
    interface ProgressBar {
        void onProgress(int progress, long byteCount, long speed);
    }
}
