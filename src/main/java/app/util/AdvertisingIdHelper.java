/*
 * Keeps a process-wide advertising id and limit-tracking flag in static atomics, seeded from
 * cached PrivacyInfo and refreshed on a background thread. startBackgroundFetch applies the cached
 * values, then a worker thread calls init, which picks a provider by Build.MANUFACTURER, publishes
 * the result and writes it back to PrivacyInfo. Readers use awaitAdvertisingId or fetchIdAsync,
 * which wait up to five seconds on readyLatch. The latch opens early when a cached id exists, or
 * else when the worker finishes.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melravo.sdk.common.HandledExceptionKeys;

import privacy.PrivacyInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AdvertisingIdHelper {

    /**
     * awaitAdvertisingId returns this initial value when neither the cache nor a fetch has set an
     * id before its five-second wait ends.
     */
    private static AtomicReference<String> advertisingId = new AtomicReference<>("00000000-0000-0000-0000-000000000000");
    /**
     * Single-count latch: once counted down it stays open, so the second countDown (cache path,
     * then worker) changes nothing.
     */
    private static CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * getAndSet lets only the first awaitAdvertisingId call log the id.
     */
    private static AtomicBoolean idLogged = new AtomicBoolean(false);
    /**
     * Starts as true until startBackgroundFetch applies the cached flag or a fetch stores a new
     * one.
     */
    private static AtomicBoolean limitAdTracking = new AtomicBoolean(true);

    /**
     * Returns the shared reference itself as a raw type, so callers see later updates and must
     * cast get() to String, as the worker thread does.
     */
    public static AtomicReference getAdvertisingIdRef(){
        return advertisingId;
    }

    public static AtomicBoolean getLimitAdTrackingRef() {
        return limitAdTracking;
    }

    public static CountDownLatch getReadyLatch(){
        return readyLatch;
    }

    /**
     * Reads the flag and id from two Settings.Secure keys. A missing limit key leaves the flag
     * false, and a null id becomes the default string. Any other Throwable is swallowed and
     * returns whatever was read before it.
     */
    private static AdvertisingIdInfo fetchAmazonInfo(Context context){
        String          adId             = "00000000-0000-0000-0000-000000000000";
        boolean         limitAdTrackFlag = false;
        try {
            //Check if user has opted out of Interest Based Ad Tracking
            ContentResolver cr = context.getContentResolver();
            try {
                limitAdTrackFlag = (Settings.Secure.getInt(cr, "limit_ad_tracking") != 0);
            } catch(Settings.SettingNotFoundException e) {
                // Ignore
            }

            //Returns String object containing the Amazon advertising id
            adId = Settings.Secure.getString(cr,  "advertising_id");
            Logger.logDebug("Extracted amazon id: " + adId);
            if(adId == null) {
                adId = "00000000-0000-0000-0000-000000000000";
            }
        }catch (Throwable ignore){}

        return new AdvertisingIdInfo(limitAdTrackFlag, adId);
    }

    /**
     * Queries AdvertisingIdClient. A null id is reported but still returned together with the
     * flag. Any thrown error is reported and replaced by flag false plus the default string.
     */
    private static AdvertisingIdInfo fetchGoogleInfo(Context context){
        try {
            AdvertisingIdClient.Info idfa = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String val = idfa.getId();
            if(val == null){
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, new Exception("can't get IDFA"));
            }
            return new AdvertisingIdInfo(idfa.isLimitAdTrackingEnabled(), val);
        }catch (Throwable e){
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "exception while trying to get IDFA", e);
        }
        //IDFA can not be extracted
        return new AdvertisingIdInfo(false, "00000000-0000-0000-0000-000000000000");
    }

    public static void init(Context context) {
        fetchAndStore(context);
    }

    /**
     * Uses an exact manufacturer string match to choose the settings reader over
     * AdvertisingIdClient. The flag and id are two separate atomic sets, so a concurrent reader
     * can see the new flag alongside the old id.
     */
    private static void fetchAndStore(Context context) {

        AdvertisingIdInfo info;

        if( "Amazon".equals(Build.MANUFACTURER) ){
            info = fetchAmazonInfo(context);
        } else{
            info = fetchGoogleInfo(context);
        }

        limitAdTracking.set(AdvertisingIdInfo.isLimitAdTracking(info));
        advertisingId.set(info.getId());
    }

    /**
     * The cached flag is applied unconditionally, but the cached id only when it is non-null, and
     * only in that case is the latch opened before the refresh. The worker counts down in finally,
     * so waiters are released even if init or save throws; a throw skips the save.
     */
    public static void startBackgroundFetch(final Context context){
        //try to load cached values if any
        final PrivacyInfo privacyInfo = PrivacyInfo.load(context);
        String id = privacyInfo.getAdvertisingId();
        boolean limit = privacyInfo.isLimitAdTracking();
        limitAdTracking.set(limit);

        if (id != null) {
            advertisingId.set(id);
            readyLatch.countDown();//it is ok to be called more than one time
        }

        //refresh
        new Thread() {
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    AdvertisingIdHelper.init(context);
                    long end = System.currentTimeMillis();
                    Logger.logDebug("Ad id extracted after "+(end - start)+"ms");

                    // Persists what init just published, so the next startBackgroundFetch can open
                    // the latch at once from the cache.
                    privacyInfo.setAdvertisingId((String)getAdvertisingIdRef().get());
                    privacyInfo.setLimitAdTracking(getLimitAdTrackingRef().get());
                    privacyInfo.save();

                }finally {
                    getReadyLatch().countDown();
                }
            }
        }.start();
    }

    public interface AdvertisingIdCallback {
        void onIdReady(String id);
    }

    /**
     * The callback runs on the new thread, not the caller's, after the latch opens or five seconds
     * pass.
     */
    public static void fetchIdAsync(final AdvertisingIdCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = awaitAdvertisingId();
                callback.onIdReady(id);
            }
        }).start();
    }

    public static String awaitAdvertisingId(){
        try {
            //wait for update no longer that 5sec
            readyLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.logWarning("Interrupted", e);
        }

        String adId = advertisingId.get();
        if (!idLogged.getAndSet(true)) {
            Logger.logDebug("*** EXTRACTED IDFA: " + adId);
        }

        return adId;
    }

    public static boolean isLimitAdTracking(){
       return limitAdTracking.get();
    }

    /**
     * Mutable holder passed from either fetcher to fetchAndStore.
     */
    public static class AdvertisingIdInfo{
        public boolean limitAdTracking;
        public String id;

        public AdvertisingIdInfo(boolean limitAdTracking, String id) {
            this.limitAdTracking = limitAdTracking;
            this.id = id;
        }

        public static boolean isLimitAdTracking(AdvertisingIdInfo info){
            return info.limitAdTracking;
        }

        public String getId(){
            return id;
        }
    }
}
