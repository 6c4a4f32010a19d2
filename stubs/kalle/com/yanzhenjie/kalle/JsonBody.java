// A small replacement for Kalle's JsonBody, written for this app: a UTF-8 JSON text body.
package com.yanzhenjie.kalle;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class JsonBody implements RequestBody {
    private final byte[] bytes;

    public JsonBody(String json) {
        bytes = json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public String contentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
