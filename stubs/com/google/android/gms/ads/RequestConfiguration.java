/**
 * Stand-in for the Mobile Ads SDK's RequestConfiguration: the global settings applied to every
 * request (here only the under-age-of-consent tag).
 */
package com.google.android.gms.ads;

public class RequestConfiguration {

    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    /** Value before anyone sets the tag. */
    static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;

    private final int tagForUnderAgeOfConsent;

    RequestConfiguration(int tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public int getTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    /**
     * A builder that starts from this configuration's values.
     */
    public Builder toBuilder() {
        return new Builder(tagForUnderAgeOfConsent);
    }

    public static class Builder {

        private int tagForUnderAgeOfConsent;

        /**
         * This stub's Builder is package-private and takes a starting value; the SDK's Builder has
         * a public no-argument constructor.
         */
        Builder(int tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        }

        public Builder setTagForUnderAgeOfConsent(int tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tagForUnderAgeOfConsent);
        }
    }
}
