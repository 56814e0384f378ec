// Part of the stand-in for the app's own API server (see ApiServer): the records it keeps in
// memory. Every access goes through ApiServer while it holds its own lock.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;
import java.util.function.Predicate;


final class Model {

    private Model() {
    }

    /** A registered user; the subscription fields are the user's own, as a test set them. */
    static final class User {
        final long id;
        final String login;
        final byte[] salt;
        byte[] passwordHash;
        String locale;
        String subscriptionState = "disabled";
        String role = "admin";
        Date paidTill;
        /** The device the user chose with POST /v1/devices; it leads the first sync. */
        Long mainDeviceId;
        /** The current data block of this user's (and the enabled partners') synced data. */
        DataBlock block;
        /** Next free remote id per sync table ("currencies", "accounts", ...). */
        final Map<String, Long> nextIds = new HashMap<>();

        User(long id, String login, byte[] salt) {
            this.id = id;
            this.login = login;
            this.salt = salt;
        }
    }

    /** A device of a user, told apart by the uid the app sends in its credentials' meta. */
    static final class Device {
        final long id, userId;
        final String uid;
        String model, os, push;
        Date lastAccess;

        Device(long id, long userId, String uid) {
            this.id = id;
            this.userId = userId;
            this.uid = uid;
        }
    }

    /** One sign-in of one device: its current access token and refresh token. */
    static final class Session {
        final long userId, deviceId;
        String access, refresh;
        boolean expired;

        Session(long userId, long deviceId) {
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }

    /** An owner's partner: state "pending", "enabled" or "rejected". */
    static final class Partnership {
        final long id, ownerId;
        long partnerId;
        String name;
        String state = "pending";

        Partnership(long id, long ownerId, long partnerId, String name) {
            this.id = id;
            this.ownerId = ownerId;
            this.partnerId = partnerId;
            this.name = name;
        }
    }

    /** One upload of changed rows: sync tables mapped to arrays of row objects with an "id". */
    record Change(long time, long deviceId, String shortUuid, JsonObject data) {
    }

    /** The synced data of one user: an id that a full upload renews, and the change records. */
    static final class DataBlock {
        final String id;
        int schemaVersion;
        final List<Change> changes = new ArrayList<>();

        DataBlock(String id, int schemaVersion) {
            this.id = id;
            this.schemaVersion = schemaVersion;
        }

        Date syncTime() {
            return changes.isEmpty() ? null : new Date(changes.get(changes.size() - 1).time());
        }

        /** The rows of the changes picked, each row id keeping its latest version. */
        JsonObject merge(Predicate<Change> pick) {
            Map<String, Map<Long, JsonObject>> tables = new LinkedHashMap<>();
            changes.stream().filter(pick).forEach(change -> forEachRow(change.data(), (table, id, row) -> {
                Map<Long, JsonObject> rows = tables.computeIfAbsent(table, k -> new LinkedHashMap<>());
                rows.remove(id);
                rows.put(id, row);
            }));
            JsonObject out = new JsonObject();
            tables.forEach((name, rows) -> {
                JsonArray array = new JsonArray();
                rows.values().forEach(array::add);
                out.add(name, array);
            });
            return out;
        }
    }

    interface RowAction {
        void accept(String table, long id, JsonObject row);
    }

    /** Visits each row object with a numeric "id" in the table arrays of sync data. */
    static void forEachRow(JsonObject data, RowAction action) {
        for (Map.Entry<String, JsonElement> table : data.entrySet()) {
            if (table.getValue().isJsonArray()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    JsonElement id = row.isJsonObject() ? row.getAsJsonObject().get("id") : null;
                    if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) {
                        action.accept(table.getKey(), id.getAsLong(), row.getAsJsonObject());
                    }
                }
            }
        }
    }
}
