// Stand-in for com.android.installreferrer.api.InstallReferrerStateListener (Play Install Referrer
// library): told how a connection to the referrer service went.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    /** responseCode is one of InstallReferrerClient.InstallReferrerResponse. */
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
