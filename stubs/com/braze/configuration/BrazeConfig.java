/**
 * Stand-in for the Braze SDK's BrazeConfig: the runtime configuration given to Braze.configure,
 * built with its Builder.
 */
package com.braze.configuration;

public class BrazeConfig {

    private final String apiKey;
    private final String firebaseCloudMessagingSenderIdKey;
    private final String customEndpoint;
    private final boolean handlePushDeepLinksAutomatically;
    private final Class<?> pushDeepLinkBackStackActivityClass;
    private final boolean firebaseCloudMessagingRegistrationEnabled;
    private final boolean admMessagingRegistrationEnabled;

    private BrazeConfig(Builder builder) {
        apiKey = builder.apiKey;
        firebaseCloudMessagingSenderIdKey = builder.firebaseCloudMessagingSenderIdKey;
        customEndpoint = builder.customEndpoint;
        handlePushDeepLinksAutomatically = builder.handlePushDeepLinksAutomatically;
        pushDeepLinkBackStackActivityClass = builder.pushDeepLinkBackStackActivityClass;
        firebaseCloudMessagingRegistrationEnabled = builder.firebaseCloudMessagingRegistrationEnabled;
        admMessagingRegistrationEnabled = builder.admMessagingRegistrationEnabled;
    }

    /**
     * The Braze API key.
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * The Firebase Cloud Messaging sender id.
     */
    public String getFirebaseCloudMessagingSenderIdKey() {
        return firebaseCloudMessagingSenderIdKey;
    }

    /**
     * The Braze endpoint to use instead of the default.
     */
    public String getCustomEndpoint() {
        return customEndpoint;
    }

    /**
     * Whether Braze opens a push's deep link itself.
     */
    public boolean isHandlePushDeepLinksAutomatically() {
        return handlePushDeepLinksAutomatically;
    }

    /**
     * The activity put under a push deep link's activity in the back stack.
     */
    public Class<?> getPushDeepLinkBackStackActivityClass() {
        return pushDeepLinkBackStackActivityClass;
    }

    /**
     * Whether Braze registers for Firebase Cloud Messaging.
     */
    public boolean isFirebaseCloudMessagingRegistrationEnabled() {
        return firebaseCloudMessagingRegistrationEnabled;
    }

    /**
     * Whether Braze registers for Amazon Device Messaging.
     */
    public boolean isAdmMessagingRegistrationEnabled() {
        return admMessagingRegistrationEnabled;
    }

    /**
     * Builds a BrazeConfig; each setter returns the builder.
     */
    public static class Builder {
        private String apiKey;
        private String firebaseCloudMessagingSenderIdKey;
        private String customEndpoint;
        /**
         * Flags not set stay false here, whereas Braze keeps unset values empty so they fall back
         * to the app's XML configuration.
         */
        private boolean handlePushDeepLinksAutomatically;
        private Class<?> pushDeepLinkBackStackActivityClass;
        private boolean firebaseCloudMessagingRegistrationEnabled;
        private boolean admMessagingRegistrationEnabled;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
            this.firebaseCloudMessagingSenderIdKey = senderId;
            return this;
        }

        public Builder setCustomEndpoint(String endpoint) {
            this.customEndpoint = endpoint;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            this.handlePushDeepLinksAutomatically = handle;
            return this;
        }

        public Builder setPushDeepLinkBackStackActivityClass(Class<?> activityClass) {
            this.pushDeepLinkBackStackActivityClass = activityClass;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            this.firebaseCloudMessagingRegistrationEnabled = enabled;
            return this;
        }

        public Builder setAdmMessagingRegistrationEnabled(boolean enabled) {
            this.admMessagingRegistrationEnabled = enabled;
            return this;
        }

        /**
         * The configuration with the values set.
         */
        public BrazeConfig build() {
            return new BrazeConfig(this);
        }
    }
}
