package com.zallavia.base.http.callback;

import java.util.Map;

/**
 * A {@link SimpleCallback} that also receives the response headers after a successful call.
 */
public interface SimpleContainHeadCallback<T> extends SimpleCallback<T> {

    void header(Map<String, Object> map);
}
