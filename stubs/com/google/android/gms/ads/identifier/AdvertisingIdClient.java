// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Play services ads
// identifier). There is no Play services here: it answers "not available" unless a test has
// called setTestInfo.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import java.io.IOException;

public final class AdvertisingIdClient {
    /** The error code Play services gives when it is missing. */
    private static final int SERVICE_MISSING = 1;

    private static Info testInfo;

    private AdvertisingIdClient() {
    }

    /** Test use only: the info later calls return; null makes them "not available" again. */
    public static synchronized void setTestInfo(Info info) {
        testInfo = info;
    }

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // There is no main-thread check here; Play services throws IllegalStateException when this
        // is called on the main thread.
        if (testInfo == null) {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
        return testInfo;
    }

    /** The advertising id and the user's limit-ad-tracking choice. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
