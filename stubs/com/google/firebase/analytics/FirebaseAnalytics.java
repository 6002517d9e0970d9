// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (not served): events go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Writes the event name and its parameters to the log, e.g. "export_success: {os=30, ...}". */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name).append(": {");
        if (params != null) {
            String separator = "";
            for (String key : params.keySet()) {
                sb.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, sb.append('}').toString());
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }
}
