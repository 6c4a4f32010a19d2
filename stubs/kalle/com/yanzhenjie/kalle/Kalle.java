// A small replacement for the Kalle HTTP library, written for this app: requests run on OkHttp.
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.download.BodyDownload;
import com.yanzhenjie.kalle.simple.SimpleBodyRequest;
import com.yanzhenjie.kalle.simple.SimpleUrlRequest;

public final class Kalle {
    private Kalle() {
    }

    public static SimpleUrlRequest.Api get(String url) {
        return new SimpleUrlRequest.Api(url);
    }

    public static SimpleBodyRequest.Api post(String url) {
        return new SimpleBodyRequest.Api(url);
    }

    public static final class Download {
        private Download() {
        }

        public static BodyDownload.Api post(String url) {
            return new BodyDownload.Api(url);
        }
    }
}
