/*
 * Sends JSON POST requests through one shared OkHttpClient and routes every outcome to a
 * CallBackUtil, whose methods move it to the main thread.
 */
package com.rendavex.transgate.okhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtil {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * A single client for all calls, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** Posts json asynchronously; a URL that OkHttp refuses ends in onFailure too. */
    public static void okHttpPostJson(String url, String json, CallBackUtil callBack) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP URL;
            // it is reported through onError with a null Call.
            request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        } catch (RuntimeException e) {
            callBack.onError(null, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response after onSuccess has read the body, even
                // when parsing throws.
                try (response) {
                    callBack.onSuccess(call, response);
                }
            }
        });
    }
}
