// A small replacement for the EasyHttp library (com.hjq.http), written for this app: where requests start.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;
import com.hjq.http.request.GetRequest;
import com.hjq.http.request.PostRequest;

public final class EasyHttp {
    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    public static GetRequest get(LifecycleOwner owner) {
        return new GetRequest(owner);
    }

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }
}
