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

    @FormUrlEncoded
    @n("/v1/devices")
    Single<Response<Void>> registerDevice(@c_2("push") String push);

    /**
     * Same path as registerDevice, but the device is identified here by a long id.
     */
    @FormUrlEncoded
    @m("/v1/devices")
    Single<Response<Void>> unregisterDevice(@c_2("device_id") long deviceId);

    @f_2("/v1/devices")
    Single<Response<List<DeviceInfo>>> getDevices();

    @f_2("/v1/sync-state")
    Single<Response<ServerState>> getState();

    /**
     * lastSyncId is sent under the key last_sync_time. All four values use l.z.r keys, while
     * uploadSyncData sends schema_version under c_2.
     */
    @f_2("/v1/sync-data")
    Call<ResponseBody> fetchSyncData(@retrofit2.http.Query("data_block_id") String dataBlockId,
                        @retrofit2.http.Query("last_sync_time") String lastSyncId,
                        @retrofit2.http.Query("schema_version") int entitySchemaVersion,
                        @retrofit2.http.Query("short_uuid") String shortUUID);

    /**
     * Same path as fetchSyncData. data and schema_version use c_2 keys, while the block id, last
     * sync value and short_uuid use l.z.r keys.
     */
    @FormUrlEncoded
    @n("/v1/sync-data")
    Call<ResponseBody> uploadSyncData(@retrofit2.http.Query("data_block_id") String dataBlockID,
                         @retrofit2.http.Query("last_sync_time") String lastSyncID,
                         @c_2("data") String data,
                         @c_2("schema_version") int entitySchemaVersion,
                         @retrofit2.http.Query("short_uuid") String shortUUID);

    @FormUrlEncoded
    @m("/v1/sync-data")
    Call<ResponseBody> updateSyncData(@c_2("data_block_id") String dataBlockID,
                         @c_2("require_ids_pool") String requireIdsPool,
                         @c_2("change_data_block") String changeDataBlock,
                         @retrofit2.http.Query("short_uuid") String shortUUID);

    /**
     * Every field is a String, including time.
     */
    @FormUrlEncoded
    @m("/v1/error-logs")
    Single<Response<Void>> sendErrorLog(
            @c_2("time") String time,
            @c_2("message") String message,
            @c_2("trace") String trace,
            @c_2("model") String model,
            @c_2("os") String os,
            @c_2("app_version") String appVersion,
            @c_2("sign") String sign);

}
