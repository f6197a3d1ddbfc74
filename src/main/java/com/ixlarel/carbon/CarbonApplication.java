/*
 * Sets up app-wide services at startup, in this order: analytics, a premium billing manager, and
 * an ad manager seeded with billing's premium state. Last, it attaches a billing listener that
 * keeps the ad manager's premium flag in step with billing.
 */
package com.ixlarel.carbon;

import android.app.Application;
import android.content.Context;

import com.msl.android_module_ads.main.Ads;

import app.styles.Analytics;
import app.styles.CrashReporter;

import app.billing.PremiumBillingManager;

public class CarbonApplication extends Application {
    public Ads ads;
    private PremiumBillingManager billing;
    private Boolean premiumCached; //null = unknown

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public PremiumBillingManager getBilling() {
        return billing;
    }

    /**
     * False until onCreate has created the billing manager; after that it delegates to it.
     */
    public boolean isPremium() {
        return billing != null && billing.isPremium();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Analytics.init(this);

        billing = PremiumBillingManager.createInstance(
                this,
                getString(R.string.base64EncodedPublicKey)
        );

        // Ads start with billing's premium answer from before initialize has run. The listener
        // below corrects it once an authoritative snapshot arrives.
        ads = Ads.builder(
                this,
                billing.isPremium(),
                getPackageName()
        )
                .setBannerAdUnitId(getString(R.string.banner_ad_unit_id))
                .setInterstitialAdUnitId(getString(R.string.interstitial_ad_unit_id))
                .setNativeAdUnitId(getString(R.string.native_ad_unit_id))
                .setVideoAdUnitId(getString(R.string.video_ad_unit_id))
                .setLoadNativeAds(false)
                .setLoadBannerAds(true)
                .setCrashReporter(new CrashReporter())
                .build();

        final CarbonApplication app = this;
        billing.addListener(snapshot -> {
            // Only authoritative snapshots update the ads premium state.
            if (!snapshot.isAuthoritative()) return;

            boolean nowPremium = snapshot.isPremium();

            // Sync ads on the first snapshot and whenever the premium state changes.
            if (app.premiumCached == null || app.premiumCached != nowPremium) {
                // Caching the value makes later snapshots with the same state skip setPremium.
                app.premiumCached = nowPremium;
                app.ads.setPremium(nowPremium);
            }
        });

        // Called last, after the listener is attached, so the listener is registered before
        // initialization starts.
        billing.initialize();
    }
}
