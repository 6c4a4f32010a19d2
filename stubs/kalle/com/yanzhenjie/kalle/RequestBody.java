// A small replacement for Kalle's request body type, written for this app.
package com.yanzhenjie.kalle;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {
    long contentLength();

    String contentType();

    void writeTo(OutputStream out) throws IOException;
}
