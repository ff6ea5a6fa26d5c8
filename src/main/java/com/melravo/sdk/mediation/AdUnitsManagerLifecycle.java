/*
 * Keeps an AdUnitsManager's ads-enabled flag in step with whether the app is in the foreground and
 * whether the device is online. start() registers this object on the SDK event bus, adds an app
 * lifecycle listener, and then builds and starts an AdsManager. After that, every foreground or
 * background transition and every AdsEvent re-runs updateRunningState. The adsManager field is set
 * only by createAdsManager, the last step of start(). Any Throwable from the adsManager call in a
 * callback is logged, and the state check still runs afterwards.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;

import ads.AdsManager;
import eventbus.SdkEventBus;
import events.AdsEvent;
import lifecycle.LifecycleListener;
import network.NetworkUtils;
import app.util.Logger;

import org.greenrobot.eventbus.Subscribe;

public class AdUnitsManagerLifecycle {

    private Activity activity;
    private AdUnitsManager adUnitsManager;
    private AdsManager adsManager;

    public AdUnitsManagerLifecycle(AdUnitsManager adUnitsManager, Activity activity) {
        this.adUnitsManager = adUnitsManager;
        this.activity = activity;
    }

    private void registerLifecycleListener() {
        AppLifecycleTracker.addListener(new LifecycleListener() {

            @Override
            public void onForeground() {
                // The catch lets the enabled flag be re-evaluated even when the ads manager call
                // fails.
                try {
                    adsManager.resume();
                } catch (Throwable e) {
                    Logger.logError("Error", e);
                }

                updateRunningState();
            }

            @Override
            public void onBackground() {
                try {
                    adsManager.start();
                } catch (Throwable e) {
                    Logger.logError("Error", e);
                }

                updateRunningState();
            }
        });
    }

    private void updateRunningState() {
        // Background is checked first, so a backgrounded app stays disabled even when online. Ads
        // are enabled only when the app is in the foreground and online.
        boolean appIsOnBackground = AppLifecycleTracker.getAppLifecycleState() == AppLifecycleTracker.LifecycleState.Background;
        if (appIsOnBackground) {
            Logger.logDebug("AdUnitsManager running is going to be suspended: Application is on background");
            this.adUnitsManager.setAdsEnabled(false);
            return;
        }
        // Connectivity is read fresh on each call through the application context, so the Activity
        // is used only as a source of that context.
        boolean offline = !NetworkUtils.isOnline(activity.getApplicationContext());
        if (offline) {
            Logger.logDebug("AdUnitsManager running is going to be suspended: Application is offline");
            this.adUnitsManager.setAdsEnabled(false);
            return;
        }

        Logger.logDebug("AdUnitsManager running will be resumed");
        this.adUnitsManager.setAdsEnabled(true);
    }

    /**
     * Any AdsEvent on the SDK bus re-runs the check; the event's contents are not read.
     */
    @Subscribe
    public void onEvent(AdsEvent event) {
        updateRunningState();
    }

    private void createAdsManager() {
        adsManager = new AdsManager(activity.getApplicationContext(), SdkEventBus.getInstance());
        adsManager.start();
    }

    public void start() {
        // The bus registration here is what makes onEvent receive events.
        SdkEventBus.getInstance().register(this);
        registerLifecycleListener();
        createAdsManager();
    }

}
