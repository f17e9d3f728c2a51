/*
 * Launch screen that fetches remote ad settings, decides whether ads and a splash ad run, then
 * opens MainActivity and closes itself. init resets the shared ad timers and starts one of two
 * config requests: fetchAppConfig, keyed by package name, which also stores the channel and ad
 * slot ids, or fetchConfigByChannel, keyed by the stored channel. Either one calls scheduleAdFlow
 * after a parsed response or after its third error. scheduleAdFlow runs startAdFlow 500 ms later,
 * and startAdFlow starts analytics and the ad SDK and then shows a splash ad or calls goToMain.
 * All settings go into static fields of AdConfig and BaseAdActivity, which later screens read.
 */
package com.telrovik.trans.text.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.core.AdConfig;
import com.telrovik.trans.text.core.AdSdkManager;
import com.telrovik.trans.text.core.BaseAdActivity;
import com.telrovik.trans.text.core.ScreenUtils;
import com.telrovik.trans.text.base.BaseActivity;
import com.telrovik.trans.text.entity.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import l.f.i.u;
import l.f.i.w;

/**
 * 启动页
 */
public class LauncherActivity extends BaseActivity {

    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Starts at 1, and onError retries while it is at most 2. A request is therefore sent at most
     * three times before the ad flow is scheduled anyway.
     */
    private int retryCount = 1;


    /**
     * The ad-flow outcomes end here: the splash is closed, the splash fails to load or render, SDK
     * init fails, or no splash is wanted. Emptying the container drops the ad view before finish.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        if(mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        finish();
    }

    /**
     * Requests config for the channel already saved in AdConfig. Unlike fetchAppConfig, it leaves
     * the ad slot ids untouched.
     */
    private void fetchConfigByChannel() {
        w request = u.r("api/queryConfigByKey");
        request.v("key", AdConfig.getChannel());

        request.b(AdConfigModel.class).g(RxLife.c(this)).a(new h.a.a.g.a<AdConfigModel>() {
            @Override
            public void b() {
            }

            @Override
            public void g(AdConfigModel model) {
                if (model.getCode() == 200) {
                    Map<String, String> data = model.getObj();
                    if (data != null) {
                        // Ads are blocked when status is "0" and the entry under the channel
                        // string resource equals "1.1", ignoring case. closeAd == 1 also blocks.
                        // Neither check clears a block that is already set.
                        if("0".equals(data.get("status"))
                                && "1.1".equalsIgnoreCase(data.get(getString(R.string.channel)))) {
                            AdConfig.adsBlocked = true;
                        }

                        if(model.getCloseAd() == 1){
                            AdConfig.adsBlocked = true;
                        }

                        // adMode is derived in three steps: start from vacation, force 0 when
                        // status is "0", then let an explicit adMode of "1" to "5" win. Any other
                        // adMode value keeps the earlier result. Example: vacation 2, status "0"
                        // and adMode "4" give 4; with adMode "7" the result is 0.
                        AdConfig.adMode = model.getVacation();
                        if("0".equals(data.get("status"))){
                            AdConfig.adMode = 0;
                        }

                        String strAdMode = data.get("adMode");
                        if("1".equals(strAdMode)){
                            AdConfig.adMode = 1;
                        }else if("2".equals(strAdMode)){
                            AdConfig.adMode = 2;
                        }else if("3".equals(strAdMode)){
                            AdConfig.adMode = 3;
                        }else if("4".equals(strAdMode)){
                            AdConfig.adMode = 4;
                        }else if("5".equals(strAdMode)){
                            AdConfig.adMode = 5;
                        }

                        // adDelay is given in minutes and stored in milliseconds, so "3" becomes 3
                        // * 60 * 1000 = 180000. A non-numeric value keeps the previous interval.
                        String strAdDelay = data.get("adDelay");
                        if(!TextUtils.isEmpty(strAdDelay)){
                            try{
                                BaseAdActivity.adIntervalMillis = Integer.parseInt(strAdDelay) * 60 * 1000;
                            }catch(NumberFormatException e){
                                e.printStackTrace();
                            }
                        }

                        // adMode has just been set from this response, so the mode-3 check uses
                        // the new value.
                        if(TextUtils.isEmpty(data.get("zol")) && AdConfig.adMode != 3){
                            // zol 为空且不是模式 3 时展示开屏广告
                            AdConfig.showSplashAd = true;
                        }else{
                            AdConfig.showSplashAd = false;
                        }

                    } else {
                        // With no data here, or a non-200 code below, only closeAd decides. A
                        // closeAd of 0 clears any earlier block.
                        AdConfig.adsBlocked = model.getCloseAd() == 1 ? true : false;
                    }


                } else{
                    AdConfig.adsBlocked = model.getCloseAd() == 1 ? true : false;
                }

                // A parsed response with any code moves the launch on to the ad flow.
                scheduleAdFlow();
            }

            @Override
            public void onError(Throwable e) {
                // Errors at retryCount 1 and 2 retry the request. At 3 the flow continues with
                // whatever AdConfig holds.
                if(retryCount > 2){
                    scheduleAdFlow();
                }else{
                    retryCount++;
                    fetchConfigByChannel();
                }
            }
        });
    }


    /**
     * Uses AdConfig.appId and the channel string resource. It is called only from startAdFlow when
     * ads are not blocked.
     */
    private void initUmengAnalytics(){
        UMConfigure.init(this, AdConfig.appId, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//自动统计页面模式
    }


    /**
     * When ads are blocked, this falls through to goToMain. If the ad SDK is not initialised yet,
     * the outcome waits on the init callback and the method returns. If the SDK is already
     * initialised, it loads the splash or falls through to goToMain.
     */
    private void startAdFlow(){
        if(!AdConfig.adsBlocked) {
            // 初始化友盟统计
            initUmengAnalytics();

            Log.i("广告TAG", "开始初始化");
            if (!TTAdSdk.isInitSuccess()) {
                AdSdkManager.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        //失败也允许继续启动主程序
                        AdConfig.adsBlocked = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToMain();
                            }
                        });

                    }

                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        if(AdConfig.showSplashAd) {
                            loadSplashAd2();
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    goToMain();
                                }
                            });
                        }
                    }
                });
                return;
            }
            Log.i("广告TAG", "初始化成功1");
            if (AdConfig.showSplashAd) {
                loadSplashAd2();
                return;
            }
        }
        goToMain();
    }

    /**
     * Requests a splash under the feed slot id, sized to the screen: the express size in dp from
     * ScreenUtils and the image size in pixels. Load failure, render failure and the user closing
     * the ad each lead to goToMain.
     */
    private void loadSplashAd2() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        float expressWidth = ScreenUtils.getDpWidth(this);
        float expressHeight = ScreenUtils.getDpHeight(this, height);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFeedCodeId()) //广告位id
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(width, height)
                .build();

        AdSdkManager.getAdManager().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) {
                    return;
                }
                //设置开屏广告view
                mSplashContainer.setVisibility(View.VISIBLE);
                // The ad view is placed in mSplashContainer, which goToMain empties later.
                csjSplashAd.showSplashView(mSplashContainer);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {

                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        //结束开屏广告
                        goToMain();
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdClicked");
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                //开屏广告渲染失败,直接进入应用内
                goToMain();
            }

            @Override
            public void onSplashLoadSuccess() {
                //开屏广告加载成功的回调
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                //开屏广告加载失败
                goToMain();
            }
        }, 3500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the launcher disappear without a transition.
        overridePendingTransition(0, 0);
    }

    // 获取并保存应用信息
    private void fetchAppConfig(){
        // Keyed by the package name, this request fills the channel and the slot ids. That is why
        // init uses it when the channel is "1" or no feed slot id is stored.
        w request = u.r("api/queryConfigByKey");
        request.v("key", "com.telrovik.trans.text");

        request.b(AdConfigModel.class).g(RxLife.c(this)).a(new h.a.a.g.a<AdConfigModel>() {
            @Override
            public void b() {
            }

            @Override
            public void g(AdConfigModel model) {
                if (model.getCode() == 200) {
                    Map<String, String> data = model.getObj();
                    if (data != null) {
                        // Each value comes from a fixed map key: appName for the channel, huawei
                        // for the feed slot, vivo for full screen, xiaomi for interstitial, oppo
                        // for banner and three for the extra slot. A missing key passes null to
                        // the setter.
                        AdConfig.setChannel(data.get("appName"));
                        AdConfig.setFeedCodeId(data.get("huawei"));
                        AdConfig.setFullScreenCodeId(data.get("vivo"));
                        AdConfig.setInterstitialCodeId(data.get("xiaomi"));
                        AdConfig.setBannerCodeId(data.get("oppo"));
                        AdConfig.setExtraCodeId(data.get("three"));
                        // The rules from here match fetchConfigByChannel, except that the status
                        // and "1.1" block check is absent, so only closeAd can block.
                        if(model.getCloseAd() == 1){
                            AdConfig.adsBlocked = true;
                        }

                        AdConfig.adMode = model.getVacation();
                        if("0".equals(data.get("status"))){
                            AdConfig.adMode = 0;
                        }

                        String strAdMode = data.get("adMode");
                        if("1".equals(strAdMode)){
                            AdConfig.adMode = 1;
                        }else if("2".equals(strAdMode)){
                            AdConfig.adMode = 2;
                        }else if("3".equals(strAdMode)){
                            AdConfig.adMode = 3;
                        }else if("4".equals(strAdMode)){
                            AdConfig.adMode = 4;
                        }else if("5".equals(strAdMode)){
                            AdConfig.adMode = 5;
                        }

                        String strAdDelay = data.get("adDelay");
                        if(!TextUtils.isEmpty(strAdDelay)){
                            try{
                                BaseAdActivity.adIntervalMillis = Integer.parseInt(strAdDelay) * 60 * 1000;
                            }catch(NumberFormatException e){
                                e.printStackTrace();
                            }
                        }

                        if(TextUtils.isEmpty(data.get("zol")) && AdConfig.adMode != 3){
                            // zol 为空且不是模式 3 时展示开屏广告
                            AdConfig.showSplashAd = true;
                        }else{
                            AdConfig.showSplashAd = false;
                        }

                    } else {
                        AdConfig.adsBlocked = model.getCloseAd() == 1 ? true : false;
                    }

                } else{
                    AdConfig.adsBlocked = model.getCloseAd() == 1 ? true : false;
                }

                scheduleAdFlow();
            }

            @Override
            public void onError(Throwable e) {
                if(retryCount > 2){
                    scheduleAdFlow();
                }else{
                    retryCount++;
                    fetchAppConfig();
                }
            }
        });
    }

    /**
     * With no feed slot id the splash cannot be requested, so ads are blocked before the delayed
     * start. The Handler is bound to the Looper of the calling thread.
     */
    private void scheduleAdFlow() {
        //FeedCodeId为空则不展示广告
        if(TextUtils.isEmpty(AdConfig.getFeedCodeId())){
            AdConfig.adsBlocked = true;
        }

        new Handler().postDelayed(() -> {
            startAdFlow();
        }, 500);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so both window changes
        // come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉AppBar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉状态栏
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // 如果从桌面启动应用，则不进行重启
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            // BROUGHT_TO_FRONT marks an existing task being brought forward. The launcher then
            // closes without fetching config or opening MainActivity again.
            finish();
            return;
        }

        // Reset on each fresh start, so ad intervals and reward prompts are counted from this
        // launch.
        BaseAdActivity.lastPromptTime = 0;
        BaseAdActivity.lastAdShownTime = 0;
        BaseAdActivity.rewardPromptEnabled = true;

        // When the channel is "1" or the feed slot id is empty, fetchAppConfig reloads the channel
        // and slot ids. Otherwise config is fetched for the stored channel.
        if("1".equals(AdConfig.getChannel()) || TextUtils.isEmpty(AdConfig.getFeedCodeId())){
            fetchAppConfig();
        }else {
            fetchConfigByChannel();
        }
    }

}
