/*
 * Sends export-result events to Firebase Analytics. Each event carries the caller's label under
 * the item-name parameter, plus the device model, manufacturer, brand and SDK level. logError adds
 * an error text and uses the event "export_error_thread", and logEvent uses "export_success".
 */
package com.brirolio.imageeditor.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventTracker {

    /**
     * The FirebaseAnalytics instance is fetched for the context on each call, so no setup is
     * needed first.
     */
    public static void logError(Context context, String frequency, String errorInfo) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, frequency);
        bundle.putString("error", errorInfo);
        bundle.putString("model", Build.MODEL);
        bundle.putString("manufacture", Build.MANUFACTURER);
        bundle.putString("brand", Build.BRAND);
        bundle.putInt("os", Build.VERSION.SDK_INT);
        firebaseAnalytics.logEvent("export_error_thread", bundle);
    }

    public static void logEvent(Context context, String frequency) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, frequency);
        bundle.putString("model", Build.MODEL);
        bundle.putString("manufacture", Build.MANUFACTURER);
        bundle.putString("brand", Build.BRAND);
        bundle.putInt("os", Build.VERSION.SDK_INT);
        firebaseAnalytics.logEvent("export_success", bundle);
    }
}
