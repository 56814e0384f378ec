/*
 * Maps account kinds to stable integer codes and back, and reads a kind from the "account_type"
 * query parameter of a Uri by parsing that parameter's value as a code.
 */
package ru.quabenix.financialarchitect.types;

import android.net.Uri;

public enum AccountType {

    // Types of financial accounts.

    Operational(0),     // operational account
    Savings(1),         // savings account
    CreditCard(2);      // credit card

    private final int code;

    public int getCode() {
        return code;
    }

    private AccountType(int code) {
        this.code = code;
    }

    /**
     * Linear search over values(); an unmatched code such as 7 yields null rather than throwing.
     */
    public static AccountType fromCode(int code) {
        for (AccountType item: values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }

    private static final String KEY_ACCOUNT_TYPE = "account_type";

    /**
     * A missing parameter returns null, "2" returns CreditCard, and a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static AccountType fromUri(Uri uri) {
        String accountTypeString = uri.getQueryParameter(KEY_ACCOUNT_TYPE);
        if (accountTypeString == null) {
            return null;
        }
        return AccountType.fromCode(Integer.parseInt(accountTypeString));
    }
}
