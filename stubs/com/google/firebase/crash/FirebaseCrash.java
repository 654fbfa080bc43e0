// Stand-in for Firebase's com.google.firebase.crash.FirebaseCrash: crash reporting is not rebuilt.
package com.google.firebase.crash;

import com.google.firebase.FirebaseApp;

public class FirebaseCrash {

    private static final FirebaseCrash INSTANCE = new FirebaseCrash();

    private FirebaseCrash() {
    }

    public static FirebaseCrash getInstance(FirebaseApp app) {
        return INSTANCE;
    }
}
