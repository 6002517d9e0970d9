/*
 * Static helpers that decide whether to ask for an Android runtime permission. Runtime permissions
 * count only above API 22; below that every permission counts as granted and no request is made. A
 * missing permission is requested if default shared preferences have no record of an earlier
 * request, or if the system says a rationale should be shown.
 */
package com.lorvevex.videoeditor.videomaker.permission;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

public class PermissionUtils {

    public static boolean isRequestedBefore(Activity activity, String permission) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The flag is keyed by the permission string and reads false when absent; this class never
        // writes it.
        return preferences.getBoolean(permission, false);
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return !isRuntimePermissionSupported()
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * For example, on API 23+ a missing permission that was asked for before and needs no
     * rationale returns false.
     */
    public static boolean shouldRequestPermission(Activity activity, String permission) {
        return isRuntimePermissionSupported()
                && !hasPermission(activity, permission)
                && (!isRequestedBefore(activity, permission)
                || shouldShowRationale(activity, permission));
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return isRuntimePermissionSupported()
                && activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean isRuntimePermissionSupported() {
        // Runtime permission checks start at API 23.
        return Build.VERSION.SDK_INT > 22;
    }
}
