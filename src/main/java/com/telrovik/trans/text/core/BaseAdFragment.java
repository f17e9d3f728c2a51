/*
 * Fragment version of BaseAdActivity's reward flow: promptRewardAd points FullScreenAdManager at
 * the host activity and writes this fragment's class name into the shared
 * BaseAdActivity.currentAdActivity, so the AdCloseEvent posted when the ad ends reaches
 * onAdFlowComplete only for the matching class. It registers with the EventBus in onCreate and
 * unregisters in onDestroy, so events outside that span are not received.
 */
package com.telrovik.trans.text.core;

import android.os.Bundle;

import com.telrovik.trans.text.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAdFragment extends BaseFragment {
    private boolean adDialogShowing = false;

    protected void promptRewardAd() {
        if (AdConfig.adsBlocked) {
            onAdFlowComplete();
            return;
        }
        BaseAdActivity.currentAdActivity = getClass().getName();
        if (AdConfig.adMode == 2) {
            FullScreenAdManager fullScreenAdManager = FullScreenAdManager.getInstance();
            // requireActivity throws when the fragment is not attached, so this must run while it
            // is.
            fullScreenAdManager.setActivity(requireActivity());
            fullScreenAdManager.showRewardPrompt();
        } else {
            onAdFlowComplete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent adCloseEvent) {
        if (getClass().getName().equals(BaseAdActivity.currentAdActivity)) {
            BaseAdActivity.currentAdActivity = null;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
