/*
 * Loads and shows mediated ads. A single worker thread runs repeated passes of handleAdUnits,
 * which rebuild ad units and placements from fetched mediation instructions, move each unit
 * through its states on timeouts, start loads on a separate loader thread and report placement
 * changes to the AdsListener on the main thread. Provider callbacks, through AdUnitListener, and
 * auction results, through auctionListener, post their changes to the worker and then queue a
 * pass, so that pass sees them. A show request is stored by a worker task and served by the next
 * pass, which keeps showingAd until a close or failed-show callback clears it. start must run
 * first, because it sets the activity, listener, capping and cooldown state that passes use.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.VisibleForTesting;

import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.StringGenerator;

import util.BuildConfig;
import app.util.ExceptionReporter;
import app.util.Logger;
import app.util.ThreadUtils;
import app.util.Stopwatch;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdUnitsManager {

    /**
     * Every read and write of the maps, showingAd and pendingShowRequest is done by tasks on this
     * single thread, which run one at a time in submission order. Only placements is also read by
     * the availability queries on the app's threads, so it is a concurrent map.
     */
    private final ScheduledExecutorService workerExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> newWorkerThread(runnable));

    /**
     * Provider load calls run one at a time on this thread. The worker hands them off and goes on,
     * so a slow load does not hold up passes or callbacks.
     */
    private final ScheduledExecutorService loaderExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> newLoaderThread(runnable));

    /**
     * Holds the same infos as the keys of adUnits. The pass loops iterate this set and look each
     * info up in adUnits, so updateAdUnits adds to and removes from both together.
     */
    private final Set<AdUnitInfo> adUnitInfos = new HashSet<>();
    private final Map<AdUnitInfo, AdUnit> adUnits = new HashMap<>();
    /**
     * The last AVAILABLE or UNAVAILABLE state reported for each placement, so that
     * ON_STATE_CHANGED is sent only when the state changes.
     */
    private final Map<Placement, AdState> adStates = new HashMap<>();
    /**
     * The last load outcome reported for each placement (LOADED or NO_FILL), so that each outcome
     * is notified once. The entry is removed when the placement becomes unavailable, so the next
     * load is reported again.
     */
    private final Map<Placement, State> loadedStates = new HashMap<>();
    /**
     * Placements keyed by name. This is the only map that availability queries read from the app's
     * threads.
     */
    private final Map<String, Placement> placements = new ConcurrentHashMap<>();
    private Activity activity;
    private AdsListener adsListener;

    /**
     * The instructions that the current units and placements were built from. Each pass compares
     * freshly fetched instructions with this value using equals, and updateAdUnits assigns it only
     * at its end.
     */
    private MediationInstructions mediationInstructions;


    /**
     * For each ad type, the networks that appear in a resolved waterfall with more than one ad
     * unit type. updateAdUnits rebuilds it, and it sets the waterfallBidder flag on load requests
     * and on auction bidders.
     */
    Map<AdType, List<AdNetworkType>> waterfallBidders = new HashMap<>();

    /**
     * The ad being shown. While it is non-null, instruction updates wait and new show requests
     * fail, unless it is older than 30 seconds.
     */
    private ShowingAd showingAd;
    /**
     * Replaced on each updateAdUnits call, either with one built from that call's auction
     * instructions or with an empty manager when there are none.
     */
    private AuctionManager auctionManager;

    private boolean destroyed;
    /**
     * A shared instance whose config is updated from the mediation settings on every instruction
     * update.
     */
    private AuctionCoolDownManager coolDownManager;
    /**
     * Per-unit show counts. The load loop skips a unit whose cap is reached, and onImpression
     * records each show.
     */
    private ShowTimesTracker capping;
    /**
     * At most one request waits here. The pass that handles it clears it in a finally block and
     * returns without doing the load steps.
     */
    private ShowRequest pendingShowRequest;
    /**
     * Volatile because it is written from the app's thread and read by the pass on the worker.
     */
    private volatile boolean adsEnabled = true;
    /**
     * Set by onTargetingChanged and cleared by the first pass that can update, which is one with
     * no showingAd.
     */
    private volatile boolean targetingChanged;

    /**
     * Runs on the caller's thread. A loaded quickfill placement of the type answers true for any
     * name, and an unknown name falls back through findPlacement to the type's default placement.
     */
    public boolean canShowAd(String placementName, AdType adType) {
        if (isQuickfillLoaded(adType))
            return true;
        final Placement placement = findPlacement(placementName, adType);
        if (placement == null)
            return false;
        return isPlacementLoaded(placement);
    }

    /**
     * capping and coolDownManager are set before the first pass, which uses them. The last call
     * queues an immediate pass in addition to the periodic one.
     */
    public void start(Activity activity, AdsListener adsListener) {
        Logger.logEnterIfDebug();
        this.activity = activity;
        this.adsListener = adsListener;
        capping = ShowTimesTracker.getInstance(activity);
        coolDownManager = AuctionCoolDownManager.getInstance();
        // The periodic pass is scheduled from a separate thread, so it may start after the calls
        // below have returned.
        startHandleThread();
        startSdkSetup();
        // The callbacks are registered on the application, so every activity resume queues a pass.
        registerLifecycleCallbacks(activity);

        scheduleHandle();
    }

    /**
     * Only onActivityResumed does anything: it queues a pass through requestHandle.
     */
    private void registerLifecycleCallbacks(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                requestHandle(AdUnitsManager.this);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    private boolean isPlacementLoaded(Placement placement) {
        return placement.isLoaded();
    }

    /**
     * Passes this manager and the activity field to AdUnitsManagerLifecycle. start calls it after
     * setting activity.
     */
    public void startSdkSetup() {
        new AdUnitsManagerLifecycle(this, activity).start();
    }

    /**
     * Returns null while no placements exist. An unknown name falls back to the default placement
     * of its type, where every type except REWARDED_VIDEO uses the interstitial default. If that
     * default is also missing, an assertion is reported and null is returned.
     */
    private Placement findPlacement(String placementName, AdType adType) {
        if (placements.size() == 0) {
            return null;
        }
        Placement placement = placements.get(placementName);
        if (placement == null) {
            Logger.logWarningMessage("Using placement that is not defined in the UI, using Default");
            final String defPlacementName = adType == AdType.REWARDED_VIDEO ? Pam.DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME : Pam.DEFAULT_INTERSTITIAL_PLACEMENT_NAME;
            placement = placements.get(defPlacementName);

            if (placement == null) {
                Logger.reportAssertion("Could not find default placement for type: " + adType);
            }
        }
        return placement;

    }

    /**
     * True when the type's quickfill placement, or any placement of that type, has a LOADED unit.
     * It scans every placement on the caller's thread.
     */
    public boolean hasAvailableAd(AdType adType) {
        if (isQuickfillLoaded(adType)) {
            return true;
        }
        for (Placement placement : placements.values()) {
            if (placement.getAdType() == adType && isPlacementLoaded(placement)) {
                return true;
            }
        }
        return false;
    }

    public boolean isQuickfillLoaded(AdType adType) {
        Placement quickfillPlacement = getQuickfillPlacement(adType);
        if (quickfillPlacement != null) {
            return quickfillPlacement.isLoaded();
        }
        return false;
    }

    /**
     * Suspends (false) or resumes (true) the loading of ad units; resuming requests a pass.
     */
    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
        if (enabled) {
            scheduleHandle();
        }
    }

    /**
     * Resolves the waterfalls again at the next pass, as a targeting parameter changed.
     */
    public void onTargetingChanged() {
        targetingChanged = true;
        scheduleHandle();
    }

    /**
     * Quickfill placements are ordinary placements found by fixed names. They stand in for any
     * placement of the same type in canShowAd, hasAvailableAd and the show path. Every type except
     * REWARDED_VIDEO maps to the interstitial name.
     */
    private Placement getQuickfillPlacement(AdType adType) {
        String placementName = adType == AdType.REWARDED_VIDEO ? "Quickfill Rewarded" : "Quickfill Interstitial";
        return placements.get(placementName);
    }

    /**
     * A pass always runs on the worker thread. In order, it updates units from the instructions,
     * serves a pending show and returns, or else: retries NO_FILL units, times out hung loads,
     * frees timed-out and expired units, starts loads up to each placement's limit, reports
     * placement changes and settles auction outcomes. Each step reads the states that the earlier
     * steps wrote in the same pass.
     */
    public void handleAdUnits() {
        Stopwatch stopwatch = Stopwatch.start();
        Logger.logEnterIfDebug();

        final MediationInstructions mediationInstructions = fetchMediationInstructions();
        // Every timeout and unit comes from the instructions, so without them the pass does
        // nothing. It retries in 30 seconds, on top of the periodic schedule.
        if (mediationInstructions == null) {
            final int retrySeconds = 30;
            Logger.logWarningMessage("Could not get MI. retrying in " + retrySeconds);
            scheduleHandleAfter(retrySeconds);
            return;
        }
        // Units are rebuilt only while nothing is showing, so a provider in use is never
        // destroyed. A change held back here is applied by the first pass after showingAd clears,
        // because this.mediationInstructions still holds the old value until then.
        if ((targetingChanged || !mediationInstructions.equals(this.mediationInstructions)) && showingAd == null) {
            targetingChanged = false;
            Logger.logDebug("Updating mediation instructions");
            updateAdUnits(mediationInstructions);
        }

        // A pending show is handled alone in its pass. The load and notify steps wait for a later
        // pass, which the show callbacks queue.
        if (pendingShowRequest != null) {
            try {
                final Placement placement = findPlacement(pendingShowRequest.placementName, pendingShowRequest.adType);
                if (placement != null) {
                    // A showingAd created more than 30 seconds ago is dropped with a report, so
                    // that a show whose close never arrived does not block later shows.
                    if (showingAd != null && showingAd.isExpired()) {
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, "current showingAd flag is expired! SDK going to reset it in order to allow new ad requests to be accomplished.");
                        showingAd = null;
                    }

                    if (showingAd != null) {
                        notifyFailedToShow(placement, "show called while placement is showing", AdError.INVALID_REQUEST);
                    } else {

                        boolean quickfill = false;
                        // The placement's own first LOADED unit, in waterfall order, is preferred.
                        // Only when there is none is the quickfill placement tried. quickfill is
                        // set whenever that fallback is tried, but it matters only if a unit is
                        // found.
                        AdUnit adUnit = placement.findLoadedUnit();
                        if (adUnit == null) {
                            Placement quickfillPlacement = getQuickfillPlacement(pendingShowRequest.adType);
                            if (quickfillPlacement != null) {
                                adUnit = quickfillPlacement.findLoadedUnit();
                                quickfill = true;
                            }
                        }
                        if (adUnit != null) {
                            // showingAd keeps the requesting placement even when the unit comes
                            // from quickfill, so showing callbacks and events are reported under
                            // the requested placement name and transaction id.
                            showingAd = new ShowingAd(placement, adUnit, adUnit.getAdProvider().getName(), quickfill, false);
                            // The unit becomes SHOWING before the provider is called, so
                            // countActiveUnits counts it and the load loop never starts it again.
                            adUnit.changeState(State.SHOWING, null);
                            sendEvent("SC", placement);
                            final AdUnit adUnitFinal = adUnit;
                            // showAd runs on the main thread. The worker does not wait for it, and
                            // the outcome arrives through AdUnitListener.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    adUnitFinal.getAdProvider().showAd(activity);
                                }
                            });

                            if (isAuctionAllowed(adUnit.getInfo())) {
                                auctionManager.onAdShown(adUnit.getInfo().adType);
                            }
                        } else {
                            notifyFailedToShow(placement, "show called but placement is not loaded", AdError.INVALID_REQUEST);
                        }
                    }
                }
            } finally {
                // The request is cleared even if the show path throws, so a failing request is not
                // retried on every pass.
                pendingShowRequest = null;
            }

            return;
        }

        // NO_FILL units return to NOT_LOADED after a wait: PRICE units after
        // getRetryTimeoutSeconds, which fetches the instructions for each such unit checked, and
        // AUCTION units after 5 seconds. This loop leaves units of any other type as they are.
        for (AdUnitInfo k : adUnitInfos) {
            AdUnit v = adUnits.get(k);
            if (v.getState() == State.NO_FILL) {
                if (v.getInfo().adUnitType == AdUnitType.PRICE && v.getSecondsInState() >= getRetryTimeoutSeconds()) {
                    v.changeState(State.NOT_LOADED, "reload timeout expired");
                }
                if (v.getInfo().adUnitType == AdUnitType.AUCTION && v.getSecondsInState() >= 5) {
                    v.changeState(State.NOT_LOADED, "reload timeout expired");
                }
            }
        }


        final AppMediationSettings mediationSettings = currentMediationSettings();

        // currentMediationSettings never returns null; it falls back to default settings, so these
        // reads always have a value.
        final int retryHangedLoadAfterSeconds = mediationSettings.getRetryHangedLoadAfterSeconds();
        for (AdUnitInfo k : adUnitInfos) {
            AdUnit au = adUnits.get(k);
            // The load timeout is set per network. A LOADING unit past it becomes LOAD_TIMED_OUT,
            // and a pass is queued for the moment it may be freed below.
            final int loadAdTimeoutSeconds = currentMediationSettings().getLoadAdTimeoutSecondsByNetwork(au.getInfo().network);
            if (au.getState() == State.LOADING && au.getSecondsInState() >= loadAdTimeoutSeconds) {
                au.changeState(State.LOAD_TIMED_OUT, "load timeout expired");
                scheduleHandleAfter(retryHangedLoadAfterSeconds);
            }
        }

        // For example, with a 20-second setting, a unit that timed out at t=0 returns to
        // NOT_LOADED on the first pass at or after t=20, and the pass queued above makes sure such
        // a pass runs.
        for (AdUnitInfo k : adUnitInfos) {
            AdUnit au = adUnits.get(k);
            if (au.getState() == State.LOAD_TIMED_OUT && au.getSecondsInState() >= retryHangedLoadAfterSeconds) {
                au.changeState(State.NOT_LOADED, "timed_out for too long");
            }
        }
        for (AdUnitInfo k : adUnitInfos) {
            AdUnit au = adUnits.get(k);
            // A value of -1 means the network's ads never expire. Milliseconds are truncated to
            // whole seconds, so 90500 becomes 90, and a value under 1000 gives 0, which the next
            // check skips.
            long expirationTimeMs = currentMediationSettings().getAdExpirationTimeByNetwork(au.getInfo().network);
            if (expirationTimeMs == -1) {
                continue;
            }
            int expirationTimeSeconds = (int) (expirationTimeMs / 1000);

            // An expired LOADED unit is freed for reloading, and when auctions are allowed for it,
            // its type's auction is reset as well.
            if (expirationTimeSeconds > 0 && au.getState() == State.LOADED && au.getSecondsInState() >= expirationTimeSeconds) {
                au.changeState(State.NOT_LOADED, "ad expired");
                if (isAuctionAllowed(k)) {
                    auctionManager.resetAuction(au.getInfo().adType);
                }
            }
        }


        for (Placement placement : placements.values()) {
            // Loads start only when ads are enabled, the placement preloads and not every unit is
            // NO_FILL or LOAD_TIMED_OUT. isNoFill is also true for an empty waterfall.
            if (adsEnabled && placement.preload && !placement.isNoFill()) {

                // ONE allows 1 active unit (LOADING, LOADED or SHOWING), and every other policy
                // allows 2.
                int loadLimit = placement.getLoadPolicy() == LoadPolicy.ONE ? 1 : 2;


                // Units are walked in waterfall order. The first unit met at the limit ends the
                // walk. So does a UNITY unit while another UNITY unit is loading or loaded. For
                // example, with [UNITY A LOADING, UNITY B, X] under a limit of 2, the walk stops
                // at B and X is not started.
                for (AdUnit adUnit : placement.waterfall) {
                    if (adUnit.getState() == State.NO_FILL) {
                        continue;
                    }

                    if (placement.countActiveUnits() < loadLimit && !(adUnit.getInfo().network == AdNetworkType.UNITY && placement.hasUnityLoaded())) {
                        // Only NOT_LOADED or CLOSED units start a load. LOADING, LOADED, SHOWING
                        // and LOAD_TIMED_OUT units are passed over without ending the walk.
                        if (adUnit.getState() == State.NOT_LOADED || adUnit.getState() == State.CLOSED) {
                            if (adUnit.getInfo().adUnitType == AdUnitType.AUCTION) {
                                // An auction unit waits until the auction has a result for its
                                // info.
                                if (!hasAuctionResult(adUnit.getInfo())) {
                                    continue;
                                }
                            }

                            // The first load of a cycle gets a new transaction id and an event.
                            // loadedNotified stays set until the outcome is notified below, so
                            // later loads in the same cycle share that id.
                            if (!placement.loadedNotified) {
                                placement.regenerateTransactionId();
                                sendEvent("LC", placement);
                                placement.loadedNotified = true;
                            }


                            // LOADING is set before the load is queued, so countActiveUnits counts
                            // the unit for the rest of this walk. A pass is queued for when its
                            // timeout ends.
                            adUnit.changeState(State.LOADING, " was: " + adUnit.getState());
                            scheduleHandleAfter(currentMediationSettings().getLoadAdTimeoutSecondsByNetwork(adUnit.getInfo().network));

                            // Both values are read on the worker thread and handed to the loader
                            // task, which runs later on loaderExecutor.
                            boolean auctionAllowed = isAuctionAllowed(adUnit.getInfo());
                            String bidPayload = auctionManager.getBidPayload(adUnit.getInfo().adType);


                            // A unit over its cap stays LOADING without a load call. The timeout
                            // step later makes it LOAD_TIMED_OUT, and then NOT_LOADED after the
                            // retry wait.
                            if (!capping.canShow(adUnit)) {
                                final EventsSender.Event event = new EventsSender.Event("OF", "re", AdError.OVER_CAP);
                                EventsSenderHolder.getEventsSender().send(event);
                                Logger.logDebug("Displayng is forbidden for adunit due to the capping limitation: " + adUnit.getInfo().toString());


                            } else {
                                loaderExecutor.execute(() -> {
                                    loadAdUnit(adUnit, auctionAllowed, bidPayload);
                                });

                            }

                        }
                    } else {
                        break;
                    }
                }
            }
        }

        // A load outcome is notified once per change: ON_LOADED when any unit is LOADED, and
        // ON_FAILED_TO_LOAD when all are NO_FILL or timed out. Each clears loadedNotified, so the
        // next load starts a new transaction.
        for (Placement placement : placements.values()) {
            if (placement.isLoaded()) {
                if (loadedStates.get(placement) != State.LOADED) {
                    notifyPlacementEvent(NotificationType.ON_LOADED, placement, null);
                    loadedStates.put(placement, State.LOADED);
                    placement.loadedNotified = false;
                }
            } else if (placement.isNoFill()) {
                if (loadedStates.get(placement) != State.NO_FILL) {
                    notifyPlacementEvent(NotificationType.ON_FAILED_TO_LOAD, placement, AdError.NO_FILL);
                    loadedStates.put(placement, State.NO_FILL);
                    placement.loadedNotified = false;
                }
            }
            // A placement is AVAILABLE when it or its type's quickfill placement is loaded.
            // ON_LOADED is sent first if it was not sent already, so a placement available only
            // through quickfill still gets it.
            if (isQuickfillLoaded(placement.getAdType()) || placement.isLoaded()) {
                if (adStates.get(placement) != AdState.AVAILABLE) {
                    if (loadedStates.get(placement) != State.LOADED) {
                        notifyPlacementEvent(NotificationType.ON_LOADED, placement, null);
                        loadedStates.put(placement, State.LOADED);
                        placement.loadedNotified = false;
                    }

                    adStates.put(placement, AdState.AVAILABLE);
                    notifyPlacementEvent(NotificationType.ON_STATE_CHANGED, placement, AdState.AVAILABLE);
                    continue;
                }
            }

            // UNAVAILABLE is reported only after AVAILABLE. Removing the loadedStates entry makes
            // the next load report ON_LOADED again.
            if (!isQuickfillLoaded(placement.getAdType()) && !placement.isLoaded() && adStates.get(placement) == AdState.AVAILABLE) {
                adStates.put(placement, AdState.UNAVAILABLE);
                notifyPlacementEvent(NotificationType.ON_STATE_CHANGED, placement, AdState.UNAVAILABLE);
                loadedStates.remove(placement);
            }

        }


        // For each type with a received auction result, the auction unit is compared with the
        // loaded units of the type's placements that contain it, are loaded and were reported
        // LOADED. Once one of them settles an outcome, foundLoaded ends the search at the next
        // such placement.
        for (AdType adType : AdType.values()) {
            if (auctionManager.getState(adType) == Auction.State.RECEIVED_RESULT) {

                boolean foundLoaded = false;
                AdUnit auctionUnit = findAuctionUnit(adType);
                if (auctionUnit != null) {
                    for (Placement placement : placements.values()) {
                        if (placement.getAdType() == adType) {
                            if (placement.containsUnit(auctionUnit) && placement.isLoaded() && loadedStates.get(placement) == State.LOADED) {

                                if (foundLoaded) {
                                    break;
                                }

                                AdUnit winner = placement.findLoadedUnit();
                                AdUnit secondPlace = placement.findSecondLoaded();

                                if (winner == null) {
                                    continue;
                                }

                                // A loaded auction unit is reported as a win at its own rpm.
                                if (auctionUnit.getState() == State.LOADED) {
                                    auctionManager.notifyOutcome(adType, true, auctionUnit.getInfo().getRpm());
                                    foundLoaded = true;
                                    continue;
                                }
                                // Under ONE, an auction unit priced below the first loaded unit
                                // loses at that unit's rpm, and a new auction is queued in 60
                                // seconds. For example, 1.5 against 2.0 reports a loss at 2.0.
                                // Under TWO, the comparison is with the second loaded unit. An
                                // equal or higher rpm reports nothing, and the next placement is
                                // tried.
                                if (placement.getLoadPolicy() == LoadPolicy.ONE && auctionUnit.getInfo().getRpm() < winner.getInfo().getRpm()) {
                                    auctionManager.notifyOutcome(adType, false, winner.getInfo().getRpm());
                                    workerExecutor.schedule(() -> reloadAuctionPrimary(adType), 60, TimeUnit.SECONDS);
                                    foundLoaded = true;
                                }
                                if (placement.getLoadPolicy() == LoadPolicy.TWO && secondPlace != null && auctionUnit.getInfo().getRpm() < secondPlace.getInfo().getRpm()) {
                                    auctionManager.notifyOutcome(adType, false, secondPlace.getInfo().getRpm());
                                    workerExecutor.schedule(() -> reloadAuctionSecondary(adType), 60, TimeUnit.SECONDS);
                                    foundLoaded = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        Logger.logExit(toString() + " " + stopwatch.stop().toString());

    }

    /**
     * Queued 60 seconds after the auction unit loses against the second loaded unit under
     * LoadPolicy.TWO.
     */
    private void reloadAuctionSecondary(AdType adType) {
        auctionManager.reloadAuction(adType);
    }

    /**
     * Queued 60 seconds after the auction unit loses against the first loaded unit under
     * LoadPolicy.ONE.
     */
    private void reloadAuctionPrimary(AdType adType) {
        auctionManager.reloadAuction(adType);


    }


    /**
     * Never returns null. When the instructions or their settings are missing, it reports the
     * problem and returns default settings.
     */
    private AppMediationSettings currentMediationSettings() {
        if (mediationInstructions == null) {
            Logger.reportShouldNeverHappen();
            return new AppMediationSettings();
        }
        AppMediationSettings mediationSettings = mediationInstructions.getMediationSettings();
        if (mediationSettings == null) {
            Logger.reportAssertion("empty mediation settings");
            mediationSettings = new AppMediationSettings();
        }
        return mediationSettings;
    }


    /**
     * Runs on the loader thread. When auctions are allowed, the placement is marked not ready and
     * the bid payload goes with the request; otherwise the payload is null. Any Throwable is
     * reported, and the unit stays LOADING until the timeout step moves it on.
     */
    private void loadAdUnit(AdUnit adUnit, boolean auctionAllowed, String bidPayload) {
        try {
            Stopwatch stopwatch = Stopwatch.create("Start loading ad on dedicated thread. Network: " + adUnit.getAdProvider().getName());
            if (auctionAllowed) {
                auctionManager.setPlacementReady(adUnit.getInfo().adType, false);
                adUnit.getAdProvider().load(activity, buildLoadRequest(adUnit.getInfo(), bidPayload));
            } else {
                adUnit.getAdProvider().load(activity, buildLoadRequest(adUnit.getInfo(), null));

            }
            Logger.logDebug(stopwatch.stop().toString());
        } catch (Throwable e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "Exception on adUnitsLoaderThread", e);
        }
    }

    /**
     * The load request carries the bid payload and whether the unit's network bids in its
     * waterfall.
     */
    private AdLoadCallback buildLoadRequest(AdUnitInfo info, String bidPayload) {
        final boolean waterfallBidder = isWaterfallBidder(info);
        return new AdLoadCallback(bidPayload, waterfallBidder);
    }

    /**
     * Returns the manager, the unit infos and the placements in debug builds only, and null
     * otherwise.
     */
    public Object[] getTestingState() {
        if (BuildConfig.DEBUG) {
            return new Object[]{this, adUnitInfos, placements};
        }
        return null;
    }

    /**
     * In debug builds only. The state is cleared by a worker task, and then the worker shuts down.
     * After that, scheduleHandle swallows the rejection of any new pass.
     */
    public void destroyForTesting() {
        if (BuildConfig.DEBUG) {
            destroyed = true;
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.logEnter("Destroying old AdUnitsManager for testing");
                    adUnitInfos.clear();
                    adUnits.clear();
                    loadedStates.clear();
                    adStates.clear();
                    placements.clear();
                    pendingShowRequest = null;
                    showingAd = null;
                    mediationInstructions = null;
                    workerExecutor.shutdownNow();
                }
            });
        }
    }

    /**
     * Receives one ad unit's provider callbacks. Each callback, on whatever thread the provider
     * uses, posts its work to the worker and then queues a pass. Because the worker is
     * single-threaded and runs tasks in order, that pass sees the change. The unit is looked up by
     * info each time.
     */
    public class AdUnitListener implements AdListener {

        private final AdUnitInfo info;

        public AdUnitListener(AdUnitInfo info) {
            this.info = info;
        }

        @Override
        public void onClicked() {
            workerExecutor.execute(() -> {
                AdUnit adUnit = adUnits.get(info);
                if (adUnit == null) {
                    Logger.reportAssertion("Couldn't resolve adUnit in onClicked method. " + info);
                }
                Logger.assertTrue(adUnit.getState() == State.SHOWING);
                notifyShowingEvent(NotificationType.ON_CLICKED, null, null);
            });
            requestHandle(AdUnitsManager.this);
        }

        @Override
        public void onClosed() {
            // The reward flag comes from showingAd, or true when none is set. CLOSED lets the load
            // loop reload the unit, and clearing showingAd lets later shows and held-back
            // instruction updates proceed.
            workerExecutor.execute(() -> {
                AdUnit adUnit = adUnits.get(info);
                if (adUnit == null) {
                    Logger.reportAssertion("Couldn't resolve adUnit in onClosed method. " + info);
                }
                Logger.assertTrue(adUnit.getState() == State.SHOWING);
                Logger.assertTrue(showingAd != null);
                AdUnitsManager.this.notifyShowingEvent(NotificationType.ON_CLOSED,
                        showingAd != null ? showingAd.rewardGranted : true, null);
                adUnit.changeState(State.CLOSED, "provider callback");

                showingAd = null;
            });
            requestHandle(AdUnitsManager.this);


        }

        @Override
        public void onFailedToLoad(AdError adError) {
            // The unit becomes NO_FILL whether it was LOADING or already timed out. A pass is
            // queued after the minimum no-fill wait, which is when the NO_FILL step may free a
            // PRICE unit.
            workerExecutor.execute(() -> {
                AdUnit adUnit = adUnits.get(info);
                if (adUnit == null) {
                    Logger.reportAssertion("Couldn't resolve adUnit in onFailedToLoad method. " + info);
                }
                if (adUnit.getState() == State.LOAD_TIMED_OUT) {
                    Logger.logDebug("Failed to load after timeout: " + adUnit);
                }
                adUnit.changeState(State.NO_FILL, "provider callback");
                if (adUnit.getInfo().adUnitType == AdUnitType.AUCTION) {
                    auctionManager.markNoFill(adUnit.getInfo());
                }
                AdUnitsManager.this.scheduleHandleAfter(currentMediationSettings().getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds());
            });
            requestHandle(AdUnitsManager.this);
        }

        @Override
        public void onOpened() {
            // Listeners are notified before the unit is marked SHOWING; both happen in the same
            // worker task.
            workerExecutor.execute(() -> {
                AdUnit adUnit = adUnits.get(info);
                if (adUnit == null) {
                    Logger.reportAssertion("Couldn't resolve adUnit in onOpened method. " + info);
                }
                AdUnitsManager.this.notifyShowingEvent(NotificationType.ON_OPENED, null, null);
                adUnit.changeState(State.SHOWING, "provider onOpened callback");
            });
            requestHandle(AdUnitsManager.this);
        }

        @Override
        public void onNoLongerAvailable() {
            // NOT_LOADED makes the unit loadable again. If it was the placement's only loaded
            // unit, the queued pass reports UNAVAILABLE.
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AdUnit adUnit = adUnits.get(info);
                    if (adUnit == null) {
                        Logger.reportAssertion("Couldn't resolve adUnit in onNoLongerAvailable method. " + info);
                    }
                    adUnit.changeState(State.NOT_LOADED, "provider callback");
                }
            });
            requestHandle(AdUnitsManager.this);
        }

        @Override
        public void onFailedToShow(AdError error) {
            // The failure is reported with an empty reason. As on close, the unit becomes CLOSED
            // and showingAd is cleared, so the next show request can proceed.
            workerExecutor.execute(() -> {
                AdUnit adUnit = adUnits.get(info);
                if (adUnit == null) {
                    Logger.reportAssertion("Couldn't resolve adUnit in onFailedToShow method. " + info);
                }
                Logger.assertTrue(adUnit.getState() == State.SHOWING);
                AdUnitsManager.this.notifyShowingEvent(NotificationType.ON_FAILED_TO_SHOW, error, "");
                adUnit.changeState(State.CLOSED, "provider callback");
                showingAd = null;
            });
            requestHandle(AdUnitsManager.this);
        }

        @Override
        public void onImpression() {
            // The show is recorded for capping, so once the cap is reached the load loop stops
            // loading this unit.
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final AdUnit adUnit = adUnits.get(info);
                    if (adUnit == null) {
                        Logger.reportAssertion("Couldn't resolve adUnit in onImpression method. " + info);
                    }
                    Logger.assertTrue(adUnit.getState() == State.SHOWING);

                    capping.recordShow(adUnit);

                    Logger.logDebug("Registered on impression event for capping: " + adUnit.getInfo().toString());
                    notifyShowingEvent(NotificationType.ON_IMPRESSION, null, null);
                }
            });
            requestHandle(AdUnitsManager.this);
        }

        @Override
        public void onLoaded(String adName) {
            // A late load after a timeout still counts as LOADED. The cast applies before the
            // division, so 3600000 ms gives a pass in 3600 seconds, when the expiry step frees the
            // unit.
            workerExecutor.execute(() -> {
                AdUnit adUnit = adUnits.get(info);
                if (adUnit == null) {
                    Logger.reportAssertion("Couldn't resolve adUnit in onLoaded method. " + info);
                }
                if (adUnit.getState() == State.LOAD_TIMED_OUT) {
                    Logger.logDebug("Loaded after timeout: " + adUnit);
                }
                adUnit.changeState(State.LOADED, "provider callback");
                if (adUnit.getInfo().adUnitType == AdUnitType.AUCTION) {
                    auctionManager.markLoaded(adUnit.getInfo());
                }
                final AppMediationSettings mediationSettings = currentMediationSettings();
                final long expirationTimeMillis = mediationSettings.getAdExpirationTimeByNetwork(adUnit.getInfo().network);
                if (expirationTimeMillis != -1) {
                    int retryAfterSeconds = (int) expirationTimeMillis / 1000;
                    AdUnitsManager.this.scheduleHandleAfter(retryAfterSeconds);
                }
            });
            requestHandle(AdUnitsManager.this);
        }

        @Override
        public void onRewardedVideoCompleted(Reward reward) {
            // rewardGranted is set here so that the later ON_CLOSED reports a reward.
            workerExecutor.execute(() -> {
                AdUnit adUnit = adUnits.get(info);
                if (adUnit == null) {
                    Logger.reportAssertion("Couldn't resolve adUnit in onRewardedVideoCompleted method. " + info);
                }
                Logger.assertTrue(adUnit.getState() == State.SHOWING);
                if (showingAd != null) {
                    showingAd.rewardGranted = true;
                }
                AdUnitsManager.this.notifyShowingEvent(NotificationType.ON_REWARDED_VIDEO_COMPLETE, reward, null);
            });
            requestHandle(AdUnitsManager.this);
        }

    }

    /**
     * Wall-clock time. AdUnit.getSecondsInState uses the same clock, so a clock change shifts
     * every state timer.
     */
    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Every AUCTION unit returns to NOT_LOADED with rpm 0. When a previous auction manager exists,
     * its winner and ready flag are cleared before updateAdUnits replaces it.
     */
    private void reloadAuctionUnits() {
        for (AdUnitInfo info : adUnitInfos) {
            if (info.adUnitType == AdUnitType.AUCTION) {
                adUnits.get(info).changeState(State.NOT_LOADED, "auction MI reload");
                info.rpm = 0.0;
                if (auctionManager != null) {
                    auctionManager.setWinner(info.adType, null);
                    auctionManager.setPlacementReady(info.adType, false);
                }
            }
        }
    }

    private boolean hasAuctionResult(AdUnitInfo info) {
        return auctionManager.hasResult(info.adType, info);
    }


    /**
     * False for a type with no entry, such as a type whose placements all failed to resolve.
     */
    private boolean isWaterfallBidder(AdUnitInfo info) {
        List<AdNetworkType> list = waterfallBidders.get(info.adType);
        return list != null ? list.contains(info.network) : false;
    }


    private boolean isAuctionAllowed(AdUnitInfo info) {
        return auctionManager.isAllowed(info.adType, info);
    }

    /**
     * Unit infos of the old and new instructions are compared with equals. Removed infos have
     * their provider destroyed and are dropped, new infos get a provider and start NOT_LOADED, and
     * kept infos keep their unit and state. Waterfalls, bidders and the auction manager are
     * rebuilt next, and the instructions are stored last. If anything throws before then, the next
     * pass sees a difference and tries again.
     */
    private void updateAdUnits(MediationInstructions mediationInstructions) {
        if (mediationInstructions == null) {
            return;
        }
        Logger.logEnterIfDebug();

        // These signals are sent on every update whose instructions have no sources of that type.
        if (mediationInstructions.getRewarded().getSources().isEmpty()) {
            adsListener.onSdkSignal(SdkSignal.NO_REWARDED_SOURCES, "No rewarded sources");
        }
        if (mediationInstructions.getInterstitial().getSources().isEmpty()) {
            adsListener.onSdkSignal(SdkSignal.NO_INTERSTITIAL_SOURCES, "No interstitial sources");
        }

        List<AdUnitInfo> oldInfoList = new ArrayList<>();
        // On the first update the old list is empty, so every unit is created as new.
        if (this.mediationInstructions != null) {
            oldInfoList.addAll(this.mediationInstructions.getRewarded().getSources().values());
            oldInfoList.addAll(this.mediationInstructions.getInterstitial().getSources().values());
        }

        final List<AdUnitInfo> newInfoList = new ArrayList<>(mediationInstructions.getRewarded().getSources().values());
        newInfoList.addAll(mediationInstructions.getInterstitial().getSources().values());

        for (AdUnitInfo oldInfo : oldInfoList) {
            if (!newInfoList.contains(oldInfo)) {
                AdUnit removedAdUnit = adUnits.get(oldInfo);
                if (removedAdUnit == null) {
                    Logger.reportShouldNeverHappen();
                    continue;
                }
                AdProvider adProvider = removedAdUnit.getAdProvider();
                if (adProvider == null) {
                    Logger.reportShouldNeverHappen();
                    continue;
                }
                Logger.logDebug("Removing adUnit: " + removedAdUnit.getInfo());
                adProvider.destroy();
                adUnitInfos.remove(removedAdUnit.getInfo());
                adUnits.remove(removedAdUnit.getInfo());
            }
        }

        for (AdUnitInfo newInfo : newInfoList) {
            if (!oldInfoList.contains(newInfo)) {
                AdUnitListener listener = new AdUnitListener(newInfo);
                AdProvider adProvider = AdProviderFactory.createProvider(activity, newInfo, listener, mediationInstructions);
                AdUnit addedAdUnit = new AdUnit(newInfo, adProvider, State.NOT_LOADED, now());
                Logger.logDebug("Adding adUnit: " + addedAdUnit.getInfo());
                adUnits.put(newInfo, addedAdUnit);
                adUnitInfos.add(newInfo);
            }
        }

        WaterfallResolver resolver = new WaterfallResolver(mediationInstructions);
        // Rebuilt from scratch on every update, so networks from earlier instructions do not
        // remain.
        waterfallBidders = new HashMap<>();

        for (MIPlacement placement : mediationInstructions.getPlacements()) {
            // Only preload placements get waterfalls here. This loop neither creates nor changes
            // any other placement.
            if (!placement.isPreload)
                continue;


            WaterfallResolver.ResolvedWaterfall resolvedWaterfall;
            try {
                resolvedWaterfall = resolver.resolve(placement.placementName,
                        TargetingParams.buildParams(activity), placement.adType);
                List<AdUnitInfo> allUnits = new ArrayList<>();
                for (List<AdUnitInfo> units : resolvedWaterfall.waterfall.values())
                    allUnits.addAll(units);
                List<AdNetworkType> bidderNetworks = new ArrayList<>();

                // a network bids in the waterfall when it also appears there with another ad unit type
                for (AdUnitInfo info : allUnits) {
                    for (AdUnitInfo other : allUnits) {
                        // GAM and ADMOB count as one network here. For example, GAM PRICE and
                        // ADMOB AUCTION units mark both networks as bidders, while a network with
                        // only PRICE units is not marked.
                        if ((info.network == AdNetworkType.GAM && other.network == AdNetworkType.ADMOB) || (info.network == AdNetworkType.ADMOB && other.network == AdNetworkType.GAM)
                                || other.network.equals(info.network)) {
                            if (!other.adUnitType.equals(info.adUnitType)) {
                                bidderNetworks.add(info.network);
                                break;
                            }
                        }
                    }
                }


                // Duplicates are removed within one placement. Lists from different placements of
                // the same type are appended, so networks may repeat, but only contains is used on
                // the result.
                Set<AdNetworkType> uniqueSet = new HashSet<>(bidderNetworks);
                if (waterfallBidders.containsKey(placement.adType)) {
                    List<AdNetworkType> temp = waterfallBidders.get(placement.adType);
                    temp.addAll(new ArrayList<>(uniqueSet));
                    waterfallBidders.put(placement.adType, temp);
                } else
                    waterfallBidders.put(placement.adType, new ArrayList<>(uniqueSet));


            } catch (Throwable t) {
                // A placement that fails to resolve is skipped, and any existing placement of that
                // name keeps its old waterfall.
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "resolving waterfall", t);
                continue;
            }
            Map<WaterfallSection, List<AdUnit>> adUnitMap = new HashMap<>(3);
            // Sections are taken in enum order, which Waterfall relies on for its section
            // boundaries. Infos that have no unit are reported and left out.
            for (WaterfallSection section : WaterfallSection.values()) {
                final List<AdUnitInfo> sectionInfo = resolvedWaterfall.waterfall.get(section);
                if (sectionInfo != null) {
                    final List<AdUnit> units = new ArrayList<>(sectionInfo.size());
                    for (AdUnitInfo info : sectionInfo) {
                        final AdUnit adUnit = adUnits.get(info);
                        if (adUnit == null) {
                            Logger.reportShouldNeverHappen();
                            continue;
                        }
                        units.add(adUnit);
                    }
                    adUnitMap.put(section, units);
                }
            }
            Waterfall waterfall = new Waterfall(adUnitMap);
            // An existing placement keeps its object, so its transaction id and its entries in
            // adStates and loadedStates survive. Placement equality uses only name and type.
            final Placement existing = placements.get(placement.placementName);
            if (existing == null) {
                Logger.logDebug("Creating new placement: " + placement.placementName);
                final Placement newPlacement = new Placement(placement.placementName, placement.adType, waterfall, resolvedWaterfall.ruleId, placement.loadPolicy, placement.isPreload);
                placements.put(placement.placementName, newPlacement);
            } else {
                Logger.logDebug("Updating placement: " + placement.placementName);
                existing.waterfall = waterfall;
                existing.ruleId = resolvedWaterfall.ruleId;
                existing.preload = placement.isPreload;
                existing.loadPolicy = placement.loadPolicy;
            }

        }

        coolDownManager.updateConfig(mediationInstructions.getMediationSettings());

        // Filled only for the types that the auction instructions list.
        Map<AdType, List<AuctionClient.Bidder>> auctionSources = new HashMap<>(2);
        final AuctionInstructions auctionInstructions = mediationInstructions.getAuctionInstructions();
        if (auctionInstructions != null) {
            for (AdType adType : new AdType[]{AdType.INTERSTITIAL, AdType.REWARDED_VIDEO}) {
                List<String> sources = auctionInstructions.getAuctionSources(adType);
                if (sources != null) {
                    Map<String, AdUnitInfo> adSources = (adType == AdType.REWARDED_VIDEO ? mediationInstructions.getRewarded() : mediationInstructions.getInterstitial()).getSources();
                    List<AuctionClient.Bidder> bidders = new ArrayList<>();
                    for (String source : sources) {
                        final AdUnitInfo info = adSources.get(source);
                        if (info == null) {
                            Logger.logDebug("Auction ad unit was not found in sources. Skipping.");
                            continue;
                        }
                        // Only providers that implement AuctionBidderTokenProvider can bid. Any
                        // other is reported and left out of the bidders.
                        Logger.assertTrue(info.adUnitType == AdUnitType.AUCTION,
                                "adUnit appears in auction info, but is not marked as AUCTION type. " + info);
                        AdUnit adUnit = adUnits.get(info);
                        AdProvider adProvider = adUnit.getAdProvider();
                        if (adProvider instanceof AuctionBidderTokenProvider) {
                            final boolean waterfallBidder = isWaterfallBidder(info);

                            bidders.add(new AuctionClient.Bidder(info, (AuctionBidderTokenProvider) adProvider, waterfallBidder));
                        } else {
                            Logger.reportAssertion("adProvider for " + source + " doesn't implement AuctionBidderTokenProvider interface!");
                        }
                    }

                    auctionSources.put(adType, bidders);
                }
            }

            // The old auction units are reset before the new manager replaces the old one.
            reloadAuctionUnits();

            auctionManager = new AuctionManager(activity, auctionSources, mediationInstructions.getAuctionUrl(),
                    mediationInstructions.getAuctionInstructions().auctionClientType, mediationInstructions.getAuctionInstructions().auctionConfig,
                    mediationInstructions.getMediationSettings().getAuctionTimeoutMs(),
                    mediationInstructions.getMediationSettings().isInTestMode(),
                    coolDownManager);


            // Auction results come back through auctionListener, which posts them to the worker.
            auctionManager.setResultListener(auctionListener);

        } else {
            Logger.logDebug("No auctions found.");
            // Without auction instructions, an empty manager is used.
            auctionManager = new AuctionManager();
        }

        this.mediationInstructions = mediationInstructions;
    }


    /**
     * Returns null on any failure, and callers treat null as no instructions.
     */
    private MediationInstructions fetchMediationInstructions() {
        MediationInstructions mediationInstructions = null;
        try {
            mediationInstructions = MediationInstructionsLoader.getInstance().getInstructions();
        } catch (Throwable e) {
            Logger.logError("Failed getting MI");
        }
        return mediationInstructions;
    }

    /**
     * Only ON_STATE_CHANGED reaches adsListener, on the main thread. ON_LOADED and
     * ON_FAILED_TO_LOAD only send events. param must be an AdError for ON_FAILED_TO_LOAD and an
     * AdState for ON_STATE_CHANGED.
     */
    private void notifyPlacementEvent(NotificationType t, final Placement placement, Object param) {
        final String placementName = placement.getPlacementName();
        final AdType adType = placement.getAdType();
        Logger.logDebug("notifying: " + placementName + " " + t.name() + " " +
                (param != null ? param.toString() : ""));
        switch (t) {
            case ON_LOADED:
                sendEvent("OL", placement);
                break;
            case ON_FAILED_TO_LOAD:
                sendEvent("OF", placement,
                        "re", ((AdError) param).name());
                break;
            case ON_STATE_CHANGED:
                final AdState adState = (AdState) param;
                sendEvent("OSC", placement,
                        "re", adState.getShortId());
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onStateChanged(placementName, adType, adState, placement.getTransactionId());
                    }
                });
                break;
            default:
                Logger.reportAssertion("wrong event sent to notifyEvent: " + t.name());
        }
    }

    /**
     * The ad name is reported as "UNKNOWN", because no unit was chosen for this show.
     */
    private void notifyFailedToShow(final Placement placement, String reason, AdError error) {
        Logger.logDebug("notifying: " + placement.getPlacementName() + " " +
                placement.getAdType().name() + " " + reason);
        sendEvent("OFS", placement, "re", reason);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adsListener.onFailedToShow(placement.getPlacementName(), placement.getAdType(),
                        "UNKNOWN", placement.getTransactionId(), error);
            }
        });
    }

    /**
     * Does nothing but report an assertion when nothing is showing. Values are copied into finals
     * before being posted to the main thread, because a worker task such as onClosed may clear
     * showingAd before the runnable runs.
     */
    private void notifyShowingEvent(NotificationType t, Object param, Object param2) {

        if (showingAd == null) {
            Logger.reportAssertion("showingAd is null, but we got showing event: " + t);
            return;
        }

        final String placementName = showingAd.placement.getPlacementName();
        final String adName = showingAd.adName;
        final AdUnit adUnit = showingAd.adUnit;

        final AdType adType = showingAd.placement.getAdType();
        final String requestId = showingAd.placement.getTransactionId();
        Logger.logDebug("notifying: " + placementName + " " + t.name() + " " +
                (param != null ? param.toString() : "") + " " + (param2 != null ? param2.toString() : ""));
        switch (t) {
            case ON_OPENED:
                sendEvent("OO", showingAd.placement);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onOpened(placementName, adType, adName, requestId);
                    }
                });
                break;
            case ON_IMPRESSION:
                // The impression event carries the network's short id, and QF when the unit came
                // from quickfill.
                final String adNetworkShortId = adUnit.getInfo().network.getShortId();
                final String providerName = adUnit.getAdProvider().getName();
                sendEvent("OI", showingAd.placement,
                        "an", adNetworkShortId,
                        "re", (showingAd.fromQuickfill ? "QF" : ""));
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onImpression(placementName, adType, providerName, requestId);
                    }
                });
                break;
            case ON_CLOSED:
                final boolean rewarded = showingAd.rewardGranted;
                sendEvent("OC", showingAd.placement);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onClosed(placementName, adType, adName, requestId, rewarded);
                    }
                });
                break;
            case ON_CLICKED:
                sendEvent("OIC", showingAd.placement);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onClicked(placementName, adType, adName, requestId);
                    }
                });
                break;
            case ON_REWARDED_VIDEO_COMPLETE:
                sendEvent("ORC", showingAd.placement);
                // The reward goes to the server callback only when the instructions enable it.
                if (mediationInstructions != null) {
                    if (mediationInstructions.isRewardServerCallbackEnabled()) {
                        RewardCallbackNotifier.execute(new RewardCallbackNotifier.RewardRequest(activity, (Reward) param, adUnit.getInfo().network, placementName));
                    }
                }

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onRewardedVideoCompleted(placementName, adName, requestId);
                    }
                });
                break;
            case ON_FAILED_TO_SHOW:
                final AdError error = (AdError) param;
                sendEvent("OFS", showingAd.placement,
                        "re", (String) param2);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsListener.onFailedToShow(placementName, adType, adName, requestId, error);
                    }
                });
                break;
        }

    }


    /**
     * Every event starts with the placement's context, name, transaction id, type, rule id and
     * preload flag. The items that follow must alternate key and value.
     */
    private void sendEvent(final String name, final Placement placement, final String... items) {
        if (placement == null) {
            Logger.reportAssertion("null placement in sendEvent");
            return;
        }
        List<Object> keyValuePairs = new ArrayList<>(5);
        Collections.addAll(keyValuePairs, new Serializable[]{
                "c", EventsSender.EventContext.PLACEMENT.getShortId(),
                "pn", placement.getPlacementName(),
                "ptid", placement.getTransactionId(),
                "at", placement.getAdType().getShortId(),
                "ri", placement.getRuleId(),
                "ip", placement.preload
        });
        keyValuePairs.addAll(Arrays.asList(items));
        final EventsSender.Event event = new EventsSender.Event(name, keyValuePairs.toArray(new Object[]{}));
        EventsSenderHolder.getEventsSender().send(event);
    }

    private static Thread newWorkerThread(Runnable target) {
        return new Thread(target, "adUnitsWorker");
    }

    static private Thread newLoaderThread(Runnable target) {
        return new Thread(target, "adUnitsLoader");
    }

    /**
     * The request is stored by a task on the worker thread, so a pass that is handling an earlier
     * request cannot clear it; each request is handled by the pass that follows it.
     */
    public void requestShow(String placementName, AdType adType) {
        final ShowRequest request = new ShowRequest(placementName, adType);
        workerExecutor.execute(() -> pendingShowRequest = request);
        scheduleHandle();
    }

    @Override
    public String toString() {
        // Units are sorted by unitId, and the trailing comma is removed. For example, two units
        // give AdUnitsManager{a->LOADED,b->NO_FILL}.
        final StringBuilder unitsStringBuffer = new StringBuilder();
        final List<AdUnit> adUnitList = new LinkedList<>(adUnits.values());
        Collections.sort(adUnitList, new Comparator<AdUnit>() {
            @Override
            public int compare(AdUnit o1, AdUnit o2) {
                return o1.getInfo().unitId.compareTo(o2.getInfo().unitId);
            }
        });
        for (AdUnit adUnit : adUnitList) {
            unitsStringBuffer.append(adUnit.getInfo().unitId).append("->").append(adUnit.getState().name());
            unitsStringBuffer.append(",");
        }
        return "AdUnitsManager{" +
                unitsStringBuffer.toString().replaceAll(",$", "") +
                '}';
    }

    /**
     * Returns the first auction-allowed unit across the type's placements. The order comes from
     * the concurrent map's iteration order.
     */
    private AdUnit findAuctionUnit(AdType adType) {
        for (Placement placement : placements.values()) {
            if (placement.getAdType() == adType) {
                for (AdUnit adUnit : placement.waterfall.units) {
                    if (isAuctionAllowed(adUnit.getInfo())) {
                        return adUnit;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Once the worker has shut down, the rejected pass is dropped silently.
     */
    private void scheduleHandle() {
        try {
            workerExecutor.execute(handleRunnable);
        } catch (RejectedExecutionException e) {

        }
    }

    /**
     * The period is read on a separate thread, so start does not wait on getRetryTimeoutSeconds
     * fetching instructions. The first pass runs at once, and the period stays fixed at the value
     * read here.
     */
    private void startHandleThread() {
        new Thread() {
            @Override
            public void run() {
                final int minReloadSeconds = getRetryTimeoutSeconds();
                workerExecutor.scheduleWithFixedDelay(handleRunnable, 0, minReloadSeconds, TimeUnit.SECONDS);
            }
        }.start();
    }

    /**
     * Adds a one-off pass on top of the periodic one. Several can be queued at once, and each runs
     * a full pass.
     */
    private void scheduleHandleAfter(int timeout) {
        workerExecutor.schedule(handleRunnable, timeout, TimeUnit.SECONDS);
    }

    /**
     * Defaults to 300 seconds. A failed or null fetch throws inside the try, is reported, and
     * leaves that default.
     */
    private int getRetryTimeoutSeconds() {
        int timeout = (int) TimeUnit.MINUTES.toSeconds(5);
        try {
            timeout = fetchMediationInstructions().getMediationSettings().getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds();
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Failed getting mediation instructions for AdUnitsManager init, will use default retry timeout", t);
        }
        return timeout;
    }

    /**
     * Equality and hash use only name and type, so the maps keyed by placement keep their entries
     * when updateAdUnits changes the waterfall or policy.
     */
    static public class Placement {
        private final String placementName;
        private final AdType adType;
        private Waterfall waterfall;
        private String ruleId;
        private LoadPolicy loadPolicy;
        private boolean preload;
        /**
         * Empty until the first load cycle calls regenerateTransactionId.
         */
        private String transactionId;

        public String getTransactionId() {
            return transactionId;
        }


        // set when a load cycle has been reported, cleared once its outcome is notified
        private boolean loadedNotified;


        public Placement(String placementName, AdType adType, Waterfall waterfall, String ruleId, LoadPolicy loadPolicy, boolean preload) {
            this.placementName = placementName;
            this.adType = adType;
            this.waterfall = waterfall;
            this.ruleId = ruleId;
            this.loadPolicy = loadPolicy;
            this.preload = preload;
            this.transactionId = "";
            this.loadedNotified = false;
        }

        public AdType getAdType() {
            return adType;
        }

        public LoadPolicy getLoadPolicy() {
            return loadPolicy;
        }

        public String getPlacementName() {
            return placementName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Placement that = (Placement) o;

            if (!placementName.equals(that.placementName)) return false;
            return adType == that.adType;

        }

        public String getRuleId() {
            return ruleId;
        }

        @Override
        public int hashCode() {
            int result = placementName.hashCode();
            result = 31 * result + adType.hashCode();
            return result;
        }


        /**
         * True only when every unit is NO_FILL or LOAD_TIMED_OUT, and also for an empty waterfall.
         */
        public boolean isNoFill() {
            for (AdUnit adUnit : waterfall) {
                State state = adUnit.getState();
                if (state != State.NO_FILL && state != State.LOAD_TIMED_OUT) {
                    return false;
                }
            }
            return true;
        }

        public boolean isLoaded() {
            for (AdUnit adUnit : waterfall) {
                if (adUnit.getState() == State.LOADED) {
                    return true;
                }
            }
            return false;
        }


        /**
         * Returns the first loaded unit in waterfall order. After sortAuctionSection, that is the
         * highest-rpm loaded unit of the auction section whenever the first section has none
         * loaded.
         */
        public AdUnit findLoadedUnit() {
            for (AdUnit adUnit : waterfall) {
                if (adUnit.getState() == State.LOADED) {
                    return adUnit;
                }
            }
            return null;
        }

        /**
         * Returns the second LOADED unit in waterfall order, or null when fewer than two are
         * loaded.
         */
        public AdUnit findSecondLoaded() {
            boolean firstFound = false;
            for (AdUnit adUnit : waterfall) {
                if (adUnit.getState() == State.LOADED) {
                    if (firstFound)
                        return adUnit;
                    firstFound = true;
                }
            }
            return null;
        }

        /**
         * LOAD_TIMED_OUT is not counted, so a hung load frees its slot for the next unit.
         */
        public int countActiveUnits() {
            int count = 0;

            for (AdUnit adUnit : waterfall)
                if (adUnit.getState() == State.LOADING || adUnit.getState() == State.SHOWING || adUnit.getState() == State.LOADED)
                    count++;

            return count;
        }

        /**
         * Matches on network and unitId, not on object identity.
         */
        public boolean containsUnit(AdUnit other) {
            for (AdUnit adUnit : waterfall) {
                if (adUnit.getInfo().network == other.getInfo().network && adUnit.getInfo().unitId.equals(other.getInfo().unitId))
                    return true;
            }

            return false;
        }

        @Override
        public String toString() {
            return "Placement{" +
                    "placementName='" + placementName + '\'' +
                    '}';
        }

        /**
         * True when a UNITY unit is LOADED or LOADING, and the load loop then starts no other
         * UNITY unit.
         */
        public boolean hasUnityLoaded() {

            for (AdUnit adUnit : waterfall) {
                if (adUnit.getInfo().network == AdNetworkType.UNITY && (adUnit.getState() == State.LOADED || adUnit.getState() == State.LOADING))
                    return true;
            }

            return false;
        }

        public void regenerateTransactionId() {
            // Each call gives a new 12-character alphanumeric id.
            transactionId = StringGenerator.random(StringGenerator.AlphaBet.ALPHANUMERIC, 12);
        }

        public void sortByRpm() {
            waterfall.sortAuctionSection();
        }

    }


    public static class ShowRequest {
        String placementName;
        AdType adType;

        public ShowRequest(String placementName, AdType adType) {
            this.placementName = placementName;
            this.adType = adType;
        }
    }

    /**
     * In the load loop, CLOSED is treated like NOT_LOADED, and LOAD_TIMED_OUT like NO_FILL for
     * isNoFill but not for counting active units.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public enum State {
        NOT_LOADED,
        LOADING,
        LOAD_TIMED_OUT,
        NO_FILL,
        LOADED,
        SHOWING,
        CLOSED,
    }

    public enum NotificationType {
        ON_LOADED,
        ON_FAILED_TO_LOAD,
        ON_STATE_CHANGED,
        ON_OPENED,
        ON_IMPRESSION,
        ON_CLOSED,
        ON_CLICKED,
        ON_REWARDED_VIDEO_COMPLETE,
        ON_FAILED_TO_SHOW,
    }

    /**
     * Holds a unit's state and the time it entered that state. The pass compares that time with
     * each timeout.
     */
    public static class AdUnit {
        private final AdUnitInfo info;
        private AdProvider provider;
        private State state;
        private long stateChangedAt;

        public AdUnit(AdUnitInfo info, AdProvider provider, State state, long stateChangedAt) {
            this.info = info;
            this.provider = provider;
            this.state = state;
            this.stateChangedAt = stateChangedAt;
        }

        public AdProvider getAdProvider() {
            return provider;
        }

        public AdUnitInfo getInfo() {
            return info;
        }

        public State getState() {
            return state;
        }

        /**
         * Truncates to whole seconds, so 4999 ms gives 4, and the 5-second auction wait needs 5000
         * ms.
         */
        public int getSecondsInState() {
            final long passed = System.currentTimeMillis() - stateChangedAt;
            return (int) (passed / 1000);
        }

        @Override
        public String toString() {
            return "AdUnit{" +
                    "info=" + info +
                    ", state=" + state +
                    '}';
        }

        /**
         * The timer restarts even when the new state equals the old one.
         */
        public void changeState(State newState, String reason) {
            reason = StringUtils.nullToEmpty(reason);
            String reasonStr = reason.isEmpty() ? reason : "reason: " + reason;
            Logger.logDebug("changing: " + info.unitId + ": " + state + "=>" + newState + " " + reasonStr);
            this.state = newState;
            stateChangedAt = System.currentTimeMillis();
        }
    }


    /**
     * rewardGranted is the only mutable field; onRewardedVideoCompleted sets it and ON_CLOSED
     * reads it.
     */
    public static class ShowingAd {
        final Placement placement;
        final AdUnit adUnit;
        final String adName;
        final boolean fromQuickfill;
        boolean rewardGranted;
        final long createdAt;

        public ShowingAd(Placement placement, AdUnit adUnit, String adName, boolean fromQuickfill, boolean rewardGranted) {
            this.placement = placement;
            this.adUnit = adUnit;
            this.adName = adName;
            this.fromQuickfill = fromQuickfill;
            this.rewardGranted = rewardGranted;
            createdAt = System.currentTimeMillis();
        }

        /**
         * True once more than 30000 ms have passed since creation.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() - createdAt > 30000;
        }
    }


    /**
     * Flattens the sections into one list in WaterfallSection order, with sectionSizes marking
     * their boundaries.
     */
    public static class Waterfall implements Iterable<AdUnit> {

        // sizes of the waterfall sections, in WaterfallSection order
        private final int[] sectionSizes = new int[3];
        private final List<AdUnit> units;

        /**
         * A missing section leaves size 0, so the sections that follow still start at the right
         * index.
         */
        public Waterfall(Map<WaterfallSection, List<AdUnit>> byType) {
            this.units = new ArrayList<>();
            int section = 0;
            for (WaterfallSection waterfallSection : WaterfallSection.values()) {
                final List<AdUnit> list = byType.get(waterfallSection);
                if (list != null) {
                    sectionSizes[section] = list.size();
                    units.addAll(list);
                }
                section++;
            }
        }


        @Override
        public Iterator<AdUnit> iterator() {
            return units.iterator();
        }

        // sorts the second section by descending rpm
        public void sortAuctionSection() {
            // For example, sizes [2, 3, 1] sort indices 2 to 4. subList writes through, so the
            // sort reorders units in place, and a null rpm counts as 0.
            final int from = sectionSizes[0];
            final int to = sectionSizes[0] + sectionSizes[1];
            final List<AdUnit> sub = this.units.subList(from, to);

            Collections.sort(sub, new Comparator<AdUnit>() {
                @Override
                public int compare(AdUnit adUnit, AdUnit other) {
                    final double r1 = other.getInfo().rpm != null ? other.getInfo().rpm : 0.0;
                    final double r2 = adUnit.getInfo().rpm != null ? adUnit.getInfo().rpm : 0.0;
                    return Double.compare(r1, r2);
                }
            });
        }
    }

    /**
     * Auction outcomes go through the worker. A failure runs a new auction after 10 seconds. A
     * result resets every auction info of its type, then gives the winner its price and re-sorts
     * the auction section of that type's placements before queuing a pass.
     */
    private AuctionClient.AuctionCallback auctionListener = new AuctionClient.AuctionCallback() {
        @Override
        public void onAuctionFailed(AdType adType, String error) {
            workerExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    Logger.logEnter("Start auction failed: " + adType + " : " + error);
                    auctionManager.runAuction(adType, auctionListener);
                }
            }, 10, TimeUnit.SECONDS);
        }

        @Override
        public void onAuctionResult(final AuctionClient.AuctionResult result) {
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    final AuctionClient.Bid bid = result.getTopBid();
                    Logger.logEnter("" + result.getAdType() + " WINNER: " + (bid != null ? bid.toString() : "no winner"));
                    if (result.getBids().isEmpty()) {
                        // With no bids, a new auction is queued after the same wait used for
                        // no-fill retries.
                        final int minReloadSeconds = getMinReloadSeconds(AdUnitsManager.this);
                        Logger.logWarningMessage("No bids in auction result, scheduling a new auction in " + minReloadSeconds + " seconds.");
                        workerExecutor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                auctionManager.runAuction(result.getAdType(), auctionListener);
                            }
                        }, minReloadSeconds, TimeUnit.SECONDS);
                    }
                    // The winner and ready flag of every auction info of this type are cleared
                    // first, so that only the new top bid counts.
                    for (AdUnitInfo adUnitInfo : adUnitInfos) {
                        if (adUnitInfo.adUnitType == AdUnitType.AUCTION && adUnitInfo.adType == result.getAdType()) {
                            adUnitInfo.rpm = 0.0;
                            auctionManager.setWinner(adUnitInfo.adType, null);
                            auctionManager.setPlacementReady(adUnitInfo.adType, false);
                        }
                    }

                    if (bid != null) {
                        AdUnitInfo winner = bid.getBidder().getAdUnitInfo();
                        winner.rpm = bid.getPrice();
                        auctionManager.setWinner(winner.adType, winner);
                        auctionManager.setPlacementReady(winner.adType, true);
                        Logger.logDebug("Winner is: " + bid);

                        for (Placement placement : placements.values()) {
                            if (bid.getBidder().getAdUnitInfo().adType == placement.getAdType())
                                placement.sortByRpm();
                        }
                    }

                    requestHandle(AdUnitsManager.this);
                }
            });

        }
    };

    /**
     * Catches every Throwable, because a task that throws stops all later runs of the fixed-delay
     * schedule in a ScheduledExecutorService.
     */
    public Runnable handleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                handleAdUnits();
            } catch (Throwable t) {
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "handleAdUnitsRunner", t);
            }
        }
    };

    /**
     * A static route to scheduleHandle, used by the inner listeners and callbacks to queue a pass.
     */
    private static void requestHandle(AdUnitsManager adUnitsManager) {
        adUnitsManager.scheduleHandle();
    }

    /**
     * Calls getRetryTimeoutSeconds, which fetches the instructions again each time.
     */
    private static int getMinReloadSeconds(AdUnitsManager adUnitsManager) {
        return adUnitsManager.getRetryTimeoutSeconds();
    }
}
