package com.lorvevex.videoeditor.videomaker.client;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a successful body to onSuccess and every other outcome to onError. ApiClient delivers both
 * on the main thread.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    public abstract void onSuccess(T body);

    public abstract void onError(String error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // A successful response can still have a null body, for example a 204, and that null
            // is passed on.
            onSuccess(response.body());
        } else {
            // Any non-2xx response arrives here, for example "404 Not Found".
            onError(response.code() + " " + response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Some exceptions have no message, so onError may receive null.
        onError(t.getMessage());
    }
}
