// A small replacement for Kalle's body download, written for this app: POSTs a body and saves the answer
// as directory/fileName, reporting progress (percent, bytes so far, bytes a second).
package com.yanzhenjie.kalle.download;

import android.os.SystemClock;

import com.yanzhenjie.kalle.BasicApi;
import com.yanzhenjie.kalle.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BodyDownload {
    private BodyDownload() {
    }

    public static class Api extends BasicApi<Api> {
        private RequestBody body;
        private String directory;
        private String fileName;
        private Download.ProgressBar progressBar;

        public Api(String url) {
            super(url);
        }

        public Api body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Api directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Api fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Api onProgress(Download.ProgressBar progressBar) {
            this.progressBar = progressBar;
            return this;
        }

        /**
         * Kalle's downloads can be cancelled, and a cancel is reported through onCancel; this stub
         * offers no way to cancel and never calls onCancel.
         */
        public void perform(final Callback callback) {
            Request.Builder builder = request(httpUrl(body != null));
            final Request request = body == null
                    ? builder.post(okhttp3.RequestBody.create(null, new byte[0])).build()
                    : builder.post(toOkHttp(body)).build();
            main(callback::onStart);
            background(() -> {
                try (Response response = newCall(request).execute()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                    String path = save(response.body());
                    main(() -> callback.onFinish(path));
                } catch (Exception e) {
                    main(() -> callback.onException(e));
                }
                main(callback::onEnd);
            });
        }

        private String save(ResponseBody responseBody) throws IOException {
            List<String> segments = HttpUrl.get(url).pathSegments();
            String name = fileName == null || fileName.isEmpty() ? segments.get(segments.size() - 1) : fileName;
            File dir = new File(directory);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            File file = new File(dir, name);
            long total = responseBody.contentLength();
            long done = 0;
            long start = SystemClock.elapsedRealtime();
            int lastProgress = -1;
            try (InputStream in = responseBody.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progressBar != null && progress != lastProgress) {
                        lastProgress = progress;
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        final long bytes = done, speed = done * 1000 / elapsed;
                        main(() -> progressBar.onProgress(progress, bytes, speed));
                    }
                }
            }
            return file.getAbsolutePath();
        }
    }
}
