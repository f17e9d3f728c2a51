/*
 * Entry screen that gates LauncherActivity behind the privacy dialog: accepting opens the launcher
 * and closes this screen, declining only closes it. When showPrivacy returns false, the launcher
 * opens at once.
 */
package com.telrovik.trans.text.activity;

import android.content.Intent;

import com.telrovik.trans.text.R;
import com.telrovik.trans.text.base.BaseActivity;
import com.telrovik.trans.text.view.PrivacyDialog;

public class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_ui;
    }

    @Override
    protected void init() {
        // 隐私政策
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                startActivity(new Intent(mContext, LauncherActivity.class));
                finish();
            }

            @Override
            public void onNegtiveClick() {
                finish();
            }
        })) {
            // Same route as onPositiveClick, taken without any dialog button.
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        }
    }
}
