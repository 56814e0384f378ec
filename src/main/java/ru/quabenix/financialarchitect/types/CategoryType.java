/*
 * Maps category kinds, either Group or Final, to stable integer codes and back by a linear search
 * over the constants.
 */
package ru.quabenix.financialarchitect.types;

public enum CategoryType {

    // Types of financial category.

    Group(0),     // group
    Final(1);     // final category

    private final int code;

    public int getCode() {
        return code;
    }

    private CategoryType(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code other than 0 or 1, so callers must handle a null result.
     */
    public static CategoryType fromCode(int code) {
        for (CategoryType item: values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }

    private static final String KEY_CATEGORY_TYPE = "category_type";
}
