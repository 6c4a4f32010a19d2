// A small replacement for the EasyHttp library (com.hjq.http), written for this app: a request. request() builds the
// OkHttp call from the api object's fields (null fields skipped, @HttpHeader fields as headers), runs it on OkHttp's
// threads (so it may be called from any thread), lets the handler turn the response into the listener's generic
// type, retries failed connections EasyConfig's retry count of times, and delivers the callbacks on the main thread,
// dropping them once the owner is destroyed (which also cancels the call).
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyLog;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestClient;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestHost;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class HttpRequest<T extends HttpRequest<?>> {
    static final Gson GSON = new Gson();

    private final transient LifecycleOwner lifecycleOwner;
    private final String requestMethod;
    private IRequestApi requestApi;

    HttpRequest(LifecycleOwner owner, String method) {
        lifecycleOwner = owner;
        requestMethod = method;
    }

    public T api(IRequestApi api) {
        requestApi = api;
        return (T) this;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public IRequestApi getRequestApi() {
        return requestApi;
    }

    protected abstract void fill(Request.Builder builder, String url, Map<String, Object> params);

    public void request(OnHttpListener<?> listener) {
        final OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        final IRequestHandler handler = requestApi instanceof IRequestHandler
                ? (IRequestHandler) requestApi : EasyConfig.getInstance().getHandler();
        if (handler == null) {
            throw new IllegalStateException("EasyConfig has no handler");
        }
        final Type type = resultType(listener.getClass());
        final AtomicReference<Call> current = new AtomicReference<>();
        final LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && current.get() != null) {
                current.get().cancel();
            }
        };
        final Call call;
        try {
            call = client().newCall(buildRequest());
        } catch (Exception e) {
            post(() -> {
                if (isAlive(lifecycleOwner)) {
                    callback.onFail(handler.requestFail(this, e));
                }
            });
            return;
        }
        current.set(call);
        runOnMain(() -> {
            if (!isAlive(lifecycleOwner)) {
                call.cancel();
                return;
            }
            if (lifecycleOwner != null) {
                lifecycleOwner.getLifecycle().addObserver(observer);
            }
            callback.onStart(call);
        });
        enqueue(call, EasyConfig.getInstance().getRetryCount(), new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(handler.requestFail(HttpRequest.this, e), false);
            }

            @Override
            public void onResponse(Call c, Response response) {
                Object result;
                try {
                    result = handler.requestSuccess(HttpRequest.this, response, type);
                } catch (Exception e) {
                    response.close();
                    deliver(handler.requestFail(HttpRequest.this, e), false);
                    return;
                }
                deliver(result, true);
            }

            private void deliver(Object result, boolean succeed) {
                post(() -> {
                    if (lifecycleOwner != null) {
                        lifecycleOwner.getLifecycle().removeObserver(observer);
                    }
                    if (!isAlive(lifecycleOwner)) {
                        return;
                    }
                    if (succeed) {
                        callback.onSucceed(result);
                    } else {
                        callback.onFail((Exception) result);
                    }
                    callback.onEnd(call);
                });
            }
        }, current);
    }

    private static void enqueue(Call call, int retries, Callback callback, AtomicReference<Call> current) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (retries > 0 && !c.isCanceled()) {
                    // A retry goes out at once on a clone of the failed call; EasyHttp waits the
                    // retry time set in its EasyConfig before each new try, and this stub has no
                    // such delay.
                    Call next = c.clone();
                    current.set(next);
                    enqueue(next, retries - 1, callback, current);
                } else {
                    callback.onFailure(c, e);
                }
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.onResponse(c, response);
            }
        });
    }

    OkHttpClient client() {
        return requestApi instanceof IRequestClient
                ? ((IRequestClient) requestApi).getOkHttpClient() : EasyConfig.getInstance().getClient();
    }

    private Request buildRequest() throws IllegalAccessException {
        String host = requestApi instanceof IRequestHost
                ? ((IRequestHost) requestApi).getHost() : EasyConfig.getInstance().getServer();
        if (host == null) {
            throw new IllegalStateException("no server set in EasyConfig");
        }
        String url = host + requestApi.getApi();
        Request.Builder builder = new Request.Builder();
        Map<String, Object> params = new LinkedHashMap<>();
        for (Class<?> c = requestApi.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Parameter keys are always the raw field names, and only static, transient,
                // synthetic or $-named fields are skipped; unlike EasyHttp, where @HttpRename
                // renames a field's key and @HttpIgnore drops the field, those annotations have no
                // effect in this stub.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.getName().contains("$") || params.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(requestApi);
                if (value == null) {
                    continue;
                }
                if (field.isAnnotationPresent(HttpHeader.class)) {
                    builder.header(field.getName(), text(value));
                } else {
                    params.put(field.getName(), value);
                }
            }
        }
        fill(builder, url, params);
        EasyLog.printLog(this, requestMethod + " " + url + " " + params.keySet());
        return builder.build();
    }

    static String text(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum ? String.valueOf(value) : GSON.toJson(value);
    }

    static boolean isAlive(LifecycleOwner owner) {
        return owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** The type argument the listener's class gives OnHttpListener, following superclasses; Object if none. */
    static Type resultType(Class<?> listenerClass) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        for (Class<?> c = listenerClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type found = find(c, bound);
            if (found != null) {
                return found instanceof TypeVariable ? Object.class : found;
            }
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    bound.put(vars[i], resolve(args[i], bound));
                }
            }
        }
        return Object.class;
    }

    private static Type find(Class<?> c, Map<TypeVariable<?>, Type> bound) {
        for (Type type : c.getGenericInterfaces()) {
            Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
            if (raw == OnHttpListener.class) {
                return type instanceof ParameterizedType
                        ? resolve(((ParameterizedType) type).getActualTypeArguments()[0], bound) : Object.class;
            }
            if (OnHttpListener.class.isAssignableFrom(raw)) {
                if (type instanceof ParameterizedType) {
                    Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                    TypeVariable<?>[] vars = raw.getTypeParameters();
                    for (int i = 0; i < vars.length; i++) {
                        bound.put(vars[i], resolve(args[i], bound));
                    }
                }
                Type found = find(raw, bound);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bound) {
        return type instanceof TypeVariable && bound.containsKey(type) ? bound.get(type) : type;
    }
}
