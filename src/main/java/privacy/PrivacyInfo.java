/*
 * Keeps one in-memory copy of the stored values per process. The first getInstance reads them all
 * from SharedPreferences; getters and setters then work on the fields under the object's lock, and
 * save or commit writes the fields back in one edit. Only setConfigValue writes by itself; a
 * change from any other setter is gone at process exit unless save or commit follows.
 */
package privacy;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.SdkConfig;

/**
 * The SDK's persistent per-install store (one SharedPreferences file): install time, server base
 * URL, country and region from the server, advertising id, under-age flag and the capping history.
 * Setters change the values in memory; save() or commit() writes them.
 */
public class PrivacyInfo {

    private static final String PREFS_NAME = "pam_privacy_info";
    private static final String KEY_INSTALL_TIME = "installTime";
    private static final String KEY_CONFIG_VALUE = "configValue";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_REGION = "region";
    private static final String KEY_UNDER_AGE = "underAgeOfConsent";
    private static final String KEY_ADVERTISING_ID = "advertisingId";
    private static final String KEY_LIMIT_AD_TRACKING = "limitAdTracking";
    private static final String KEY_SHOW_TIMES = "showTimes";

    private static PrivacyInfo instance;

    private final SharedPreferences prefs;
    /**
     * Fixed for the life of the process; edit never writes it, so save and commit leave the stored
     * value as it is.
     */
    private final long installTime;
    /**
     * Null means no server URL was set, and getConfigValue then falls back to the default.
     */
    private String configValue;
    private String country;
    private String region;
    private boolean underAgeOfConsent;
    private String advertisingId;
    private boolean limitAdTracking;
    private String showTimes;

    private PrivacyInfo(Context context) {
        // Using the application context keeps the singleton from holding on to whichever activity
        // asked first.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long stored = prefs.getLong(KEY_INSTALL_TIME, 0);
        // A missing key reads as 0, so the first run on an install stores the current time; apply
        // writes it in the background.
        if (stored == 0) {
            stored = System.currentTimeMillis();
            prefs.edit().putLong(KEY_INSTALL_TIME, stored).apply();
        }
        installTime = stored;
        configValue = prefs.getString(KEY_CONFIG_VALUE, null);
        country = prefs.getString(KEY_COUNTRY, null);
        region = prefs.getString(KEY_REGION, null);
        // Both flags read false when never stored, so a fresh install counts as neither under age
        // nor limiting ad tracking.
        underAgeOfConsent = prefs.getBoolean(KEY_UNDER_AGE, false);
        advertisingId = prefs.getString(KEY_ADVERTISING_ID, null);
        limitAdTracking = prefs.getBoolean(KEY_LIMIT_AD_TRACKING, false);
        showTimes = prefs.getString(KEY_SHOW_TIMES, null);
    }

    /**
     * Loads the store once per process.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * The process-wide store, loaded on first use.
     */
    public static synchronized PrivacyInfo getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored because the instance
        // lives for the whole process.
        if (instance == null) {
            instance = new PrivacyInfo(context);
        }
        return instance;
    }

    /**
     * Same as getInstance.
     */
    public static PrivacyInfo forContext(Context context) {
        return getInstance(context);
    }

    /**
     * Same as getInstance.
     */
    public static PrivacyInfo load(Context context) {
        return getInstance(context);
    }

    /**
     * Writes all values in the background.
     */
    public synchronized void save() {
        edit().apply();
    }

    /**
     * Writes all values at once.
     */
    public synchronized void commit() {
        // Unlike save, commit writes on the calling thread and returns only once the values are
        // stored.
        edit().commit();
    }

    private SharedPreferences.Editor edit() {
        // putString with null removes the key, so a field set to null also reads back as null
        // after the next load.
        return prefs.edit()
                .putString(KEY_CONFIG_VALUE, configValue)
                .putString(KEY_COUNTRY, country)
                .putString(KEY_REGION, region)
                .putBoolean(KEY_UNDER_AGE, underAgeOfConsent)
                .putString(KEY_ADVERTISING_ID, advertisingId)
                .putBoolean(KEY_LIMIT_AD_TRACKING, limitAdTracking)
                .putString(KEY_SHOW_TIMES, showTimes);
    }

    /**
     * Time of the first run of the SDK on this install, in ms.
     */
    public long getInstallTime() {
        return installTime;
    }

    /**
     * Base URL of the ad server ("/mi", "/reward"), no trailing slash; SdkConfig.getBaseUrl()
     * unless one was set.
     */
    public synchronized String getConfigValue() {
        // Example: with nothing set, or after setConfigValue(null), this returns
        // SdkConfig.getBaseUrl(); after setConfigValue(url) it returns url exactly as given.
        return configValue != null ? configValue : SdkConfig.getBaseUrl();
    }

    /**
     * Sets the ad server's base URL and writes it at once; null goes back to the default.
     */
    public synchronized void setConfigValue(String configValue) {
        this.configValue = configValue;
        // Committing here writes the new URL even if no save follows. It also writes every other
        // value changed since the last save.
        commit();
    }

    /**
     * Country code the ad server reported, or null.
     */
    public synchronized String getCountryCode() {
        return country;
    }

    /**
     * Country code the ad server reported, or null.
     */
    public synchronized String getCountry() {
        return country;
    }

    public synchronized void setCountry(String country) {
        this.country = country;
    }

    /**
     * Region the ad server reported, or null.
     */
    public synchronized String getRegion() {
        return region;
    }

    public synchronized void setRegion(String region) {
        this.region = region;
    }

    public synchronized void setUnderAgeOfConsent(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    /**
     * True when the app said the user is under the age of consent.
     */
    public synchronized boolean isUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    /**
     * COPPA applies: the user is under the age of consent.
     */
    public boolean isCoppa() {
        // Not synchronized itself; the lock is taken inside isUnderAgeOfConsent.
        return isUnderAgeOfConsent();
    }

    /**
     * The user is under the age of consent.
     */
    public boolean isAgeRestrictedUser() {
        return isUnderAgeOfConsent();
    }

    /**
     * Ads must be child-directed: the user is under the age of consent.
     */
    public boolean isChildDirected() {
        return isUnderAgeOfConsent();
    }

    /**
     * The last advertising id fetched, or null if none is cached.
     */
    public synchronized String getAdvertisingId() {
        return advertisingId;
    }

    public synchronized void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * The last limit-ad-tracking flag fetched.
     */
    public synchronized boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    public synchronized void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }

    /**
     * The capping history as JSON, or null.
     */
    public synchronized String getShowTimes() {
        return showTimes;
    }

    /**
     * The text is kept as given; no JSON is parsed or checked here.
     */
    public synchronized void setShowTimes(String showTimes) {
        this.showTimes = showTimes;
    }
}
