// Stand-in for com.android.installreferrer.api.ReferrerDetails (Play Install Referrer library):
// the install referrer the store reports. Only tests construct it.
package com.android.installreferrer.api;

public final class ReferrerDetails {
    private final String installReferrer;
    private final long referrerClickTimestampSeconds;
    private final long installBeginTimestampSeconds;

    /**
     * Public here, taking values directly; the library's class fills them from the referrer
     * service.
     */
    public ReferrerDetails(String installReferrer, long referrerClickTimestampSeconds,
                           long installBeginTimestampSeconds) {
        this.installReferrer = installReferrer;
        this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickTimestampSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }
}
