/*
 * Builds one Retrofit instance against Constants.BASE_URL with a Gson converter on the first
 * getClient call, then returns that same instance on every later call.
 */
package com.welvotro.jacket.api;

import com.welvotro.jacket.utility_classes.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if(retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()) //parsing gson json
                    .build();
        }
        return retrofit;
    }
}
