package com.facebook;

/** Stand-in for the Facebook SDK's callback manager (outside sign-in service); it routes nothing. */
public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
