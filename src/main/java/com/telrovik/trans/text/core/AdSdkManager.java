/*
 * Starts the ad SDK once per process and builds its config from AdConfig and a stored
 * personalization choice. init delegates to initSdk, which calls TTAdSdk.init only the first time
 * and afterwards reports success to the callback directly. The personal-ads choice is kept in the
 * ADNotice shared preferences under isOpen, defaults to true, and reaches the SDK as a one-entry
 * JSON array; setAdNoticeOpen saves it and pushes an updated config.
 */
package com.telrovik.trans.text.core;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.telrovik.trans.text.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkManager {
    private static boolean sdkInitialized;

    private static void initSdk(TTAdSdk.InitCallback callback) {
        if (!sdkInitialized) {
            TTAdSdk.init(App.getInstance(), buildAdConfig(), callback);
            // Set as soon as init is requested rather than in the callback, so every later call
            // takes the else branch and gets success immediately, whatever the first init's
            // outcome.
            sdkInitialized = true;
        } else {
            if (callback != null) {
                callback.success();
            }
        }
    }

    /**
     * Both branches share the app id, personalization data, TextureView, notification and
     * single-process settings; only the default branch adds directDownloadNetworkType with no
     * arguments.
     */
    private static TTAdConfig buildAdConfig() {
        if (AdConfig.adMode == 2) {
            return new TTAdConfig.Builder()
                    .appId(AdConfig.getChannel())
                    .data(buildPersonalizationData(isAdNoticeOpen()))
                    .useTextureView(true)
                    .debug(false)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .supportMultiProcess(false)
                    .build();
        } else {
            return new TTAdConfig.Builder()
                    .appId(AdConfig.getChannel())
                    .directDownloadNetworkType()
                    .data(buildPersonalizationData(isAdNoticeOpen()))
                    .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .debug(false)
                    .supportMultiProcess(false)
                    .build();
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * For isOpen true this gives [{"name":"personal_ads_type","value":"1"}], otherwise value "0";
     * a JSON exception yields the empty string.
     */
    private static String buildPersonalizationData(boolean isOpen) {
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("name", "personal_ads_type");
            object.put("value", isOpen ? "1" : "0");
            array.put(object);
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isAdNoticeOpen() {
        return App.getInstance().getSharedPreferences("ADNotice", 0).getBoolean("isOpen", true);
    }

    public static void init(TTAdSdk.InitCallback initCallback) {
        initSdk(initCallback);
    }

    /**
     * apply writes the preference asynchronously; the SDK update carries only the personalization
     * data.
     */
    public static void setAdNoticeOpen(boolean togglePersonalAd) {
        App.getInstance().getSharedPreferences("ADNotice", 0).edit().putBoolean("isOpen", togglePersonalAd).apply();
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(buildPersonalizationData(togglePersonalAd)).build());
    }
}
