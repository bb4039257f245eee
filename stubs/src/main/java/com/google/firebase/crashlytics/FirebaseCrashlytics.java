package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (not served): there is no crash service to report to, so the
 * breadcrumbs and recorded exceptions go to the system log under the tag FirebaseCrashlytics.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(final String message) {
        Log.i(TAG, message);
    }

    public void recordException(final Throwable throwable) {
        Log.w(TAG, "recorded exception", throwable);
    }
}
