// A small replacement for Kalle's FileBody, written for this app: the bytes of one file.
package com.yanzhenjie.kalle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class FileBody implements RequestBody {
    private final File file;

    public FileBody(File file) {
        this.file = file;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public String contentType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
    }
}
