/*
 * Holds the content URIs that clients use to reach data. All of them share the authority that
 * Provider registers. Provider's query uses STATISTICS_URI as the notification URI for its
 * statistics sub-paths, so observers of these URIs also see changes made there. Each of
 * CURRENCIES_URI through BACKUP_URI, apart from TRANSFERS_URI, matches a pattern in Provider's
 * UriMatcher.
 */
package ru.quabenix.financialarchitect.provider;

import android.net.Uri;

public class ProviderUris {
    public static final Uri CURRENCIES_URI = Uri.parse("content://com.example.financialarchitect.provider/currencies");
    public static final Uri CATEGORIES_URI = Uri.parse("content://com.example.financialarchitect.provider/categories");
    public static final Uri ACCOUNTS_URI = Uri.parse("content://com.example.financialarchitect.provider/accounts");
    public static final Uri BUDGETS_URI = Uri.parse("content://com.example.financialarchitect.provider/budgets");
    public static final Uri OPERATIONS_URI = Uri.parse("content://com.example.financialarchitect.provider/operations");
    public static final Uri TRANSFERS_URI = Uri.parse("content://com.example.financialarchitect.provider/transfers");
    public static final Uri STATISTICS_URI = Uri.parse("content://com.example.financialarchitect.provider/statistics");
    public static final Uri BACKUP_URI = Uri.parse("content://com.example.financialarchitect.provider/backup");
    public static final Uri INIT_SYNC_URI = Uri.parse("content://com.example.financialarchitect.provider/init-sync");
    public static final Uri SMS_OPERATIONS_URI = Uri.parse("content://com.example.financialarchitect.provider/sms_operations");
}
