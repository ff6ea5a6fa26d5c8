package util;

/**
 * Build flags of the SDK.
 */
public final class BuildConfig {

    /**
     * Debug build: test-only setters take effect. Off in this build.
     */
    public static final boolean DEBUG = false;
}
