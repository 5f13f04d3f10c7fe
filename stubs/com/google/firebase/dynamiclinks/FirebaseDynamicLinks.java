package com.google.firebase.dynamiclinks;

/**
 * Stand-in for Firebase Dynamic Links (outside service): builds the long link locally, with the
 * deep link and the Android package as query parameters; nothing is shortened or sent.
 */
public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
