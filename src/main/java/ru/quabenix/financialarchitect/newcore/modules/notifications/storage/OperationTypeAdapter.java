/*
 * Writes each Operation as a wrapper object that holds a type name and the serialized operation,
 * and reads it back by looking up the name to choose the concrete class. The two static maps are
 * shared by every adapter instance and are filled by register, with three classes added when the
 * class loads.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.storage;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.Operation;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;

/**
 * Адаптер для сериализации/десериализации Operation
 */
public class OperationTypeAdapter implements JsonSerializer<Operation>, JsonDeserializer<Operation> {
    private static final Map<String, Class> nameToType = new HashMap<>();
    private static final Map<Class, String> typeToName = new HashMap<>();

    static {
        register(TransactionNotification.class, "TRANSFER");
        register(IncomeNotification.class, "INCOME");
        register(ExpenseNotification.class, "EXPENSE");
    }

    /**
     * Keeps both maps in step; registering a name or class again overwrites that entry, but the
     * old reverse mapping stays.
     */
    public static void register(Class type, String name) {
        nameToType.put(name, type);
        typeToName.put(type, name);
    }

    @Override
    public Operation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        // Example: an object with operationType INCOME and an operationData object is read back as
        // an IncomeNotification.
        return context.deserialize(jsonObject.get("operationData"),
                nameToType.get(jsonObject.get("operationType").getAsString()));
    }

    @Override
    public JsonElement serialize(Operation src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("operationType", typeToName.get(src.getClass()));
        // The context serializes src by its runtime class, so the subclass's own fields are
        // written; a class that was never registered gets a null operationType.
        jsonObject.add("operationData", context.serialize(src));
        return jsonObject;
    }
}
