// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which is not on
// the class path: only the members this app calls; nothing is sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }
}
