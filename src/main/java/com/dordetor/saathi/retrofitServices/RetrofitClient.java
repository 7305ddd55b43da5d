/*
 * Caches one Retrofit built on Constants.BASE_URL with a Gson converter, and builds a new one when
 * BASE_URL no longer matches. TestSupport.server relies on this when it points BASE_URL at a local
 * server.
 */
package com.dordetor.saathi.retrofitServices;

import com.dordetor.saathi.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * One Retrofit on Constants.BASE_URL, made again only when that setting changes.
     */
    public static Retrofit getClient() {
        // Compares the cached base URL as text, so changing Constants.BASE_URL at run time takes
        // effect on the next call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(Constants.BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
