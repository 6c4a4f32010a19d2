// A small replacement for Kalle's FormBody, written for this app: an url-encoded form.
package com.yanzhenjie.kalle;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FormBody implements RequestBody {
    private final byte[] bytes;

    private FormBody(Params params) {
        bytes = params.encode().getBytes(StandardCharsets.UTF_8);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }

    public static class Builder {
        private final Params params = new Params();

        public Builder param(String key, int value) { params.add(key, value); return this; }

        public Builder param(String key, long value) { params.add(key, value); return this; }

        public Builder param(String key, short value) { params.add(key, value); return this; }

        public Builder param(String key, float value) { params.add(key, value); return this; }

        public Builder param(String key, double value) { params.add(key, value); return this; }

        public Builder param(String key, String value) { params.add(key, value); return this; }

        public Builder param(String key, char value) { params.add(key, value); return this; }

        public Builder param(String key, boolean value) { params.add(key, value); return this; }

        public FormBody build() {
            return new FormBody(params);
        }
    }
}
