/*
 * Application subclass that installs MultiDex, initializes the app's libraries at startup and
 * offers clipboard and storage-path helpers. onCreate stores the instance, so getInstance returns
 * null before onCreate has run. The music and pictures getters build a folder named after the app
 * under the shared public directory and pass it to FileDeleter.createDir before returning it.
 */
package com.telrovik.trans.text;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.telrovik.trans.text.core.AdConfig;
import com.telrovik.trans.text.f.FileDeleter;
import com.telrovik.trans.text.f.HttpInitializer;
import com.umeng.commonsdk.UMConfigure;

import lib.permission.core.PermissionHelper;

import org.litepal.LitePal;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public void copyToClipboard(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", content);
        clipboardManager.setPrimaryClip(clipData);
        // The confirmation toast is shown after every call, with no check on the clip being set.
        Toast.makeText(this, "复制成功~", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes outside the first dex
        // file can load.
        MultiDex.install(this);
    }

    public String getMusicPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getText(R.string.app_name);
        FileDeleter.createDir(path);
        return path;
    }

    public String getCachePath() {
        // Returns the app-specific external cache directory; unlike the other path getters, it
        // creates no folder.
        return getExternalCacheDir().getAbsolutePath();
    }

    public String getPicturesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        FileDeleter.createDir(path);
        return path;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the initializers below and any later getInstance call see the
        // instance.
        instance = this;
        final Handler handler = new Handler(instance.getMainLooper());
        PermissionHelper.setDebugMode(true);
        QMUISwipeBackActivityManager.init(this);
        HttpInitializer.init(this);
        LitePal.initialize(this);
        g.f.a.f.b.a.a = this;
        // Only pre-initialization happens here, keyed by AdConfig.appId and the channel string
        // resource.
        UMConfigure.preInit(this, AdConfig.appId, getString(R.string.channel));
    }
}
