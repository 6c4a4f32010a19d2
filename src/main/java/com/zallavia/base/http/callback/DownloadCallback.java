package com.zallavia.base.http.callback;

/**
 * Callback of a file download or upload: the result is the file path, progress comes as text.
 */
public abstract class DownloadCallback<T> implements SimpleCallback<T> {

    public abstract void onProgress(String progress);

    public abstract void sendBroadcastFrame(boolean result);
}
