/*
 * Base screen that decides when ads appear and hands all loading to the FullScreenAdManager
 * singleton, pointing it at itself before each request. showAdsIfDue shows an interstitial and
 * banners at most once per interval shared by every screen, and promptRewardAd starts a reward
 * flow whose end arrives later as an AdCloseEvent on the EventBus. Because every registered screen
 * receives that event, the static currentAdActivity class name decides which one runs
 * onAdFlowComplete, the hook subclasses override to continue their action. Registration lasts from
 * onCreate to onDestroy.
 */
package com.telrovik.trans.text.core;

import android.os.Bundle;
import android.view.ViewGroup;

import com.telrovik.trans.text.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAdActivity extends BaseActivity {
    //是否开启奖励广告提示
    public static boolean rewardPromptEnabled = true;
    /**
     * 3600000 ms is one hour; since lastAdShownTime starts at 0, the first call in a process
     * always passes the check.
     */
    public static long adIntervalMillis = 3600000;
    public static long lastAdShownTime = 0;
    public static long lastPromptTime = 0;
    /**
     * 当前展示广告所在的Activity
     */
    public static String currentAdActivity;
    protected boolean adDialogShowing = false;

    private void requestFullScreenAd() {
        if (AdConfig.adMode == 0 || AdConfig.adMode == 4) {
            return;
        }
        // Only an AdDialogCloseEvent clears this, and loadInsertAd posts one only when it skips
        // the load.
        adDialogShowing = true;
        FullScreenAdManager fullScreenAdManager = FullScreenAdManager.getInstance();
        fullScreenAdManager.setActivity(this);
        fullScreenAdManager.loadInsertAd();
    }

    protected void showAdsIfDue(ViewGroup top, ViewGroup bottom) {
        if (AdConfig.adsBlocked) {
            return;
        }
        //只展示1小时部分广告
        if (System.currentTimeMillis() - lastAdShownTime < adIntervalMillis) {
            return;
        }
        // Stamped before loading starts, so a failed load still uses up the whole interval.
        lastAdShownTime = System.currentTimeMillis();
        //请求全屏广告
        requestFullScreenAd();
        // Mode 0 gets only the top banner; mode 5 gets none because showBannerAd returns early.
        if (AdConfig.adMode != 0) {
            showBannerAd(bottom);
        }
        showBannerAd(top);
    }

    private void showBannerAd(final ViewGroup container) {
        if (AdConfig.adMode == 5) {
            return;
        }
        FullScreenAdManager fullScreenAdManager = FullScreenAdManager.getInstance();
        fullScreenAdManager.setActivity(this);
        fullScreenAdManager.showBannerAd(container);
    }

    protected void promptRewardAd() {
        if (AdConfig.adsBlocked) {
            onAdFlowComplete();
            return;
        }
        currentAdActivity = getClass().getName();
        if (AdConfig.adMode == 2) {
            FullScreenAdManager fullScreenAdManager = FullScreenAdManager.getInstance();
            fullScreenAdManager.setActivity(BaseAdActivity.this);
            fullScreenAdManager.showRewardPrompt();
        } else {
            onAdFlowComplete();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent adCloseEvent) {
        // The name is cleared first, so a later AdCloseEvent not preceded by a new prompt is
        // ignored.
        if (getClass().getName().equals(currentAdActivity)) {
            currentAdActivity = null;
            onAdFlowComplete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent adDialogCloseEvent) {
        if (adDialogShowing) {
            adDialogShowing = false;
        }
    }

    protected void onAdFlowComplete() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
