// Stand-in for Firebase Instance ID (outside service): the push token made once on this install.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (outside service, not reachable here): answers as on a phone with
 * Play services, a finished task with the push token made once on this install (random, then kept).
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(true, new InstanceIdResult(token));
    }
}
