// Stand-in for com.android.installreferrer.api.InstallReferrerClient (Play Install Referrer
// library). There is no app store here: a connection answers FEATURE_NOT_SUPPORTED unless a test
// has called setTestResponse. The answer reaches the listener through the main Looper.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public final class InstallReferrerClient {

    /** Response codes given to InstallReferrerStateListener.onInstallReferrerSetupFinished. */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    private static int testResponseCode = InstallReferrerResponse.FEATURE_NOT_SUPPORTED;
    private static ReferrerDetails testDetails;

    /** The details of a connection that answered OK; null when not connected. */
    private ReferrerDetails details;

    private InstallReferrerClient() {
    }

    /** Test use only: what later connections answer (and, for OK, the details they give). */
    public static synchronized void setTestResponse(int responseCode, ReferrerDetails details) {
        testResponseCode = responseCode;
        testDetails = details;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored.
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        final int responseCode;
        final ReferrerDetails answer;
        synchronized (InstallReferrerClient.class) {
            responseCode = testResponseCode;
            answer = testDetails;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                details = responseCode == InstallReferrerResponse.OK ? answer : null;
            }
            // This stub never calls onInstallReferrerServiceDisconnected, which the library calls
            // when the store service drops.
            listener.onInstallReferrerSetupFinished(responseCode);
        });
    }

    /** Only valid while a connection that answered OK is open. */
    public synchronized ReferrerDetails getInstallReferrer() throws RemoteException {
        if (details == null) {
            throw new IllegalStateException("Install referrer client is not connected");
        }
        return details;
    }

    public synchronized void endConnection() {
        details = null;
    }
}
