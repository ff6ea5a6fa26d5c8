/**
 * Stand-in for the Mobile Ads SDK's VersionInfo: the SDK version, printed as "major.minor.micro".
 */
package com.google.android.gms.ads;

public class VersionInfo {

    private final int major;
    private final int minor;
    private final int micro;

    VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + micro;
    }
}
