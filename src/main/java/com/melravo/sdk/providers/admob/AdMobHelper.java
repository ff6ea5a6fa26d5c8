/*
 * Builds Google Mobile Ads requests for the mediation layer and keeps the SDK-wide request
 * configuration matched to the user's age-of-consent state. initialize starts the Mobile Ads SDK
 * once per process. initialize and both request builders call updateRequestConfiguration, so the
 * under-age tag is current before each request goes out. The builders put privacy flags,
 * hybrid-setup identifiers from PlacementRequestIds and any bid payload from the AdLoadCallback
 * into a network-extras bundle keyed to AdMobAdapter. generateQueryInfo blocks its caller until
 * the SDK returns a query string, and toAdError and getSdkVersion turn SDK results into mediation
 * types and text.
 */
package com.melravo.sdk.providers.admob;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ExceptionReporter;
import app.util.Logger;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdLoadCallback;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.UsPrivacy;

import privacy.PrivacyInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AdMobHelper {

    /**
     * Set to true by the first initialize call, and nothing here sets it back to false.
     */
    static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initialize(Context context) {
        // getAndSet checks and sets the flag in one atomic step, so when two threads call together
        // only one of them goes on to start the SDK.
        if (initialized.getAndSet(true)) {
            // has been initialized before
            return;
        }
        // The under-age tag is applied before the SDK starts, so it is already in place for the
        // first requests.
        updateRequestConfiguration(context);
        MobileAds.initialize(context);
    }

    /**
     * Ad Manager variant: it always sends the IAB US privacy string. On restricted consent it adds
     * only npa=1, with no rdp key and no always-report branch, unlike buildAdRequest.
     */
    public static AdManagerAdRequest buildAdManagerRequest(Context context, AdType type, AdUnitType adUnitType,
                                                           AppMediationSettings settings,
                                                           @Nullable final AdLoadCallback callback) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        Bundle extras = new Bundle();

        final String iabPrivacyString = UsPrivacy.getIabPrivacyString(context);
        Logger.logDebug("GAM CCPA iab privacy string: " + iabPrivacyString);
        extras.putString("IABUSPrivacy_String", iabPrivacyString);

        if (Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
            extras.putString("npa", "1");
        }

        //we only add is_hybrid_setup and placement_req_id if this is hybrid prep setup
        if (callback != null && settings.getFeaturePassCommonIdInHybridSetup() && callback.isHybridSetup()) {
            // In a hybrid setup the same placement id is passed on to the AdMob side. AUCTION
            // units ask for a single-use id. That request takes and clears an id that a
            // non-auction request for the same ad type created, and otherwise gets a fresh one.
            extras.putBoolean("is_hybrid_setup", true);
            boolean useSingleUseRequestId = adUnitType == AdUnitType.AUCTION;
            String placementRequestId = PlacementRequestIds.getInstance().getPlacementRequestId(type, useSingleUseRequestId);
            extras.putString("placement_req_id", placementRequestId);
        }

        // When a bid payload is present it goes in as the ad string, so the request loads the bid
        // the auction returned.
        if (AdLoadCallback.hasBidPayload(callback)) {
            builder.setAdString(AdLoadCallback.getBidPayload(callback));
        }

        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        // Runs after the extras are set, so the global under-age tag is refreshed just before the
        // request object is built and returned.
        updateRequestConfiguration(context);
        return builder.build();
    }

    /**
     * Maps the four AdRequest error codes handled here; any other value becomes UNKNOWN.
     */
    public static AdError toAdError(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_NO_FILL:
                return AdError.NO_FILL;

            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return AdError.NETWORK_ERROR;

            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return AdError.INVALID_REQUEST;

            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR;

            default:
                return AdError.UNKNOWN;
        }
    }

    /**
     * Differs from buildAdManagerRequest in two ways: it sends no IAB string, and under the
     * always-report setting unrestricted users get explicit npa=0 and rdp=0. When neither branch
     * applies, the privacy keys are left out.
     */
    public static AdRequest buildAdRequest(Context context, AdType type, AdUnitType adUnitType,
                                           AppMediationSettings settings,
                                           @Nullable final AdLoadCallback callback) {
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();

        // restricted consent asks for non-personalized ads and restricted data processing
        if (Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);
        } else if (settings.getFeatureAlwaysReportAdmobPrivacy()) {
            extras.putString("npa", "0");
            extras.putInt("rdp", 0);
        }

        updateRequestConfiguration(context);

        //we only add is_hybrid_setup and placement_req_id if this is hybrid prep setup
        if (callback != null && settings.getFeaturePassCommonIdInHybridSetup() && callback.isHybridSetup()) {
            extras.putBoolean("is_hybrid_setup", true);
            boolean useSingleUseRequestId = adUnitType == AdUnitType.AUCTION;
            String placementRequestId = PlacementRequestIds.getInstance().getPlacementRequestId(type, useSingleUseRequestId);
            extras.putString("placement_req_id", placementRequestId);
        }

        if (AdLoadCallback.hasBidPayload(callback)) {
            builder.setAdString(AdLoadCallback.getBidPayload(callback));
        }

        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }

    /**
     * Reads the under-age flag and rewrites the SDK-wide configuration only when its current tag
     * differs. toBuilder keeps every other field as it was, and a null configuration leaves
     * everything unchanged.
     */
    public static void updateRequestConfiguration(Context context) {
        boolean tagForUnderAgeOfConsent = PrivacyInfo.getInstance(context).isUnderAgeOfConsent();
        int tagForUnderAgeOfConsentParam = tagForUnderAgeOfConsent ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE;

        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
        if (requestConfiguration != null && requestConfiguration.getTagForUnderAgeOfConsent() != tagForUnderAgeOfConsentParam) {
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForUnderAgeOfConsent(tagForUnderAgeOfConsentParam).build());
        }
    }

    /**
     * Blocks the calling thread for up to 10 seconds while waiting for either callback. It returns
     * the query string on success, and null after a failure, a timeout or an interrupt. The
     * request is built plain, without the extras the build methods add.
     */
    public static String generateQueryInfo(@NonNull Context context, AdFormat adFormat) {
        final AtomicReference<String> queryRef = new AtomicReference<>();
        // The count is one, so whichever callback fires first releases the wait.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        AdRequest request = new AdRequest.Builder().build();
        QueryInfo.generate(context, adFormat, request, new QueryInfoGenerationCallback() {
            @Override
            public void onSuccess(@NonNull QueryInfo queryInfo) {
                super.onSuccess(queryInfo);
                queryRef.set(queryInfo.getQuery());
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(@NonNull String errorMessage) {
                super.onFailure(errorMessage);
                countDownLatch.countDown();
            }
        });
        try {
            // The boolean result is ignored. A timeout falls through and returns whatever the
            // reference holds, which is null unless onSuccess already ran.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
           ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
        return queryRef.get();
    }

    /**
     * Any Throwable from the version lookup becomes the string "unknown" instead of reaching the
     * caller.
     */
    public static String getSdkVersion() {
        try {
            return MobileAds.getVersion().toString();
        } catch (Throwable t) {
            return "unknown";
        }
    }
}
