// Stand-in for the ad module's Ads (com.msl ad SDK, not served). No ad service is reached: banners
// and native ads are plain "Ad" placeholder views, interstitials and rewarded videos have nothing
// to show and hand control straight back, and nothing is shown while the user is premium.
package com.msl.android_module_ads.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import adevents.AdCloseListener;
import ads.AdCallback;
import ads.AdController;
import app.styles.CrashReporter;
import callbacks.PaywallView;

public class Ads {
    /** Off: a rewarded video grants no reward. Only a test's own call turns it on. */
    private static boolean grantRewards = false;

    private final Context context;
    private boolean premium;

    private Ads(Context context, boolean premium) {
        this.context = context;
        this.premium = premium;
    }

    public static Builder builder(Context context, boolean premium, String packageName) {
        return new Builder(context, premium);
    }

    /** For tests: whether the next rewarded videos report the reward as earned. */
    public static void setGrantRewards(boolean grant) {
        grantRewards = grant;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void s(boolean premium) {
        setPremium(premium);
    }

    /** Puts a banner placeholder into the container; null while premium. */
    public AdController showBanner(ViewGroup container, int type, boolean show) {
        return addPlaceholder(container, 50);
    }

    /** Puts a native-ad placeholder into the container; nothing while premium. */
    public AdController showNativeAd(ViewGroup container, int type, boolean show) {
        return addPlaceholder(container, 150);
    }

    public void showInterstitial(Activity activity, int type, AdCallback callback) {
        callback.onAdFinished();
    }

    public void showInterstitial(Activity activity, int type, AdCloseListener listener) {
        listener.onAdClosed();
    }

    /** Nothing to watch: closed unwatched, so no reward unless a test has turned rewards on. */
    public void showRewardedVideo(Activity activity, int type, PaywallView listener) {
        if (grantRewards) {
            listener.onRewardEarned();
        }
        listener.onRewardAccepted();
    }

    /** Fills the view with a plain more-apps placeholder in the options' colours and fonts. */
    public void showMoreApps(Activity activity, ViewGroup view, MoreAppsAd.Options options) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(options.backgroundColor);
        TextView header = new TextView(activity);
        header.setText("More apps");
        header.setBackgroundColor(options.themeColor);
        header.setTextColor(options.headerTextColor);
        header.setTypeface(Typeface.createFromAsset(activity.getAssets(), options.headerFont));
        header.setPadding(16, 16, 16, 16);
        TextView content = new TextView(activity);
        content.setText("Ad");
        content.setGravity(Gravity.CENTER);
        content.setTextColor(options.contentTextColor);
        content.setTypeface(Typeface.createFromAsset(activity.getAssets(), options.contentFont));
        content.setPadding(16, 16, 16, 16);
        box.addView(header);
        box.addView(content);
        view.removeAllViews();
        view.addView(box, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Whether privacy options must be offered: there is no consent service here. */
    public boolean j() {
        return false;
    }

    /** The privacy options form: nothing to show. */
    public void q(Activity activity) {
    }

    /** The consent form: nothing to show. */
    public void g(Activity activity) {
    }

    private AdController addPlaceholder(ViewGroup container, int heightDp) {
        if (premium || container == null) {
            return null;
        }
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.GRAY);
        int height = (int) (heightDp * context.getResources().getDisplayMetrics().density);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new AdController(container, ad);
    }

    public static class Builder {
        private final Context context;
        private final boolean premium;

        Builder(Context context, boolean premium) {
            this.context = context;
            this.premium = premium;
        }

        // The stand-in has no ad units to load and no failures of its own to report.
        public Builder setBannerAdUnitId(String id) {
            return this;
        }

        public Builder setInterstitialAdUnitId(String id) {
            return this;
        }

        public Builder setNativeAdUnitId(String id) {
            return this;
        }

        public Builder setVideoAdUnitId(String id) {
            return this;
        }

        public Builder setLoadNativeAds(boolean load) {
            return this;
        }

        public Builder setLoadBannerAds(boolean load) {
            return this;
        }

        public Builder setCrashReporter(CrashReporter crashReporter) {
            return this;
        }

        public Ads build() {
            return new Ads(context, premium);
        }
    }
}
