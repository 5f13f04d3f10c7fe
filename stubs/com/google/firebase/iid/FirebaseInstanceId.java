package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

/** Stand-in for Firebase Instance ID (outside service): no push service here, so the token task fails. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(false, null);
    }
}
