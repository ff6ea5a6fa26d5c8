/*
 * Builds single providers through AdProviderFactory with an AdListener that records each callback
 * as a label in heard, so each test compares the labels in order. Setup builds an activity,
 * installs an EventsSender that drops every event, and sets Pam's private privacyConsentStatus by
 * reflection. Robolectric shadows replace chosen SDK methods. They record AdColony's markup, make
 * the first Unity, Vungle and HyprMX starts fail while later starts run the real method through a
 * @Direct reflector, and make Fyber's second spot wait on a latch. instrumentedPackages makes
 * those SDK classes shadowable.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.Logger;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXState;
import com.hyprmx.android.sdk.core.InitResult;
import com.melravo.sdk.providers.admob.AdmobInterstitialProvider;
import com.melravo.sdk.providers.facebook.FacebookInterstitialProvider;
import com.melravo.sdk.providers.hyprmx.HyprmxInitializer;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import fi.draneto.redecor.DartRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import privacy.PrivacyInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Providers built by AdProviderFactory one at a time, outside AdUnitsManager: the networks' errors
 * as the SDK's AdError, the auction markup, retries after a failed start and overlapping loads. The
 * AdColony, Unity, Vungle, HyprMX and Fyber SDKs are shadowed (below) to see the markup AdColony is
 * given, to let the next three's first start fail and to hold Fyber's second spot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProvidersTest.MarkupRecordingAdColony.class, ProvidersTest.FirstInitFailsUnityAds.class,
        ProvidersTest.FirstInitFailsVungleAds.class, ProvidersTest.FirstInitFailsHyprMX.class,
        ProvidersTest.SecondSpotHeldFyber.class},
        instrumentedPackages = {"com.adcolony.sdk", "com.unity3d.ads", "com.vungle.ads", "com.hyprmx.android.sdk.core",
                "com.fyber.inneractive.sdk.external"})
public class ProvidersTest {
    /** What the provider's AdListener heard, in order. */
    private final List<String> heard = new ArrayList<>();
    // Each callback only appends a label. onLoaded drops the ad name, and an error appears through
    // its string form, for example NO_FILL.
    private final AdListener listener = new AdListener() {
        public void onClicked() {
            hear("clicked");
        }

        public void onClosed() {
            hear("closed");
        }

        public void onFailedToLoad(AdError error) {
            hear("failedToLoad " + error);
        }

        public void onFailedToShow(AdError error) {
            hear("failedToShow " + error);
        }

        public void onImpression() {
            hear("impression");
        }

        public void onLoaded(String adName) {
            hear("loaded");
        }

        public void onNoLongerAvailable() {
            hear("noLongerAvailable");
        }

        public void onOpened() {
            hear("opened");
        }

        // A reward is heard as its name, then its amount, for example "reward reward 1" in the
        // rewarded shows below.
        public void onRewardedVideoCompleted(Reward reward) {
            hear("reward " + reward.getName() + " " + reward.getAmount());
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Provider events go nowhere, so no sender or network is needed.
        EventsSenderHolder.setEventsSender(new EventsSender() {
            public void send(Event event) {
            }

            public void setCustomValues(String value1, String value2, String value3) {
            }
        });
        // Consent as Pam.init would set it.
        Field consent = Pam.class.getDeclaredField("privacyConsentStatus");
        // privacyConsentStatus is private and static, hence setAccessible and the null target.
        consent.setAccessible(true);
        consent.set(null, Pam.PrivacyConsent.NON_RESTRICTED);
    }

    // The method is synchronized because SDK callbacks may reach it from threads other than the
    // test thread.
    private synchronized void hear(String event) {
        heard.add(event);
    }

    // Waits until at least count labels have been heard, handing DartRecorder.await the condition
    // and 10 000 ms.
    private void awaitHeard(int count) {
        DartRecorder.await(() -> heard.size() >= count, 10_000);
    }

    // The instructions carry default AppMediationSettings and null for their other two arguments.
    private AdProvider provider(AdNetworkType network, String appId, String unitId, AdType adType) {
        return AdProviderFactory.createProvider(activity, new AdUnitInfo(network, appId, unitId, adType), listener,
                new MediationInstructions(new AppMediationSettings(), null, null));
    }

    @Test
    public void networkErrorsBecomeTheSdksErrors() {
        // Each network's own failure is fed straight into the provider's callback. AdMob's no-fill
        // code and FAN's NO_FILL error both must surface as NO_FILL.
        AdProvider adMob = provider(AdNetworkType.ADMOB, "ca-app-pub-1~1", "ca-app-pub-1/2", AdType.INTERSTITIAL);
        ((AdmobInterstitialProvider) adMob).onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
        AdProvider fan = provider(AdNetworkType.FAN, "1", "1_2", AdType.INTERSTITIAL);
        ((FacebookInterstitialProvider) fan).onError(null,
                new com.facebook.ads.AdError(com.facebook.ads.AdError.NO_FILL_ERROR_CODE, "no fill"));
        // Showing an IronSource ad that was never loaded must be heard as SHOW_FAILED.
        provider(AdNetworkType.IRONSOURCE, "iskey", "iskey:1", AdType.REWARDED_VIDEO).showAd(activity);
        awaitHeard(3);
        assertEquals(Arrays.asList("failedToLoad NO_FILL", "failedToLoad NO_FILL", "failedToShow SHOW_FAILED"), heard);
    }

    @Test
    public void audienceNetworkLoadsWithoutACountryCode() {
        // With the country cleared, both of FAN's ad types must still load.
        PrivacyInfo.getInstance(activity).setCountry(null);
        // The null first argument passes no auction markup, while the AdColony test below passes
        // adm-1 in that place.
        provider(AdNetworkType.FAN, "1", "1_2", AdType.INTERSTITIAL).load(activity, new AdLoadCallback(null, false));
        provider(AdNetworkType.FAN, "1", "1_3", AdType.REWARDED_VIDEO).load(activity, new AdLoadCallback(null, false));
        awaitHeard(2);
        assertEquals(Arrays.asList("loaded", "loaded"), heard);
    }

    @Test
    public void adColonyLoadsTheAuctionMarkupAndRewardsAsOguryDoes() {
        AdProvider adColony = provider(AdNetworkType.ADCOLONY, "app1", "zone-rewarded-1", AdType.REWARDED_VIDEO);
        // The markup adm-1 must reach AdColony's requestInterstitial as the adm option, which the
        // shadow records.
        adColony.load(activity, new AdLoadCallback("adm-1", false));
        awaitHeard(1);
        assertEquals("adm-1", MarkupRecordingAdColony.adm);
        adColony.showAd(activity);
        AdProvider ogury = provider(AdNetworkType.OGURY, "OGY-1", "ogury-rv-1", AdType.REWARDED_VIDEO);
        ogury.load(activity, new AdLoadCallback(null, false));
        // The six labels are AdColony's loaded, four from its show, and Ogury's loaded. Ogury's
        // show then brings the count to ten.
        awaitHeard(6);
        ogury.showAd(activity);
        awaitHeard(10);
        List<String> rewardedShow = Arrays.asList("opened", "impression", "reward reward 1", "closed");
        // The two networks must report the same sequence of opened, impression, reward and closed,
        // at indexes 1 to 4 and 6 to 9.
        assertEquals(rewardedShow, heard.subList(1, 5));
        assertEquals(rewardedShow, heard.subList(6, 10));
    }

    @Test
    public void unityRetryAfterAFailedInitWaitsForTheInit() {
        AdProvider unity = provider(AdNetworkType.UNITY, "5000001", "Rewarded_Android", AdType.REWARDED_VIDEO);
        // The shadow fails this first start, and the load is heard as NOT_CONFIGURED.
        unity.load(activity, new AdLoadCallback(null, false));
        awaitHeard(1);
        // This load starts Unity again. The start completes only when the main looper runs, and
        // the load must wait for it and end in loaded.
        unity.load(activity, new AdLoadCallback(null, false));
        awaitHeard(2);
        assertEquals(Arrays.asList("failedToLoad NOT_CONFIGURED", "loaded"), heard);
    }

    @Test
    public void vungleRetriesItsInitAfterAFailedOne() {
        AdProvider vungle = provider(AdNetworkType.VUNGLE, "vungle-app", "REWARDED-1", AdType.REWARDED_VIDEO);
        // Vungle's first start error also surfaces as NOT_CONFIGURED.
        vungle.load(activity, new AdLoadCallback(null, false));
        awaitHeard(1);
        // The next load has to start Vungle again, which now calls the real init.
        vungle.load(activity, new AdLoadCallback(null, false));
        awaitHeard(2);
        assertEquals(Arrays.asList("failedToLoad NOT_CONFIGURED", "loaded"), heard);
    }

    @Test
    public void hyprMxInitializedOnConstructionRetriesAFailedInitAtALoad() {
        // INIT_AD_NETWORKS_ON_CONSTRUCTION makes createProvider start HyprMX at once, so the
        // shadow's failing first attempt happens before any load.
        AppMediationSettings settings = new Gson().fromJson("{\"adNetworksInitializationPolicy\": "
                + "\"INIT_AD_NETWORKS_ON_CONSTRUCTION\", \"loadAdTimeoutSeconds\": 1}", AppMediationSettings.class);
        AdProvider hyprMx = AdProviderFactory.createProvider(activity, new AdUnitInfo(AdNetworkType.HYPRMX, "hyprmx-app",
                "hyprmx:Rewarded_1", AdType.REWARDED_VIDEO), listener, new MediationInstructions(settings, null, null));
        // The failed init is cleared by the retry task a second later.
        DartRecorder.await(() -> !HyprmxInitializer.getInitStarted().get(), 10_000);
        // This load triggers the shadow's second attempt, which runs the real initialize, and must
        // end in loaded.
        hyprMx.load(activity, new AdLoadCallback(null, false));
        awaitHeard(1);
        assertEquals(Arrays.asList("loaded"), heard);
    }

    @Test
    public void fyberFirstSpotAnswersWhileASecondLoadIsUnderWay() throws Exception {
        AdProvider fyber = provider(AdNetworkType.FYBER, "110001", "210002", AdType.INTERSTITIAL);
        // Each load makes a spot, and no callback is passed. The second spot stops in
        // addUnitController until release, which the test counts down only after the first loaded
        // is heard.
        fyber.load(activity, null);
        fyber.load(activity, null);
        // The first spot's fill reaches the provider while the second spot waits for its controller.
        assertTrue(SecondSpotHeldFyber.held.await(10, TimeUnit.SECONDS));
        // The first fill must be heard while the second spot is still held.
        awaitHeard(1);
        SecondSpotHeldFyber.release.countDown();
        awaitHeard(2);
        assertEquals(Arrays.asList("loaded", "loaded"), heard);
    }

    @Test
    public void mockAndNoFillProvidersReportToTheirListener() {
        // The TEST network with MockAdProvider.FILL loads, and UKNOWN fails as NOT_CONFIGURED.
        provider(AdNetworkType.TEST, "test", MockAdProvider.FILL, AdType.INTERSTITIAL).load(activity, null);
        provider(AdNetworkType.UKNOWN, "app", "unit", AdType.INTERSTITIAL).load(activity, null);
        awaitHeard(2);
        assertEquals(Arrays.asList("loaded", "failedToLoad NOT_CONFIGURED"), heard);
    }

    @Test
    public void integrationCheckAcceptsEachNetworksSdkVersion() {
        // Each network's log line under Logger.tag is matched as its name padded to 20 characters,
        // followed by "... OK". FAN, for example, becomes FAN and then 17 spaces.
        assertTrue(IntegrationChecker.checkIntegration());
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.tag)) {
            log.append(item.msg).append('\n');
        }
        for (String network : new String[]{"ADCOLONY", "ADMOB", "FAN", "FYBER", "HYPRMX", "IRONSOURCE", "OGURY", "UNITY", "VUNGLE"}) {
            assertTrue(network, log.toString().contains(String.format("%-20s", network) + "... OK"));
        }
    }

    /** AdColony's SDK, keeping the ad markup of the last request. */
    @Implements(AdColony.class)
    public static class MarkupRecordingAdColony {
        /**
         * Set by the last requestInterstitial to the adm entry of the options map, or to null when
         * no options were passed.
         */
        static String adm;

        @Implementation
        protected static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
            adm = options == null ? null : reflector(AdColonyAdOptionsReflector.class, options).getOptions().get("adm");
            // Passes the call on to AdColony's own code, so the ad still loads after the markup is
            // recorded.
            return reflector(AdColonyReflector.class).requestInterstitial(zoneId, listener, options);
        }
    }

    // @Static with @Direct calls AdColony's own static requestInterstitial rather than going back
    // into the shadow.
    @ForType(AdColony.class)
    interface AdColonyReflector {
        @Static
        @Direct
        boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options);
    }

    // @Accessor reads the private options field of the AdColonyAdOptions it is bound to.
    @ForType(AdColonyAdOptions.class)
    interface AdColonyAdOptionsReflector {
        @Accessor("options")
        Map<String, String> getOptions();
    }

    /** Unity's SDK whose first start fails; a later one starts when the main looper runs. */
    @Implements(UnityAds.class)
    public static class FirstInitFailsUnityAds {
        private static int attempts;

        @Implementation
        protected static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            // Only the first call sees 0. The post-increment raises the count on every call, so
            // every later start takes the else branch.
            if (attempts++ == 0) {
                // The failure is posted to the main looper, so it arrives only when a test idles
                // that looper.
                main.post(() -> listener.onInitializationFailed(null, "offline"));
            } else {
                // The real initialize is posted as well, so the second start runs only when the
                // main looper is idled.
                main.post(() -> reflector(UnityAdsReflector.class).initialize(context, gameId, testMode, listener));
            }
        }
    }

    @ForType(UnityAds.class)
    interface UnityAdsReflector {
        @Static
        @Direct
        void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener);
    }

    /** Vungle's SDK whose first start fails; a later one starts as the stand-in does. */
    @Implements(VungleAds.class)
    public static class FirstInitFailsVungleAds {
        private static int attempts;

        @Implementation
        protected static void init(Context context, String appId, InitializationListener listener) {
            if (attempts++ == 0) {
                // The error is posted to the main looper, while a later init calls the real method
                // straight away.
                new Handler(Looper.getMainLooper()).post(() -> listener.onError(new VungleError(2, "offline")));
            } else {
                // A Unity-style post is not needed here, because the real init is called directly.
                reflector(VungleAdsReflector.class).init(context, appId, listener);
            }
        }
    }

    @ForType(VungleAds.class)
    interface VungleAdsReflector {
        @Static
        @Direct
        void init(Context context, String appId, InitializationListener listener);
    }

    /** HyprMX's SDK whose first start fails; a later one starts as the stand-in does. */
    @Implements(HyprMX.class)
    public static class FirstInitFailsHyprMX {
        private static int attempts;
        @RealObject
        private HyprMX hyprMX;

        @Implementation
        protected void initialize(Context context, String appId, HyprMX.HyprMXInitializationListener listener) {
            if (attempts++ == 0) {
                // Marks the real HyprMX object as failed and builds an InitResult of false by
                // reflection before reporting it.
                ReflectionHelpers.setField(hyprMX, "state", HyprMXState.INITIALIZATION_FAILED);
                InitResult failed = ReflectionHelpers.callConstructor(InitResult.class,
                        ReflectionHelpers.ClassParameter.from(boolean.class, false));
                new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(failed));
            } else {
                reflector(HyprMXReflector.class, hyprMX).initialize(context, appId, listener);
            }
        }
    }

    // There is no @Static, because initialize is an instance method, so the reflector is bound to
    // the real HyprMX.
    @ForType(HyprMX.class)
    interface HyprMXReflector {
        @Direct
        void initialize(Context context, String appId, HyprMX.HyprMXInitializationListener listener);
    }

    /** Fyber's ad spot; the second one made waits for release before it takes its controller. */
    @Implements(InneractiveAdSpot.class)
    public static class SecondSpotHeldFyber {
        /**
         * held tells the test that the second spot has arrived, and release lets that spot go on.
         * The wait ends after 10 seconds even without release.
         */
        static final CountDownLatch held = new CountDownLatch(1);
        static final CountDownLatch release = new CountDownLatch(1);
        private static int spots;
        @RealObject
        private InneractiveAdSpot spot;

        @Implementation
        protected void addUnitController(InneractiveUnitController controller) throws InterruptedException {
            // The pre-increment makes exactly the second addUnitController call the one that is
            // held.
            if (++spots == 2) {
                held.countDown();
                release.await(10, TimeUnit.SECONDS);
            }
            // Every call, held or not, ends in the real addUnitController, so the spot still gets
            // its controller.
            reflector(InneractiveAdSpotReflector.class, spot).addUnitController(controller);
        }
    }

    @ForType(InneractiveAdSpot.class)
    interface InneractiveAdSpotReflector {
        @Direct
        void addUnitController(InneractiveUnitController controller);
    }
}
