/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the push deep-link paths it is given.
 */
package com.appsflyer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppsFlyerLib {

    private static AppsFlyerLib instance;

    private final List<List<String>> pushNotificationDeepLinkPaths = new ArrayList<>();

    private AppsFlyerLib() {
    }

    /**
     * The one AppsFlyerLib instance.
     */
    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * Adds a path (the keys leading to it) at which a push payload holds its deep link.
     */
    public synchronized void addPushNotificationDeepLinkPath(String... path) {
        pushNotificationDeepLinkPaths.add(Arrays.asList(path));
    }

    /**
     * The deep-link paths added so far.
     */
    public synchronized List<List<String>> getPushNotificationDeepLinkPaths() {
        return new ArrayList<>(pushNotificationDeepLinkPaths);
    }
}
