/*
 * Declares the server endpoints as a Retrofit interface; each method sends a POST whose arguments
 * travel as URL query parameters and whose JSON reply is parsed into the matching response class.
 */
package com.welvotro.jacket.api;

import com.welvotro.jacket.response.StickersResponse;
import com.welvotro.jacket.response.PackageResponse;
import com.welvotro.jacket.response.SyncResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

   @POST("getStickersByCategory?")
    Call<StickersResponse> getStickersByCategory(@Query("sticker_cat_id") String categoryId);
   @POST("getFramesByPackage?")
    Call<PackageResponse> getFramesByPackage(@Query("package") String pkg,@Query("os") String os);
   @POST("getnewdata?")
    Call<SyncResponse> getNewData(@Query("category_id") String categoryId,@Query("last_synced") String last_synced);
}
