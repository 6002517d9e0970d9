package com.lorvevex.videoeditor.videomaker.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.response.CategoryResponse;
import com.lorvevex.videoeditor.videomaker.response.StickerResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The sticker web API. Its base URL is the string resource api_base_url, read by init, which must
 * run before getApi. Callbacks run on the main thread, on a device and on a plain JVM alike.
 */
public class ApiClient {

    /**
     * Paths here are relative, and Retrofit requires the base URL to end with "/".
     */
    public interface Api {
        @GET("categories")
        Call<CategoryResponse> getCategories(@Query("limit") int limit);

        @GET("stickers")
        Call<StickerResponse> getStickers(@Query("category_id") long categoryId, @Query("limit") int limit);
    }

    /**
     * Stays null until init runs, so getApi returns null before then.
     */
    private static Api api;

    public static void init(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        api = retrofit.create(Api.class);
    }

    public static Api getApi() {
        return api;
    }
}
