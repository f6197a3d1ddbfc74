// Stand-in for the ad module's MoreAppsAd (com.msl ad SDK, not served): the look of the more-apps
// placeholder that Ads.showMoreApps draws.
package com.msl.android_module_ads.main;

public class MoreAppsAd {
    public static class Options {
        public int themeColor;
        public String headerFont;
        public int backgroundColor;
        public String contentFont;
        public int headerTextColor;
        public int contentTextColor;
    }
}
