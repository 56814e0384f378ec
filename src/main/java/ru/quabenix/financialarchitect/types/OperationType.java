/*
 * Maps operation kinds to integer codes and carries them through a Bundle or Uri query parameter
 * under one shared key. writeToBundle and appendToUri store the code that fromBundle and fromUri
 * read back, so a value survives a round trip through either container.
 */
package ru.quabenix.financialarchitect.types;

import android.net.Uri;
import android.os.Bundle;

public enum OperationType {

    // Types of financial operations.

    Income(0),      // income operation
    Expense(1);     // expense operation

    private final int code;

    public int getCode() {
        return code;
    }

    private OperationType(int code) {
        this.code = code;
    }

    public static OperationType fromCode(int code) {
        for (OperationType item: values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }

    private static final String KEY_OPERATION_TYPE = "operation_type";

    /**
     * The containsKey check matters because Bundle.getInt returns 0 for an absent key, which would
     * otherwise be read as Income.
     */
    public static OperationType fromBundle(Bundle source) {
        if (!source.containsKey(KEY_OPERATION_TYPE)) {
            return null;
        }
        return OperationType.fromCode(source.getInt(KEY_OPERATION_TYPE));
    }

    /**
     * Returns null when the parameter is absent; "1" gives Expense, and non-numeric text throws
     * NumberFormatException.
     */
    public static OperationType fromUri(Uri uri) {
        String typeString = uri.getQueryParameter(KEY_OPERATION_TYPE);
        if (typeString == null) {
            return null;
        }
        return OperationType.fromCode(Integer.parseInt(typeString));
    }

    public void writeToBundle(Bundle destination) {
        destination.putInt(KEY_OPERATION_TYPE, getCode());
    }

    /**
     * Writes the code as decimal text, the form that fromUri parses back.
     */
    public void appendToUri(android.net.Uri.Builder destination) {
        destination.appendQueryParameter(KEY_OPERATION_TYPE, Integer.toString(getCode()));
    }
}
