/*
 * Shows the settings screen and lets the user switch the personalized-recommendation flag held by
 * AdSdkManager. initViews sets the toggle icon from the current flag and shows the toggle only for
 * one build channel. viewClick then sends the two document rows and the feedback row to other
 * activities, and flips the flag. The icon mirrors AdSdkManager's state, so viewClick changes both
 * together.
 */
package com.telrovik.trans.text.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.activity.FeedbackActivity;
import com.telrovik.trans.text.activity.PrivacyActivity;
import com.telrovik.trans.text.core.AdSdkManager;
import com.telrovik.trans.text.core.BaseAdFragment;

public class SettingFragment  extends BaseAdFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;

    @Override protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }


    @Override protected void initViews() {
        topBar.setTitle("个人中心");
        qib_user_notice.setImageResource(AdSdkManager.isAdNoticeOpen() ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close);
        // The toggle is visible only when the channel string resource equals one fixed value. For
        // any other channel it is GONE and cannot be tapped.
        qib_user_notice.setVisibility("vivo".equals(getString(R.string.channel)) ? View.VISIBLE : View.GONE);
    }



    @OnClick public void viewClick(View v){
        switch (v.getId()){
            case R.id.policy:
                // Argument 1 here and 0 below select which document PrivacyActivity shows.
                // PrivacyDialog passes the same pair for its two links.
                PrivacyActivity.start(getContext(), 1);
                break;
            case R.id.layoutPrivacy:
                PrivacyActivity.start(getContext(), 0);
                break;
            case R.id.feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            // Reads the current flag from AdSdkManager rather than from the icon. It then sets the
            // icon, stores the opposite value and shows a toast naming the new state, so a tap
            // while open turns it off and the reverse.
            case R.id.qib_user_notice:
                if (AdSdkManager.isAdNoticeOpen()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    AdSdkManager.setAdNoticeOpen(false);
                    Toast.makeText(getActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                }else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    AdSdkManager.setAdNoticeOpen(true);
                    Toast.makeText(getActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
}
