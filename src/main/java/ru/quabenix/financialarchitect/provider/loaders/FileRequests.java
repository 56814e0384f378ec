/*
 * Triggers backup export and restore through the backup URI and returns the handler's numeric
 * result code. queryResultCode runs an export through a query and reads result_code from the
 * single row. insertFile runs a restore through an insert and parses the code from the returned
 * URI's last path segment. Both return 0 when the resolver gives nothing back.
 */
package ru.quabenix.financialarchitect.provider.loaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ru.quabenix.financialarchitect.provider.ProviderUris;

public class FileRequests {

    public static int queryResultCode(Context context, String filePath) {
        Uri.Builder builder = ProviderUris.BACKUP_URI.buildUpon();
        builder.appendQueryParameter("file_path", filePath);
        Uri uri = builder.build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // Stays 0 when the cursor is null or empty, which matches the handler's code for an
        // unexpected failure.
        int resultCode = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                resultCode = cursor.getInt(cursor.getColumnIndex("result_code"));
            }
            cursor.close();
        }
        return resultCode;
    }

    public static int insertFile(Context context, String filePath) {
        Uri.Builder builder = ProviderUris.BACKUP_URI.buildUpon();
        builder.appendQueryParameter("file_path", filePath);
        Uri uri = builder.build();
        int result = 0;
        Uri resultUri = context.getContentResolver().insert(uri, new ContentValues());
        if (resultUri != null) {
            // Throws NumberFormatException if the last segment is not an integer.
            result = Integer.parseInt(resultUri.getLastPathSegment());
        }
        return result;
    }
}
