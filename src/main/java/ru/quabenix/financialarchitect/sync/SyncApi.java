/*
 * Declares the Retrofit HTTP endpoints for syncing: registering and listing devices, reading the
 * server sync state, downloading, uploading and updating sync data, and sending error logs. The
 * device, state and error-log calls return an RxJava Single of Response, so a caller subscribes
 * and checks the status and body. The three sync-data calls return Call<ResponseBody>, which the
 * caller must execute or enqueue and then read as a raw body. Methods marked FormUrlEncoded send
 * their @Field values as a form body, and their @Query values in the URL.
 */
package ru.quabenix.financialarchitect.sync;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import ru.quabenix.financialarchitect.sync.model.DeviceInfo;
import ru.quabenix.financialarchitect.sync.model.ServerState;

public interface SyncApi {

    /**
     * Registration uses PUT with only the push value in the form body. Unregistration below uses
     * POST on the same path with the numeric device_id.
     */
    @FormUrlEncoded
    @PUT("/v1/devices")
    Single<Response<Void>> registerDevice(@Field("push") String push);

    @FormUrlEncoded
    @POST("/v1/devices")
    Single<Response<Void>> unregisterDevice(@Field("device_id") long deviceId);

    /**
     * The response has no form body, and the JSON list is converted by the converter the Retrofit
     * instance was built with.
     */
    @GET("/v1/devices")
    Single<Response<List<DeviceInfo>>> getDevices();

    @GET("/v1/sync-state")
    Single<Response<ServerState>> getState();

    /**
     * lastSyncId is sent under the key last_sync_time. All four values use @Query keys, while
     * uploadSyncData sends schema_version under @Field.
     */
    @GET("/v1/sync-data")
    Call<ResponseBody> fetchSyncData(@retrofit2.http.Query("data_block_id") String dataBlockId,
                        @retrofit2.http.Query("last_sync_time") String lastSyncId,
                        @retrofit2.http.Query("schema_version") int entitySchemaVersion,
                        @retrofit2.http.Query("short_uuid") String shortUUID);

    /**
     * Same path as fetchSyncData. data and schema_version use @Field keys, while the block id, last
     * sync value and short_uuid use @Query keys.
     */
    @FormUrlEncoded
    @PUT("/v1/sync-data")
    Call<ResponseBody> uploadSyncData(@retrofit2.http.Query("data_block_id") String dataBlockID,
                         @retrofit2.http.Query("last_sync_time") String lastSyncID,
                         @Field("data") String data,
                         @Field("schema_version") int entitySchemaVersion,
                         @retrofit2.http.Query("short_uuid") String shortUUID);

    /**
     * This is a POST on the same path as the fetch and upload calls. Every value except short_uuid
     * travels in the form body.
     */
    @FormUrlEncoded
    @POST("/v1/sync-data")
    Call<ResponseBody> updateSyncData(@Field("data_block_id") String dataBlockID,
                         @Field("require_ids_pool") String requireIdsPool,
                         @Field("change_data_block") String changeDataBlock,
                         @retrofit2.http.Query("short_uuid") String shortUUID);

    /**
     * All seven values are sent as form fields, and the Response<Void> carries only the status and
     * headers.
     */
    @FormUrlEncoded
    @POST("/v1/error-logs")
    Single<Response<Void>> sendErrorLog(
            @Field("time") String time,
            @Field("message") String message,
            @Field("trace") String trace,
            @Field("model") String model,
            @Field("os") String os,
            @Field("app_version") String appVersion,
            @Field("sign") String sign);

}
