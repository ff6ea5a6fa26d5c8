/**
 * Stand-in for the Facebook core SDK's AppEventsLogger: keeps what it is given (activated apps,
 * logged events and purchases, the user id) in memory, where tests can read it back.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    private static final List<Application> activatedApps = new ArrayList<>();
    private static final List<LoggedEvent> events = new ArrayList<>();
    private static final List<LoggedPurchase> purchases = new ArrayList<>();
    private static String userId;
    private static int clearUserDataCount;

    private AppEventsLogger() {
    }

    /**
     * Records that the app was activated (an app launch).
     */
    public static synchronized void activateApp(Application application) {
        // Only records here; the Facebook SDK also starts tracking the app's activity lifecycle
        // for its events.
        activatedApps.add(application);
    }

    /**
     * Clears the user data set for matching. This stand-in is given no user data, so it only
     * counts the call.
     */
    public static synchronized void clearUserData() {
        clearUserDataCount++;
    }

    /**
     * A logger; every logger records into the same lists.
     */
    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored and all loggers share the static lists; the Facebook SDK's logger
        // is tied to the context's app.
        return new AppEventsLogger();
    }

    /**
     * Records the event with its parameters (null for none).
     */
    public void logEvent(String eventName, Bundle parameters) {
        synchronized (AppEventsLogger.class) {
            // Kept in memory only; the Facebook SDK sends logged events to its servers.
            events.add(new LoggedEvent(eventName, parameters));
        }
    }

    /**
     * Records a purchase of the given amount in the given currency.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        synchronized (AppEventsLogger.class) {
            purchases.add(new LoggedPurchase(purchaseAmount, currency));
        }
    }

    /**
     * Sets the user id sent with later events; null clears it.
     */
    public static synchronized void setUserID(String userID) {
        userId = userID;
    }

    /**
     * The user id last set, or null.
     */
    public static synchronized String getUserID() {
        return userId;
    }

    /**
     * Test hook: the applications passed to activateApp, in order.
     */
    public static synchronized List<Application> getActivatedAppsForTesting() {
        return new ArrayList<>(activatedApps);
    }

    /**
     * Test hook: the events logged so far, in order.
     */
    public static synchronized List<LoggedEvent> getLoggedEventsForTesting() {
        return new ArrayList<>(events);
    }

    /**
     * Test hook: the purchases logged so far, in order.
     */
    public static synchronized List<LoggedPurchase> getLoggedPurchasesForTesting() {
        return new ArrayList<>(purchases);
    }

    /**
     * Test hook: how many times clearUserData was called.
     */
    public static synchronized int getClearUserDataCountForTesting() {
        return clearUserDataCount;
    }

    /**
     * Test hook: forgets everything recorded so far.
     */
    public static synchronized void resetForTesting() {
        activatedApps.clear();
        events.clear();
        purchases.clear();
        userId = null;
        clearUserDataCount = 0;
    }

    /**
     * An event given to logEvent.
     */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle parameters;

        LoggedEvent(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }

    /**
     * A purchase given to logPurchase.
     */
    public static final class LoggedPurchase {
        public final BigDecimal amount;
        public final Currency currency;

        LoggedPurchase(BigDecimal amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
        }
    }
}
