package com.rendavex.transgate.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What OkhttpUtil hands a call's outcome to. Both outcomes are delivered on the main thread, since
 * every caller touches views.
 */
public abstract class CallBackUtil<T> {

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    /** Reads the body in the calling (OkHttp) thread; the result goes to onResponse. */
    protected abstract T onParseResponse(Response response) throws IOException;

    void onError(final Call call, final Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> onFailure(call, e));
    }

    void onSuccess(final Call call, final Response response) {
        try {
            final T result = onParseResponse(response);
            new Handler(Looper.getMainLooper()).post(() -> onResponse(result));
        } catch (IOException e) {
            onError(call, e);
        }
    }

    /** Hands on the response body as text, whatever the HTTP status. */
    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        protected String onParseResponse(Response response) throws IOException {
            return response.body().string();
        }
    }
}
