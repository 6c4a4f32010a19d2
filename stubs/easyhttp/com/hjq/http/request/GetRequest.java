// A small replacement for the EasyHttp library (com.hjq.http), written for this app: a GET request, parameters in the query.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class GetRequest extends HttpRequest<GetRequest> {
    public GetRequest(LifecycleOwner owner) {
        super(owner, "GET");
    }

    @Override
    protected void fill(Request.Builder builder, String url, Map<String, Object> params) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), text(entry.getValue()));
        }
        builder.url(urlBuilder.build()).get();
    }
}
