/*
 * Checks the tracker that decides whether an ad unit may be shown again under its hourly, daily
 * and lifetime caps. Each test gets its tracker from restart(), which clears the static singletons
 * so the next getInstance reads the stored show records anew. Units come from unit(), which sets
 * the three cap fields and leaves null for no limit. Shows are recorded either now or at a given
 * past time, and canShow is then asserted against the caps.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privacy.PrivacyInfo;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShowTimesTrackerTest {

    /** Shows in the last hour count for the hourly cap, those of the last day for the daily one, per unit. */
    @Test
    public void capsCountShowsPerUnitAndPeriod() throws Exception {
        // A fresh tracker, so records left by other tests in this process do not count here.
        ShowTimesTracker tracker = restart();
        AdUnitsManager.AdUnit hourly = unit("a", 2, null, null);
        tracker.recordShow(hourly);
        assertTrue(tracker.canShow(hourly));
        tracker.recordShow(hourly);
        assertFalse(tracker.canShow(hourly));
        // Unit "b" has the same cap but a different unit id, so it can still show; counts are kept
        // per unit.
        assertTrue(tracker.canShow(unit("b", 2, null, null)));

        // An hourly cap of 1 with a daily cap of 2: shows recorded 2 and 3 hours ago fall outside
        // the hour, so only the daily count decides.
        AdUnitsManager.AdUnit daily = unit("c", 1, 2, null);
        long now = System.currentTimeMillis();
        tracker.recordShowAt(daily, now - TimeUnit.HOURS.toMillis(2));
        assertTrue(tracker.canShow(daily));
        tracker.recordShowAt(daily, now - TimeUnit.HOURS.toMillis(3));
        assertFalse(tracker.canShow(daily));
        // A show 25 hours old is outside the day: with a daily cap of 3 for the same id "c", the
        // day still counts only 2 shows, so canShow holds.
        tracker.recordShowAt(daily, now - TimeUnit.HOURS.toMillis(25));
        assertTrue(tracker.canShow(unit("c", 1, 3, null)));

        // With every cap null there is no limit, while a cap of 0 blocks the very first show.
        assertTrue(tracker.canShow(unit("d", null, null, null)));
        assertFalse(tracker.canShow(unit("e", 0, null, null)));
    }

    /** The records are stored: after a restart of the app a new tracker still finds the unit over its cap. */
    @Test
    public void capHoldsAfterARestart() throws Exception {
        restart().recordShow(unit("a", null, null, 1));
        // Each restart() builds a new tracker, so this one only knows the show through what the
        // first tracker stored.
        assertFalse(restart().canShow(unit("a", null, null, 1)));
        assertTrue(restart().canShow(unit("b", null, null, 1)));
    }

    /** A lifetime cap also holds once every show is older than a day. */
    @Test
    public void lifetimeCapHoldsAfterADay() throws Exception {
        AdUnitsManager.AdUnit unit = unit("a", null, null, 1);
        ShowTimesTracker tracker = restart();
        // Two days back is outside both the hour and the day windows, so only the lifetime cap of
        // 1 can block.
        tracker.recordShowAt(unit, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        assertFalse(tracker.canShow(unit));
    }

    /**
     * Builds a loaded rewarded Unity unit whose cap holds the given limits; a null limit means
     * that period has no cap in these tests.
     */
    private static AdUnitsManager.AdUnit unit(String unitId, Integer hour, Integer day, Integer life) {
        AdUnitInfo info = new AdUnitInfo(AdNetworkType.UNITY, "5000001", unitId, AdType.REWARDED_VIDEO);
        info.cap = new AdCap();
        info.cap.hour = hour;
        info.cap.day = day;
        info.cap.life = life;
        return new AdUnitsManager.AdUnit(info, null, AdUnitsManager.State.LOADED, 0);
    }

    /** A tracker as after a restart of the app: the SDK's store and the tracker read anew. */
    private static ShowTimesTracker restart() throws Exception {
        // Both static fields named "instance" are cleared by reflection before getInstance, so the
        // privacy store and the tracker are both built again. That is what a restart of the app
        // would do.
        for (Class<?> type : new Class<?>[]{PrivacyInfo.class, ShowTimesTracker.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return ShowTimesTracker.getInstance(RuntimeEnvironment.getApplication());
    }
}
