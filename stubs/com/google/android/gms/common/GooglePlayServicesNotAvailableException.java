// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Play
// services): Google Play services is missing on the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        // The error code goes only into the message, not into an errorCode field as in Play
        // services.
        super("Google Play services not available, error code " + errorCode);
    }
}
