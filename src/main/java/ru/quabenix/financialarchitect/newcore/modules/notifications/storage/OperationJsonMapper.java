/*
 * Converts an OperationDataHolder to and from JSON with a Gson instance that sends every field
 * declared as Operation through OperationTypeAdapter, so the concrete operation class survives the
 * round trip. Null input gives null in both directions.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.storage;

import com.google.gson.GsonBuilder;

import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.Operation;

public class OperationJsonMapper {
    private final com.google.gson.Gson gson;

    public OperationJsonMapper() {
        gson = new GsonBuilder()
                .registerTypeAdapter(Operation.class, new OperationTypeAdapter())
                .create();
    }

    public String toJson(OperationDataHolder dataHolder) {
        if (dataHolder == null)
            return null;
        return gson.toJson(dataHolder);
    }

    public OperationDataHolder fromJson(String json) {
        if (json == null)
            return null;
        return gson.fromJson(json, OperationDataHolder.class);
    }
}
