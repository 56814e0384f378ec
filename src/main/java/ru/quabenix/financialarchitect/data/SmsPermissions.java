/*
 * Assembles a PermissionHelper for the two SMS permissions, attaching rationale and skipped-action
 * texts only to the READ_SMS request.
 */
package ru.quabenix.financialarchitect.data;

import android.Manifest;
import android.content.Context;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.PermissionHelper;

public class SmsPermissions {

    public static PermissionHelper buildSmsPermissions(Fragment fragment) {
        // The fragment must be attached here, since both strings are read from this context.
        Context context = fragment.getContext();

        var requests = new PermissionHelper.PermissionRequest[2];

        var readSms = new PermissionHelper.PermissionRequest(Manifest.permission.READ_SMS);
        readSms.withMessage(context.getString(R.string.permissions_smsRationaleMessage));
        readSms.withDetail(context.getString(R.string.permissions_smsSkippedActionMessage));
        requests[0] = readSms;
        // RECEIVE_SMS gets no messages of its own.
        requests[1] = new PermissionHelper.PermissionRequest(Manifest.permission.RECEIVE_SMS);

        // 6 — код запроса разрешений
        return new PermissionHelper(fragment, 6, requests);
    }
}
