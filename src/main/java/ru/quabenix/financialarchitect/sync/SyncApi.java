package ru.quabenix.financialarchitect.sync;

import g.a.p;

import j.d0;

import java.util.List;

import l.b;
import l.r;
import l.z.c_2;
import l.z.e_2;
import l.z.f_2;
import l.z.m;
import l.z.n;

import ru.quabenix.financialarchitect.sync.model.DeviceInfo;
import ru.quabenix.financialarchitect.sync.model.ServerState;

public interface SyncApi {

    @e_2
    @n("/v1/devices")
    p<r<Void>> registerDevice(@c_2("push") String push);

    /**
     * Same path as registerDevice, but the device is identified here by a long id.
     */
    @e_2
    @m("/v1/devices")
    p<r<Void>> unregisterDevice(@c_2("device_id") long deviceId);

    @f_2("/v1/devices")
    p<r<List<DeviceInfo>>> getDevices();

    @f_2("/v1/sync-state")
    p<r<ServerState>> getState();

    /**
     * lastSyncId is sent under the key last_sync_time. All four values use l.z.r keys, while
     * uploadSyncData sends schema_version under c_2.
     */
    @f_2("/v1/sync-data")
    b<d0> fetchSyncData(@l.z.r("data_block_id") String dataBlockId,
                        @l.z.r("last_sync_time") String lastSyncId,
                        @l.z.r("schema_version") int entitySchemaVersion,
                        @l.z.r("short_uuid") String shortUUID);

    /**
     * Same path as fetchSyncData. data and schema_version use c_2 keys, while the block id, last
     * sync value and short_uuid use l.z.r keys.
     */
    @e_2
    @n("/v1/sync-data")
    b<d0> uploadSyncData(@l.z.r("data_block_id") String dataBlockID,
                         @l.z.r("last_sync_time") String lastSyncID,
                         @c_2("data") String data,
                         @c_2("schema_version") int entitySchemaVersion,
                         @l.z.r("short_uuid") String shortUUID);

    @e_2
    @m("/v1/sync-data")
    b<d0> updateSyncData(@c_2("data_block_id") String dataBlockID,
                         @c_2("require_ids_pool") String requireIdsPool,
                         @c_2("change_data_block") String changeDataBlock,
                         @l.z.r("short_uuid") String shortUUID);

    /**
     * Every field is a String, including time.
     */
    @e_2
    @m("/v1/error-logs")
    p<r<Void>> sendErrorLog(
            @c_2("time") String time,
            @c_2("message") String message,
            @c_2("trace") String trace,
            @c_2("model") String model,
            @c_2("os") String os,
            @c_2("app_version") String appVersion,
            @c_2("sign") String sign);

}
