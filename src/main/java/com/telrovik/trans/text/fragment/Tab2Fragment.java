/*
 * Tool-box tab that puts each of four tools behind a reward ad flow from the base class. A tap
 * only records the tapped view in pendingView and asks for the ad. When the base class reports the
 * flow finished, onAdFlowComplete opens the matching tool: an activity directly, or a media
 * picker. The picker result comes back through pickerLauncher to handleMediaResult, which picks
 * the editor activity by the group's index. pendingView is the only state linking the tap to the
 * later callback.
 */
package com.telrovik.trans.text.fragment;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.activity.CutterAudioActivity;
import com.telrovik.trans.text.activity.LocalAudioActivity;
import com.telrovik.trans.text.activity.RecognitionPhotographActivity;
import com.telrovik.trans.text.activity.VideoToAudioActivity;
import com.telrovik.trans.text.core.BaseAdFragment;
import com.telrovik.trans.text.f.MediaGroup;
import com.telrovik.trans.text.f.MediaPickContract;
import com.telrovik.trans.text.f.MediaSelectConfig;

public class Tab2Fragment extends BaseAdFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;

    /**
     * Holds the last tapped tool until the ad flow finishes. A second tap before then replaces it,
     * so only the latest choice is opened.
     */
    private View pendingView = null;
    private ActivityResultLauncher<MediaSelectConfig> pickerLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2;
    }

    @Override
    protected void initViews() {
        super.initViews();
        topbar.setTitle("工具箱");
        // The launcher is created once here and reused by both picker buttons. Its result always
        // goes to handleMediaResult.
        pickerLauncher = registerForActivityResult(new MediaPickContract(), g->handleMediaResult(g));
    }


    @OnClick()
    public void onClick(View v) {
        pendingView = v;
        promptRewardAd();
    }

    @Override
    protected void onAdFlowComplete() {
        super.onAdFlowComplete();
        // The switch runs in a Runnable posted to the top bar's message queue, so it executes on
        // the UI thread after the current callback returns.
        topbar.post(new Runnable() {
            @Override
            public void run() {
                if (pendingView != null) {
                    switch (pendingView.getId()) {
                        case R.id.yunyin:
                            startActivity(new Intent(mContext, LocalAudioActivity.class));
                            break;
                        case R.id.pazhao:
                            startActivity(new Intent(mContext, RecognitionPhotographActivity.class));
                            break;
                        case R.id.caijian: {
                            MediaSelectConfig config = new MediaSelectConfig();
                            // Allows a single item in mode three; the shipin case below allows up
                            // to two items in mode two.
                            config.selectModeThree();
                            config.setMaxCount(1);
                            pickerLauncher.launch(config);
                            break;
                        }
                        case R.id.shipin: {
                            MediaSelectConfig config = new MediaSelectConfig();
                            config.selectModeTwo();
                            config.setMaxCount(2);
                            pickerLauncher.launch(config);
                            break;
                        }
                    }
                }
                // Cleared whether or not the id matched, so a later ad flow with no new tap opens
                // nothing.
                pendingView = null;
            }
        });
    }

    private void handleMediaResult(MediaGroup mediaGroup) {
        // An unloaded group, or any index other than 1 and 2, leaves intent null and starts
        // nothing.
        if (mediaGroup.isLoaded()) {
            Intent intent = null;
            switch (mediaGroup.getIndex()) {
                case 1:
                    // Both cases forward only the first result item, so with a max count of two
                    // the second selection is dropped. Index 1 passes the whole item as a
                    // Parcelable, and index 2 passes just its path.
                    intent = new Intent(mContext, CutterAudioActivity.class).putExtra("model", (Parcelable) mediaGroup.getResultData().get(0));
                    break;
                case 2:
                    intent = new Intent(mContext, VideoToAudioActivity.class).putExtra("videoPath", mediaGroup.getResultData().get(0).getPath());
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
}
