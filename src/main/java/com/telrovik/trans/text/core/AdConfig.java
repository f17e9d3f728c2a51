/*
 * Process-wide static ad settings that the ad classes read at call time: a code id for each ad
 * slot kind, a channel string that AdSdkManager passes to the SDK as its app id, on/off flags, and
 * an integer mode that selects which ads appear. Nothing is persisted, so values return to these
 * defaults whenever the process starts, and setters must run before the first ad request.
 */
package com.telrovik.trans.text.core;

public class AdConfig {

    private static String channel = "1";
    private static String feedCodeId = "";
    private static String fullScreenCodeId = "";
    private static String interstitialCodeId = "";
    private static String bannerCodeId = "";

    public static String appId = "YOUR_APP_KEY";

    public static boolean adsEnabled = true;
    public static boolean adsBlocked = false;
    public static boolean showSplashAd = false;
    public static boolean notifyEnabled = true;

      /**
       * Compared by number elsewhere: 0 and 4 skip the interstitial, 0 also drops the bottom
       * banner, 5 drops both banners, and 2 enables the reward prompt and the shorter SDK config.
       */
      public static int adMode = 1;

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        AdConfig.channel = channel;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }

    public static String getInterstitialCodeId() {
        return interstitialCodeId;
    }

    public static void setInterstitialCodeId(String interstitialCodeId) {
        AdConfig.interstitialCodeId = interstitialCodeId;
    }

    // Accepted but not stored.
    public static void setExtraCodeId(String codeId) {
    }

    public static String getFeedCodeId() {
        return feedCodeId;
    }

    public static void setFeedCodeId(String feedCodeId) {
        AdConfig.feedCodeId = feedCodeId;
    }

    public static String getFullScreenCodeId() {
        return fullScreenCodeId;
    }

    public static void setFullScreenCodeId(String fullScreenCodeId) {
        AdConfig.fullScreenCodeId = fullScreenCodeId;
    }
}
