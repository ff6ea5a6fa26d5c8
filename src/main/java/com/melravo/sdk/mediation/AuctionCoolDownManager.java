/*
 * Backs off bidding ad units that keep failing to load. Failures are counted per AdUnitInfo, and
 * once a unit reaches the configured maximum it enters a cool-down whose length grows by the
 * multiplier each time. isCoolingDown is where expiry is noticed; an expired state is reset on
 * that check. updateConfig changes the config only for states created afterwards, because each
 * CoolDownState keeps the config it was built with.
 */
package com.melravo.sdk.mediation;

import app.util.ExceptionReporter;

import com.melravo.sdk.common.HandledExceptionKeys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuctionCoolDownManager {

    /**
     * The default allows 2 failures, then cools down 900 seconds, and doubles the time on each
     * later cool-down.
     */
    private static final CoolDownConfig defaultConfig = new CoolDownConfig(2, 15 * 60, 2);

    private CoolDownConfig config;

    private static AuctionCoolDownManager instance;

    public static AuctionCoolDownManager getInstance() {
        if (instance == null) {
            instance = new AuctionCoolDownManager(defaultConfig);
        }
        return instance;
    }

    /**
     * States are keyed by AdUnitInfo, so lookups depend on that type's equals and hashCode.
     */
    private final Map<AdUnitInfo, CoolDownState> coolDowns = new ConcurrentHashMap<>();

    public AuctionCoolDownManager(CoolDownConfig config) {
        this.config = config;
    }

    public void recordFailure(AdUnitInfo unitInfo) {
        CoolDownState cd = coolDowns.get(unitInfo);
        if (cd == null) {
            cd = new CoolDownState(config);
            coolDowns.put(unitInfo, cd);
        }

        cd.recordLoadFailure();
        // The started check keeps further failures during an active cool-down from restarting or
        // lengthening it; the failure count still rises.
        if (cd.hasReachedMaxFails() && !cd.started) {
            long coolDownMillis = cd.startCoolDown();
            // The reported seconds come from integer division of the milliseconds, e.g. 1800000 ms
            // is reported as 1800s.
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Cool down " + (coolDownMillis / 1000L) + "s for bidding adUnit: " + unitInfo);
        }
    }

    public void resetCoolDown(AdUnitInfo unitInfo) {
        CoolDownState cd = coolDowns.get(unitInfo);
        if (cd == null) {
            return;
        }

        cd.reset();
    }

    public void updateConfig(AppMediationSettings settings) {
        double multiplier = settings.getAuctionCoolDownMultiplier();
        // Multipliers below 1 are raised to 1, so repeated cool-downs never get shorter than the
        // initial one.
        if (multiplier < 1) {
            multiplier = 1;
        }

        config = new CoolDownConfig(settings.getAuctionMaxLoadFails(), settings.getAuctionInitialCoolDownSec(), multiplier);
    }

    public boolean isCoolingDown(AdUnitInfo unitInfo) {
        CoolDownState cd = coolDowns.get(unitInfo);
        if (cd == null) {
            return false;
        }

        if (!cd.started) {
            return false;
        }

        // Once the time has expired, reset clears started, and the method returns false on this
        // same call.
        if (cd.isCoolDownExpired()) {
            cd.reset();
        }

        return cd.started;
    }

    public static class CoolDownConfig {
        int maxLoadFails;
        int initialCoolDownSec;
        double multiplier;

        public CoolDownConfig(int maxLoadFails, int initialCoolDownSec, double multiplier) {
            this.maxLoadFails = maxLoadFails;
            this.initialCoolDownSec = initialCoolDownSec;
            this.multiplier = multiplier;
        }
    }

    public static class CoolDownState {
        boolean started = false;
        long loadFailedCount = 0;
        long coolDownCount = 0;
        CoolDownConfig config;
        long inactiveUntil = 0;

        public CoolDownState(CoolDownConfig config) {
            this.config = config;
        }

        public boolean isCoolDownExpired() {
            // A state with inactiveUntil still 0 always counts as expired.
            return System.currentTimeMillis() >= inactiveUntil;
        }

        public boolean hasReachedMaxFails() {
            return loadFailedCount >= config.maxLoadFails;
        }

        /**
         * The duration is initialCoolDownSec × multiplier^coolDownCount. With 900 s and a
         * multiplier of 2, it is 900000 ms, then 1800000, then 3600000. The compound *= converts
         * each product back to long, dropping fractions.
         */
        public long startCoolDown() {
            long expo = config.initialCoolDownSec * 1000L;
            for (int i = 0; i < coolDownCount; i++) {
                expo *= config.multiplier;
            }

            inactiveUntil = System.currentTimeMillis() + expo;
            coolDownCount++;
            started = true;

            return expo;
        }

        public String toString() {
            return "CoolDown {" +
                    "isStarted=" + started +
                    ", loadFailedCount=" + loadFailedCount +
                    ", inactiveUntil=" + inactiveUntil +
                    ", coolCount=" + coolDownCount +
                    "}";
        }

        public void recordLoadFailure() {
            loadFailedCount++;
        }

        /**
         * coolDownCount is deliberately kept, so the next cool-down after a reset is longer than
         * the previous one.
         */
        public void reset() {
            started = false;
            loadFailedCount = 0;
            inactiveUntil = 0;
        }
    }

}
