/*
 * Two static helpers share one preference key per permission, PREFIX plus the permission name.
 * setShouldShowStatus writes the current rationale state after a denial, and neverAskAgainSelected
 * reads the key before a request.
 */
package com.alnenix.icarusblueplus.interfaces;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.alnenix.icarusblueplus.functions.Functions;

/**
 * Tells a denial with "don't ask again" apart from a first request. After a denial the rationale
 * state is stored; once a denial is stored and the system no longer shows a rationale, requests
 * are refused without a prompt.
 */
public class PermissionUtils {

    private static final String PREFIX = "shouldShowStatus_";

    public static boolean neverAskAgainSelected(Activity activity, String permission) {
        String recorded = Functions.readSharedSetting(activity, PREFIX + permission, null);
        // Only whether a value is stored matters, not whether it says true or false. With no
        // record yet the result is false even when no rationale would show, as on a first request.
        return recorded != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void setShouldShowStatus(Activity activity, String permission) {
        Functions.saveSharedSetting(activity, PREFIX + permission,
                String.valueOf(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)));
    }
}
