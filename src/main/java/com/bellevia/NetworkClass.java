package com.bellevia;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for serviceInterface. Every call passes a full @Url, so the base URL
 * is only what Retrofit needs in order to build.
 */
public class NetworkClass<T> {
    public Retrofit apiClient() {
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                // A String body goes out as it is; other bodies and the responses are JSON.
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
