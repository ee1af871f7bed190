// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Play services):
// Google Play services is there but needs the user's action (the intent) first. The stand-ins
// never throw it; the SDK only catches it.
package com.google.android.gms.common;

import android.content.Intent;

public final class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        // The intent is dropped; the real class returns it from getIntent().
        super(message + " (status " + connectionStatusCode + ")");
    }
}
