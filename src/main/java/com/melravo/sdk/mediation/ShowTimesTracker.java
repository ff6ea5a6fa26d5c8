/*
 * Enforces per-ad-unit show caps per hour, per day and per lifetime. For each unit it records show
 * timestamps and a running show count, persisted as JSON in PrivacyInfo storage. The singleton
 * loads the map once, on the first getInstance call. recordShowAt appends a show and writes the
 * whole map back. canShow drops timestamps older than a day in memory only, counts the rest
 * against the unit's AdCap, and the pruning is persisted with the next recorded show.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melravo.sdk.common.HandledExceptionKeys;

import privacy.PrivacyInfo;
import app.util.ExceptionReporter;
import app.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class ShowTimesTracker {
    private static ShowTimesTracker instance;

    private final Gson gson = new Gson();
    private final PrivacyInfo storage;

    private Map<Integer, ShowTimesTracker.ShowTimesRecord> showTimes;

    private ShowTimesTracker(Context context) {
        storage = PrivacyInfo.getInstance(context);

        // A null stored value is treated the same as an empty one, giving an empty map.
        String showTimesValue = StringUtils.nullToEmpty(storage.getShowTimes());
        if (!showTimesValue.isEmpty()) {
            try {
                Type type = new TypeToken<Map<Integer, ShowTimesTracker.ShowTimesRecord>>() {
                }.getType();
                // The TypeToken gives the map Integer keys, matching the keys produced by keyOf.
                showTimes = gson.fromJson(showTimesValue, type);
            } catch (Exception e) {
                // Unreadable stored JSON is reported and replaced by an empty map, so every
                // earlier show is forgotten and the bad value is overwritten on the next recorded
                // show.
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, new IllegalStateException("Failed getting showTimes:", e));
                showTimes = new HashMap<>();
            }
        } else {
            showTimes = new HashMap<>();
        }
    }


    /**
     * The context is used only on the first call; later calls return the existing tracker whatever
     * context they pass.
     */
    public static ShowTimesTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ShowTimesTracker(context);
        }

        return instance;
    }

    public void recordShow(AdUnitsManager.AdUnit adUnit) {
        recordShowAt(adUnit, null);
    }

    /**
     * A null millis means now; a given value lets a show be recorded at any chosen time.
     */
    public void recordShowAt(AdUnitsManager.AdUnit adUnit, Long millis) {
        Long now = millis;
        if (now == null) {
            now = System.currentTimeMillis();
        }

        // Records are keyed by a hash of the info's network, appId, unitId and adType names, so
        // units whose infos hash equal share one record.
        int hash = keyOf(adUnit.getInfo());
        ShowTimesTracker.ShowTimesRecord record = showTimes.get(hash);
        if (record == null) {
            record = new ShowTimesTracker.ShowTimesRecord();
            record.timestamps = new ArrayList<Long>();
            record.count = 0;
            showTimes.put(hash, record);
        }

        List<Long> timestamps = record.timestamps;
        timestamps.add(now);
        // count only ever increases here, so it stays the lifetime total even after canShow prunes
        // the timestamps list.
        record.count++;
        // The entire map is serialized and committed on every show.
        storage.setShowTimes(gson.toJson(showTimes));
        storage.commit();
    }

    public boolean canShow(AdUnitsManager.AdUnit adUnit) {
        if (adUnit == null) {
            return false;
        }

        int hash = keyOf(adUnit.getInfo());
        AdCap adCap = adUnit.getInfo().cap;

        //check if adCap is null
        if (adCap == null) {
            return true;
        }

        Integer capHour = adCap.hour;
        Integer capDay = adCap.day;
        Integer capLifetime = adCap.life;

        // A cap of zero or less blocks showing only while no record exists. Once a record exists,
        // such a cap still blocks, because every count is at least 0.
        boolean isCapMisconfigured = (capLifetime != null && capLifetime <= 0) ||
                (capHour != null && capHour <= 0) ||
                (capDay != null && capDay <= 0);

        ShowTimesTracker.ShowTimesRecord record = showTimes.get(hash);

        if (record == null) {
            return !isCapMisconfigured;
        }

        long now = System.currentTimeMillis();
        long hourAgo = now - TimeUnit.HOURS.toMillis(1);
        long dayAgo = now - TimeUnit.DAYS.toMillis(1);

        List<Long> timestamps = record.timestamps;
        Iterator<Long> iterator = timestamps.iterator();

        while (iterator.hasNext()) {
            Long timestamp = iterator.next();
            // Timestamps strictly older than a day are removed. One exactly at dayAgo is kept but
            // is not counted below, since the comparisons use >.
            if (timestamp < dayAgo) {
                iterator.remove();
            }
        }

        int lifeCount = record.count;
        int hourCount = 0;
        int dayCount = 0;
        // For example, with capHour 2 and shows 10 and 30 minutes ago, hourCount becomes 2 and
        // canShow returns false.
        for (long timestamp : timestamps) {
            if (timestamp > dayAgo) {
                dayCount++;
            }

            if (timestamp > hourAgo) {
                hourCount++;
            }
        }

        if (capHour != null && hourCount >= capHour) {
            return false;
        }

        if (capDay != null && dayCount >= capDay) {
            return false;
        }

        // The lifetime check uses the stored count, so shows older than a day still count against
        // the lifetime cap.
        if (capLifetime != null && lifeCount >= capLifetime) {
            return false;
        }

        return true;
    }

    /**
     * The record key of a unit: built from names only, so it stays the same in every process.
     */
    private static int keyOf(AdUnitInfo info) {
        // String.hashCode is defined by the Java language, so the key is the same on every run. A
        // null appId or unitId becomes the text "null", and a null network or adType throws.
        return (info.network.name() + "|" + info.appId + "|" + info.unitId + "|" + info.adType.name()).hashCode();
    }

    public static class ShowTimesRecord {
        /**
         * Gson fills these private fields by reflection when loading, so they need no setters.
         */
        private List<Long> timestamps;
        private int count;
    }
}
