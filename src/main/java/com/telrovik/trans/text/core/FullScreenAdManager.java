/*
 * Lazily created singleton that loads and shows interstitial, full-screen video and banner ads for
 * whichever Activity was last passed to setActivity, so callers set the activity before each
 * request. loadInsertAd and showBannerAd show what they load at once; showRewardPrompt asks the
 * user first, then plays a preloaded full-screen video or loads one on demand. Results reach the
 * base screens only through the EventBus: AdCloseEvent when a prompted video closes, fails on
 * demand, or the prompt is skipped, and AdDialogCloseEvent when an interstitial is skipped. Each
 * prompted close preloads a replacement into fullScreenVideoAd.
 */
package com.telrovik.trans.text.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.telrovik.trans.text.App;
import com.telrovik.trans.text.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class FullScreenAdManager {
    private static FullScreenAdManager instance;
    /**
     * Context for showing ads and building the reward and dislike dialogs; the static instance
     * keeps it referenced until a caller replaces it.
     */
    private Activity activity;
    /**
     * Preloaded video for the next reward prompt; null when none is ready, and cleared when the
     * shown one closes.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    private TTAdNative adNative;

    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    private void postAdDialogCloseEvent() {
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }

    private FullScreenAdManager() {
        adNative = AdSdkManager.getAdManager().createAdNative(App.getInstance());
    }

    public static FullScreenAdManager getInstance() {
        if (instance == null) {
            instance = new FullScreenAdManager();
        }
        // Retried on every call while null, so a loader that could not be created earlier can
        // still be created later.
        if (instance.adNative == null) {
            instance.adNative = AdSdkManager.getAdManager().createAdNative(App.getInstance());
        }
        return instance;
    }

    /**
     * With nothing preloaded it falls back to loadFullScreenAd(true), which loads and plays at
     * once; otherwise it attaches a listener and plays the cached ad.
     */
    private void showCachedFullScreenAd() {
        if (fullScreenVideoAd == null) {
            loadFullScreenAd(true);
        } else {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdVideoBarClick() {
                    Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdShow() {
                    Log.d("广告TAG", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdClose() {
                    Log.d("广告TAG", "Callback --> FullVideoAd close");
                    // Cleared before posting and reloading so the same ad is not played again and
                    // the reload's result can fill the slot.
                    fullScreenVideoAd = null;
                    postAdCloseEvent();
                    loadFullScreenAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d("广告TAG", "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                }
            });
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }


    public void loadInsertAd() {
        // The skip posts AdDialogCloseEvent so BaseAdActivity clears adDialogShowing; a load error
        // below is only logged and posts nothing.
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsBlocked) {
            postAdDialogCloseEvent();
            return;
        }

        // Interstitial slot: interstitial code id, 500 by 500 express size, orientation 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getInterstitialCodeId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "插屏广告，"+ code + " : "+message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Shown without an interaction listener, so closing it posts no AdCloseEvent.
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }

    /**
     * showOnLoad true plays the ad on arrival and posts AdCloseEvent on error or close; false only
     * stores it in fullScreenVideoAd. adNative must be non-null here, and the AdConfig flags are
     * not consulted.
     */
    public void loadFullScreenAd(final boolean showOnLoad) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenCodeId())
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "全屏视频广告，"+ code + " : "+message);
                // Only the on-demand path posts, since a reward flow waits on it; a failed
                // background preload stays silent and leaves fullScreenVideoAd as it was.
                if (showOnLoad) {
                    postAdCloseEvent();
                }
            }


            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!showOnLoad) {
                    fullScreenVideoAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdShow() {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            postAdCloseEvent();
                            // Each close starts a background preload so the next prompt can play
                            // without waiting.
                            loadFullScreenAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                        }
                    });
                    ad.showFullScreenVideoAd(activity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }

    public FullScreenAdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void showBannerAd(final ViewGroup container) {
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsBlocked) {
            return;
        }

        // Banner slot: banner code id, up to 3 ads, 600 by 90 express size; only the first
        // returned ad is rendered.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.get(0) != null) {
                    TTNativeExpressAd ad = list.get(0);
                    // Carousel interval of 3 * 1000 = 3000 ms.
                    ad.setSlideIntervalTime(3 * 1000);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {

                        }

                        @Override
                        public void onAdShow(View view, int i) {

                        }

                        @Override
                        public void onRenderFail(View view, String message, int code) {

                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // The rendered view replaces whatever the container held, so repeated
                            // calls leave one banner per container.
                            if (container != null) {
                                container.removeAllViews();
                                container.addView(view);
                            }
                        }
                    });
                    DislikeInfo dislikeInfo = ad.getDislikeInfo();
                    // The dislike dialog is attached only when the ad offers at least one filter
                    // word; picking any word clears the whole container.
                    if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                        DislikeDialog dialog = new DislikeDialog(activity, dislikeInfo);
                        dialog.setFilterListener(new DislikeDialog.FilterWordCallback() {
                            @Override
                            public void onFilterWordSelected(FilterWord filterWord) {
                                container.removeAllViews();
                            }
                        });
                        dialog.setDismissListener(new DislikeDialog.DislikeDismissListener() {
                        });
                        ad.setDislikeDialog(dialog);
                    }
                    // The view reaches the container only through onRenderSuccess after this call.
                    ad.render();
                }
            }
        });
    }

    public void showRewardPrompt() {
        // Every skip condition, including a prompt already accepted once in this process, posts
        // AdCloseEvent at once so the waiting screen continues as if the ad had closed.
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsBlocked || !BaseAdActivity.rewardPromptEnabled) {
            postAdCloseEvent();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示").setMessage("观看广告可以解锁所有功能哦！")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("观看广告", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turned off on acceptance, so every later prompt in this process skips
                        // the dialog and finishes immediately.
                        BaseAdActivity.rewardPromptEnabled = false;
                        showCachedFullScreenAd();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel posts nothing, so the caller's onAdFlowComplete waits for a later
                // AdCloseEvent and currentAdActivity keeps its name.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
