/*
 * A Retrofit service interface for login, fetching the current user, and logout; Retrofit
 * generates the implementation.
 */
package com.valteno.android.whitelabel.managers;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import com.google.gson.JsonObject;

public interface WHTLoginService {

    /**
     * The credentials are sent as the JSON request body.
     */
    @POST("/api/auth/login")
    Call<JsonObject> login(@Body JsonObject credentials);

    @GET("/api/auth/user")
    Call<JsonObject> user();

    @GET("/api/auth/logout")
    Call<String> logout();

}
