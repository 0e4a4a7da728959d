/*
 * Retrofit declarations for the upload backend, each receiving its full target URL at call time
 * through @Url. The JSON endpoints send an Authorization header and declare JSON content and
 * accept types. The two PUT methods send raw octet-stream bodies without authorization.
 * joinAllFiles posts a form-encoded assetId.
 */
package com.bellevia;

import com.bellevia.FilePropreties.BatchRequest.BatchReqBody;
import com.bellevia.FilePropreties.createAssetPartsBody.createAssetPartsBody;
import com.bellevia.FilePropreties.createAssetPartsList.createAssetPartsList;
import com.bellevia.FilePropreties.createAssetsResponse.createAssetsResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface serviceInterface {


    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST
    Call<Void> sendPartOfFiles(@Url String url, @Header("Authorization") String token, @Body String body);


    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST
    Call<Void> setCompleteBatch(@Url String url, @Header("Authorization")String token, @Body BatchReqBody body);

    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST
    Call<Void> sendCompleteUploadProcess(@Url String url, @Header("Authorization")String token, @Body String body);

    /**
     * Headers from the map, such as a Content-Length, are sent alongside the fixed octet-stream
     * type; no Authorization header is declared.
     */
    @Headers({"Content-Type: application/octet-stream"})
    @PUT
    Call<Void> uploadPartOfFile(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST
    Call<createAssetsResponse> createAssets(@Url String url,@Header("Authorization")  String token, @Body Map<String, Object>requestBody);

    @Headers({"Content-Type: application/json",
            "Accept: application/json"}
    )
    @POST
    Call<createAssetPartsList> createAssetParts(@Url String url,@Header("Authorization") String token, @Body createAssetPartsBody requestBody);


    /**
     * The caller supplies Content-Length as a string header matching the body's byte count.
     */
    @Headers({"Content-Type: application/octet-stream"})
    @PUT
    Call<Void> uploadSingleFile(@Url String url, @Header("Content-Length") String contentLength, @Body RequestBody body);

    /**
     * Form encoding sends assetId as a single form field rather than a JSON body.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"}
    )
    @POST
    Call<Void> joinAllFiles(@Url String url,@Header("Authorization") String token, @Field("assetId")String assetId);



}
