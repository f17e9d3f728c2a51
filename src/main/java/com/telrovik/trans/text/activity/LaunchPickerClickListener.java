/*
 * Opens the media picker when its view is clicked. The launcher comes from the constructor, and
 * each click passes it a new MediaSelectConfig set with selectModeOne.
 */
package com.telrovik.trans.text.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.telrovik.trans.text.f.MediaSelectConfig;

// 启动媒体选择器
final class LaunchPickerClickListener implements View.OnClickListener {
    final ActivityResultLauncher launcher;

    LaunchPickerClickListener(ActivityResultLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        //创建MediaSelectConfig
        ActivityResultLauncher picker = launcher;
        // Each click builds a new config, so no settings carry over between launches.
        MediaSelectConfig config = new MediaSelectConfig();
        config.selectModeOne();
        picker.launch(config);
    }
}
