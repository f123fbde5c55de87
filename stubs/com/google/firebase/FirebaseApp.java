/* Stand-in for Firebase's app (firebase-common), here so the code runs: one default app of a local project. */
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();
    private final FirebaseOptions options = new FirebaseOptions("wjqk-local", "0");

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
