/* Stand-in for Firebase's options (firebase-common), here so the code runs: the local project's ids. */
package com.google.firebase;

public final class FirebaseOptions {
    private final String projectId;
    private final String gcmSenderId;

    FirebaseOptions(String projectId, String gcmSenderId) {
        this.projectId = projectId;
        this.gcmSenderId = gcmSenderId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
