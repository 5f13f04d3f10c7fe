// Stand-in for Firebase core (com.google.firebase:firebase-common), which is not on the class
// path: only the members this app calls.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
