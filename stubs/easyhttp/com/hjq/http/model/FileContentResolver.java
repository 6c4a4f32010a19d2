// A small replacement for the EasyHttp library (com.hjq.http), written for this app: a file known by its content Uri.
package com.hjq.http.model;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileContentResolver extends File {
    private final Uri contentUri;

    public FileContentResolver(Context context, Uri uri, String fileName) {
        super(fileName);
        contentUri = uri;
    }

    public Uri getContentUri() {
        return contentUri;
    }
}
