// Stand-in for Firebase's com.google.firebase.FirebaseApp: no Firebase project is set up here, so no app is ever initialised.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {

    private FirebaseApp() {
    }

    /** The initialised apps: always none. */
    public static List<FirebaseApp> getApps(Context context) {
        return Collections.emptyList();
    }

    /** Like Firebase's, fails while no default app is initialised (here: always). */
    public static FirebaseApp getInstance() {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }
}
