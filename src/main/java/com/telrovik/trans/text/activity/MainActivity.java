/*
 * Main screen with three tabs (recording-to-text, toolbox, profile) over a pager of three
 * fragments that cannot be swiped. init runs setupViews, which builds the tabs and then links them
 * to the pager, and after that initialises IdealRecorder and sets up ads. Ads are skipped when
 * AdConfig.adsBlocked is set. A full-screen ad is preloaded only when adMode is 2. Views are found
 * through findCachedView, which keeps findViewById results by id.
 */
package com.telrovik.trans.text.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.ViewIds;
import com.telrovik.trans.text.core.AdConfig;
import com.telrovik.trans.text.core.BaseAdActivity;
import com.telrovik.trans.text.core.FullScreenAdManager;
import com.telrovik.trans.text.d.MainPagerAdapter;
import com.telrovik.trans.text.base.BaseFragment;
import com.telrovik.trans.text.fragment.SettingFragment;
import com.telrovik.trans.text.fragment.SoundRecordFragment;
import com.telrovik.trans.text.fragment.Tab2Fragment;

import tech.oom.idealrecorder.IdealRecorder;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends BaseAdActivity {

    /**
     * Maps view ids to views for findCachedView and is created on first use.
     */
    private HashMap viewCache;

    /**
     * One builder is shared by all tabs, so each call sets the drawables and text again before
     * build. Icon and skin tinting are off, so both drawables show as supplied.
     */
    private final QMUITab createTab(QMUITabBuilder tabBuilder, int resNormalId, int resSelectedId, String strText) {
        tabBuilder.setNormalDrawable(ContextCompat.getDrawable(this, resNormalId));
        tabBuilder.setSelectedDrawable(ContextCompat.getDrawable(this, resSelectedId));
        tabBuilder.setText(strText);
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);

        return tabBuilder.build(this);
    }

    private final void initPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new SoundRecordFragment());
        fragments.add(new Tab2Fragment());
        fragments.add(new SettingFragment());

        QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
        MainPagerAdapter mainPager = new MainPagerAdapter(getSupportFragmentManager(), fragments);

        pager.setAdapter(mainPager);

        pager = (QMUIViewPager) findCachedView(ViewIds.pager);
        // A limit equal to the fragment count, 3, keeps every page alive, so switching tabs does
        // not recreate fragments. Passing false to setupWithViewPager keeps the tabs from initTabs
        // instead of taking titles from the adapter, so tab order must match the fragment list.
        pager.setOffscreenPageLimit(fragments.size());
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).setupWithViewPager((QMUIViewPager) findCachedView(ViewIds.pager), false);
    }

    private final void initTabs() {
        ((QMUIViewPager) findCachedView(ViewIds.pager)).setSwipeable(false);
        // Swiping was disabled just above, so pages change only through the tabs. Normal and
        // selected text are both 13 sp.
        QMUITabBuilder tabBuilder = ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).tabBuilder();
        tabBuilder.setSelectedIconScale(1.0f);
        tabBuilder.setTextSize(QMUIDisplayHelper.sp2px(this, 13), QMUIDisplayHelper.sp2px(this, 13));
        tabBuilder.setDynamicChangeIconColor(false);

        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).addTab(createTab(tabBuilder, R.mipmap.tab1_nor, R.mipmap.tab1_sel, "录音转文字"));
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).addTab(createTab(tabBuilder, R.mipmap.tab2_nor, R.mipmap.tab2_sel, "工具箱"));
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).addTab(createTab(tabBuilder, R.mipmap.tab5_nor, R.mipmap.tab5_sel, "我的"));
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).notifyDataChanged();
    }

    private final void setupViews() {
        initTabs();
        initPager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * A null lookup is stored too, but it reads back as a miss, so a missing view is searched for
     * again on each call.
     */
    public View findCachedView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }

        return view;
    }

    @Override
    protected void init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out); // 切换进来的动画及切换出去的动画

        setupViews();
        IdealRecorder.init(this);
        setupAds();
    }
    
    private void setupAds(){
        if(AdConfig.adsBlocked){
            return;
        }
        
        // Mode 2 preloads a full-screen ad with this activity as host, before the banner
        // containers are passed to showAdsIfDue.
        if(AdConfig.adMode == 2) {
            FullScreenAdManager fullScreenAdManager = FullScreenAdManager.getInstance();
            fullScreenAdManager.setActivity(this);
            fullScreenAdManager.loadFullScreenAd(false);
        }

        showAdsIfDue((FrameLayout) findCachedView(ViewIds.bannerContainer), (ViewGroup) findViewById(R.id.bannerView2));
    }
}
