// A small replacement for the EasyHttp library (com.hjq.http), written for this app: downloads a URL into a file
// with the configured client, reporting start, progress in percent, completion or error, and end on the main thread.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.exception.HttpException;
import com.hjq.http.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadRequest {
    private final LifecycleOwner lifecycleOwner;
    private File file;
    private String url;
    private OnDownloadListener listener;

    public DownloadRequest(LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    public DownloadRequest file(String path) {
        file = new File(path);
        return this;
    }

    public DownloadRequest url(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // Unlike EasyHttp, the call is not bound to the owner's lifecycle and is never cancelled
        // when the owner is destroyed, and there is no md5 check or resumed download; the owner is
        // checked through HttpRequest.isAlive only before the progress and finishing callbacks.
        Call call = EasyConfig.getInstance().getClient().newCall(new Request.Builder().url(url).get().build());
        HttpRequest.runOnMain(() -> listener.onStart(file));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new HttpException("HTTP " + response.code() + " " + url);
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException("cannot create " + parent);
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int shown = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != shown) {
                                shown = progress;
                                HttpRequest.post(() -> {
                                    if (HttpRequest.isAlive(lifecycleOwner)) {
                                        listener.onProgress(file, progress);
                                    }
                                });
                            }
                        }
                    }
                    finish(null);
                } catch (Exception e) {
                    finish(e);
                }
            }

            private void finish(Exception e) {
                HttpRequest.post(() -> {
                    if (!HttpRequest.isAlive(lifecycleOwner)) {
                        return;
                    }
                    if (e == null) {
                        listener.onComplete(file);
                    } else {
                        listener.onError(file, e);
                    }
                    listener.onEnd(file);
                });
            }
        });
    }
}
