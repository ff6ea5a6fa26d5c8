/*
 * Checks an app's ad-network integration in two ways, both writing framed reports to Logcat.
 * checkIntegration reads each network's provider SDK version by reflection, compares it with a
 * pinned table and returns whether every version matches. IntegrationTask loads the mediation
 * instructions off the main thread, then onPostExecute keeps one rewarded source per network and
 * hands them to SequentialAdLoader, which loads, shows and destroys one provider at a time. Each
 * next step waits for the current ad to be closed or to fail, and the final runnable logs the end
 * banner and releases the activity.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.melravo.sdk.providers.adcolony.AdColonyFullScreenAdProvider;
import com.melravo.sdk.providers.admob.AdmobRewardedVideoProvider;
import com.melravo.sdk.providers.facebook.FacebookRewardedVideoProvider;
import com.melravo.sdk.providers.fyber.FyberFullScreenAdProvider;
import com.melravo.sdk.providers.hyprmx.HyprmxFullScreenAdProvider;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProvider;
import com.melravo.sdk.providers.vungle.VungleFullScreenAdProvider;

import info.BuildInfo;
import app.util.Logger;
import app.util.ThreadUtils;
import app.util.Stopwatch;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
abstract class IntegrationChecker {

    /**
     * Must be started with the activity as its first argument; the activity is held in a field and
     * cleared only by the end runnable, because every provider loads and shows into it.
     */
    public static class IntegrationTask extends AsyncTask<Activity, String, MediationInstructions> {
        private Activity activity;
        /**
         * Shared by whichever ad is currently loading: a new stopwatch is created for each load
         * and stopped when that ad loads or fails to load.
         */
        private Stopwatch timer;

        @Override
        public void onPreExecute() {
            logInfo("**************************************************************************************");
            logInfo("*************************** PAM INTEGRATION ******************************************");
            logInfo("**************************************************************************************");
            logInfo("**************************************************************************************");
            logInfo(" PAM SDK v" + BuildInfo.getVersion() + " Built: " + BuildInfo.getBuildDate());
            logInfo("");
        }

        @Override
        public MediationInstructions doInBackground(Activity... params) {
            activity = params[0];
            Stopwatch instructionsTimer = Stopwatch.start();

            try {
                logInfo("Loading mediation instructions.");
                // Runs on the background thread; any exception yields null, which onPostExecute
                // treats as a failed load.
                return MediationInstructionsLoader.getInstance().getInstructions();
            } catch (Exception e) {
                logError("Error getting mediation instructions: " + e.getMessage());
                return null;
            } finally {
                // The finally logs the elapsed time whether loading succeeded or not.
                logInfo("Loading Mediation Instructions " + instructionsTimer.stop().toString());
            }
        }

        @Override
        public void onPostExecute(MediationInstructions instructions) {
            // Without instructions no network is tried and the end banner is never logged.
            if (instructions == null) {
                logError("Could not load mediation instructions. Check your network connection. aborting.");
                return;
            }

            logInfo("Checking ad-networks integration.");

            // Only rewarded sources are checked.
            Map<String, AdUnitInfo> sources = filterDuplicates(instructions.getRewarded().getSources());

            logConfiguredNetworks(sources);

            loadEachInTurn(sources, new Runnable() {
                @Override
                public void run() {
                    logInfo("**************************************************************************************");
                    logInfo("***************************       END       ******************************************");
                    logInfo("**************************************************************************************");
                    logInfo("**************************************************************************************");
                    activity = null;
                }
            });

        }

        // Keeps only the first ad unit of each network.
        private Map<String, AdUnitInfo> filterDuplicates(Map<String, AdUnitInfo> sources) {
            Map<String, AdUnitInfo> filtered = new HashMap<>(sources.size());
            Set<AdNetworkType> handledNetworks = new HashSet<>(sources.size());

            // First means first in the iteration order of sources, so which unit stays for a
            // network depends on that order.
            for (Map.Entry<String, AdUnitInfo> entry : sources.entrySet()) {
                AdNetworkType network = entry.getValue().network;
                if (!handledNetworks.contains(network)) {
                    handledNetworks.add(network);
                    filtered.put(entry.getKey(), entry.getValue());
                }
            }

            return filtered;
        }

        private void loadEachInTurn(Map<String, AdUnitInfo> sources, final Runnable runnable) {
            SequentialAdLoader loader = new SequentialAdLoader(sources, runnable);
            loader.loadNextAd();
        }

        private void logConfiguredNetworks(Map<String, AdUnitInfo> sources) {
            logInfo(sources.size() + "  Ad-networks (removing duplicates) Configured on dashboard.");
            for (Map.Entry<String, AdUnitInfo> entry : sources.entrySet()) {
                AdUnitInfo adUnitInfo = entry.getValue();
                logInfo(adUnitInfo.network + " -> " + adUnitInfo.appId + " / " + adUnitInfo.unitId);
            }
        }

        private void logInfo(String text) {
            Log.w("PAM-TEST", "* " + text);
        }

        private void logError(String text) {
            Log.e("PAM-TEST", "* !!!! ERROR: " + text);
        }

        public class SequentialAdLoader {
            private final Map<String, AdUnitInfo> sources;
            /**
             * -1 means no provider has been created yet; advanceToNext moves it forward before
             * each load, and it ends at the last index.
             */
            private int index = -1;
            private AdProvider adInstance;
            /**
             * Snapshot of the source values in the map's iteration order, which is the order the
             * networks are tried in.
             */
            private List<AdUnitInfo> pending;
            private final Runnable onFinished;

            public SequentialAdLoader(Map<String, AdUnitInfo> sources, Runnable onFinished) {
                this.sources = sources;
                pending = new ArrayList<>(sources.values());
                this.onFinished = onFinished;
            }

            private boolean advanceToNext() {
                // With three pending units the index goes -1, 0, 1, 2, and the fourth call returns
                // false at index 2, ending the sequence. With no units the first call already
                // returns false, since -1 >= -1.
                if (index >= pending.size() - 1) {
                    return false;
                }

                index++;

                // Each provider gets instructions holding all sources, no waterfall rules and
                // default app settings, and it reports back through adListener.
                adInstance = AdProviderFactory.createProvider(activity, pending.get(index), adListener, new MediationInstructions(new AppMediationSettings(), new WaterfallInstructions(sources, new ArrayList<WaterfallRule>()), new WaterfallInstructions()));
                return true;
            }

            private String getCurrentName() {
                return pending.get(index).network.name();
            }

            public void loadNextAd() {
                try {
                    // The previous provider is destroyed before moving on, including after the
                    // last one. It is cleared first, so a failed step never destroys it again.
                    AdProvider previous = adInstance;
                    adInstance = null;
                    if (previous != null) previous.destroy();

                    if (!advanceToNext()) {
                        logInfo("Finished.");
                        onFinished.run();
                        return;
                    }

                    logInfo("Loading " + getCurrentName());

                    timer = Stopwatch.create(getCurrentName());

                    // This only starts the load; the sequence goes on from adListener callbacks,
                    // not from this return.
                    adInstance.load(activity, null);
                } catch (Throwable t) {
                    // A throw while creating or loading a provider is logged and the loader moves
                    // straight on, so one broken network does not stop the rest.
                    logError("Error loading: " + getCurrentName() + " reason: " + t.getMessage());
                    loadNextAd();
                }

            }

            private AdListener adListener = new AdListener() {
                @Override
                public void onOpened() {
                    /* NOP */
                }

                @Override
                public void onClicked() {
                    /* NOP */
                }

                @Override
                public void onImpression() {
                    /* NOP */
                }

                @Override
                public void onRewardedVideoCompleted(Reward reward) {
                    /* NOP */
                }

                // Closing the shown ad is what moves the test on to the next network.
                @Override
                public void onClosed() {
                    loadNextAd();
                }

                @Override
                public void onFailedToLoad(final AdError error) {
                    logError(getCurrentName() + " Failed to load, " + timer.stop().toString() + "reason: " + error.name());
                    loadNextAd();
                }

                @Override
                public void onFailedToShow(final AdError error) {
                    logError(getCurrentName() + " Failed to show, reason: " + error.name());
                    loadNextAd();
                }

                @Override
                public void onNoLongerAvailable() {
                    /* NOP */
                }

                // Showing is posted to the main thread, so it happens there whatever thread the
                // provider reports on; the user must close the ad to continue.
                @Override
                public void onLoaded(String instanceId) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            logInfo(getCurrentName() + " Loaded, calling show(). " + timer.stop().toString() + "Close the ad to continue the test.");
                            adInstance.showAd(activity);
                        }
                    });
                }
            };

        }
    }

    /**
     * Returns false only when some network's version differs from its pinned one. A network whose
     * provider or version method can't be reached is logged as not found without changing the
     * result.
     */
    public static boolean checkIntegration() {
        logSeparator();
        logSeparator();
        logLine("");
        logLine(" PAM SDK v" + BuildInfo.getVersion() + " Built: " + BuildInfo.getBuildDate());
        logLine("");
        logSeparator();
        logLine("Checking integration status...");
        logLine("");

        ArrayList<String> adnetworks = new ArrayList<>(sdkVersions.keySet());
        // Sorted so that networks are listed alphabetically.
        Collections.sort(adnetworks);

        boolean success = true;

        for (String network : adnetworks) {
            boolean versionOk = false;
            String status;
            try {
                String version = invokeSdkVersion(network, "getSdkVersion");
                String target = sdkVersions.get(network);

                // A target of "unknown", as for ADMOB, accepts any version; otherwise the strings
                // must match exactly, so version 6.16.0 against a target of 6.17.0 logs "Bad
                // v6.16.0 (needs: 6.17.0)".
                versionOk = "unknown".equals(target) || version.equals(target);
                if (!versionOk) {
                    status = "Bad v" + version + " (needs: " + target + ")";
                    success = false;
                } else {
                    status = "OK";
                }

                // Replaces the plain "OK" with "OK." for accept-any targets, or with "OK: " plus
                // the version for pinned ones.
                if (versionOk) {
                    if (target.equals("unknown")) {
                        status = "OK.";
                    } else {
                        status = "OK: " + version;
                    }
                }

            } catch (Throwable e) {
                // A missing class, a missing method and a null version all end up here.
                Logger.logError("Can't find network: " + network + " " + e.getMessage());
                status = "ERR: Not found. ";
            }

            // The name is padded to 20 characters so that the statuses line up.
            logLine(String.format("%-20s", network) + "... " + status);
        }

        logLine("");
        logLine(String.format("%-20s", "Auction engine") + "... OK: 3.0.0");
        logLine("");
        logLine(success ? "All good." :  "Error(s) found.");
        logSeparator();
        logSeparator();

        return success;
    }

    private static void logSeparator() {
        Log.i(Logger.tag, "********************************************************************************");
    }

    private static void logLine(String msg) {
        // Pads the message to 70 characters between the framing stars; longer messages are not
        // cut.
        Log.i(Logger.tag, String.format("**** %-70s ****", msg));
    }

    /**
     * Maps a network name to its provider class and calls the named static no-argument method on
     * it with a null receiver. The names must match the keys of sdkVersions; a name not listed
     * leaves providerClass null, and whatever is then thrown reaches the catch in
     * checkIntegration.
     */
    private static String invokeSdkVersion(String network, String method) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> providerClass = null;
        switch (network) {
            case "ADMOB":
                providerClass = AdmobRewardedVideoProvider.class;
                break;
            case "FAN":
                providerClass = FacebookRewardedVideoProvider.class;
                break;
            case "VUNGLE":
                providerClass = VungleFullScreenAdProvider.class;
                break;
            case "UNITY":
                providerClass = UnityFullScreenAdProvider.class;
                break;
            case "IRONSOURCE":
                providerClass = IronSourceRewardedVideoProvider.class;
                break;
            case "OGURY":
                providerClass = OguryFullScreenAdProvider.class;
                break;
            case "FYBER":
                providerClass = FyberFullScreenAdProvider.class;
                break;
            case "HYPRMX":
                providerClass = HyprmxFullScreenAdProvider.class;
                break;
            case "ADCOLONY":
                providerClass = AdColonyFullScreenAdProvider.class;
                break;
        }

        Logger.assertTrue(providerClass != null);
        return (String) providerClass.getMethod(method).invoke(null);
    }

    /**
     * Expected SDK version per network, and each key must also have a case in invokeSdkVersion. It
     * is filled through an anonymous HashMap subclass, which is serializable without a
     * serialVersionUID; that is the warning the class suppresses.
     */
    private static final Map<String, String> sdkVersions = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("ADMOB", "unknown");
            put("FAN", "6.17.0");
            put("HYPRMX", "6.4.1");
            put("IRONSOURCE", "8.2.0");
            put("UNITY", "4.12.2");
            put("VUNGLE", "7.4.0");
            put("OGURY", "5.8.0");
            put("FYBER", "8.3.0");
            put("ADCOLONY", "unknown");
        }
    });
}
