/*
 * Every getter returns a compile-time constant, so the values change only when this class is
 * rebuilt. getVersion is built from the two version constants, so editing either one also changes
 * its result.
 */
package info;

/**
 * Version and build date of the Pam SDK.
 */
public abstract class BuildInfo {

    private static final String VERSION_CODE = "1";
    private static final String VERSION_NAME = "1.0.0";
    private static final String BUILD_DATE = "2024-01-01";

    /**
     * The SDK's version code as text (an integer).
     */
    public static String getVersionCode() {
        return VERSION_CODE;
    }

    /**
     * The SDK's version name.
     */
    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * The SDK's version: name and code, e.g. "1.0.0 (1)".
     */
    public static String getVersion() {
        return VERSION_NAME + " (" + VERSION_CODE + ")";
    }

    /**
     * The date the SDK was built.
     */
    public static String getBuildDate() {
        return BUILD_DATE;
    }
}
