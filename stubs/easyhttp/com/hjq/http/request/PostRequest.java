// A small replacement for the EasyHttp library (com.hjq.http), written for this app: a POST request; the body is the one given, else the
// parameters as multipart (when a field holds a part or a file), JSON or form.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class PostRequest extends HttpRequest<PostRequest> {
    private transient RequestBody body;

    public PostRequest(LifecycleOwner owner) {
        super(owner, "POST");
    }

    public PostRequest body(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    protected void fill(Request.Builder builder, String url, Map<String, Object> params) {
        builder.url(url).post(body != null ? body : paramsBody(params));
    }

    private RequestBody paramsBody(Map<String, Object> params) {
        for (Object value : params.values()) {
            if (value instanceof MultipartBody.Part || value instanceof File) {
                return multipart(params);
            }
        }
        BodyType type = getRequestApi() instanceof IRequestType ? ((IRequestType) getRequestApi()).getBodyType() : null;
        if (type == BodyType.JSON) {
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), GSON.toJson(params));
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.add(entry.getKey(), text(entry.getValue()));
        }
        return form.build();
    }

    private static RequestBody multipart(Map<String, Object> params) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof MultipartBody.Part) {
                multipart.addPart((MultipartBody.Part) value);
            } else if (value instanceof File) {
                File file = (File) value;
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(mime != null ? mime : "application/octet-stream"), file));
            } else {
                multipart.addFormDataPart(entry.getKey(), text(value));
            }
        }
        return multipart.build();
    }
}
