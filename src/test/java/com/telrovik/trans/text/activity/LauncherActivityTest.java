package com.telrovik.trans.text.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.core.*;
import com.telrovik.trans.text.d.MainPagerAdapter;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StandInServer server;
    private Intent main;

    @Before
    @After
    public void reset() {
        TestUtil.reset();
    }

    /** Serves {key: answer} as the config data, runs the launcher to main; returns "adMode splash blocked". */
    private String launch(String key, String obj, int closeAd, int vacation) throws IOException {
        // Builds JSON with single quotes and then swaps every single quote for a double quote, so
        // obj values must not contain an apostrophe. Under the given key sit code 200, the obj
        // fields, closeAd and vacation.
        Files.write(data.getRoot().toPath().resolve("config.json"), String.format("{'%s':{'code':200,'obj':{%s},"
                + "'closeAd':%d,'vacation':%d}}", key, obj, closeAd, vacation).replace('\'', '"').getBytes("UTF-8"));
        // Points the telrovik.server.data property at the folder holding config.json before the
        // server is started below.
        System.setProperty("telrovik.server.data", data.getRoot().getPath());
        // Later launch calls in the same test reuse the running server with a rewritten
        // config.json.
        if (server == null) {
            server = TestUtil.startServer();
        }
        main = opensMain();
        return AdConfig.adMode + " " + AdConfig.showSplashAd + " " + AdConfig.adsBlocked;
    }

    private static Intent opensMain() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Waits up to 15 s for the launcher to finish, then requires that the activity it started
        // next is MainActivity.
        TestUtil.idleUntil(launcher::isFinishing, 15000);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void serverAnswerFillsConfigThenSplashAnswerOpensMainWithItsTabs() throws IOException {
        // adMode '2' with closeAd 0 gives "2 true false": splash shown, ads not blocked.
        assertEquals("2 true false", launch("com.telrovik.trans.text", "'appName':'ch','huawei':'feed','vivo':'full',"
                + "'xiaomi':'inter','oppo':'banner','status':'1','adMode':'2','adDelay':'5','zol':''", 0, 1));
        // The adDelay of '5' comes out as 300000 ms, that is 5 × 60 × 1000.
        assertEquals("ch feed full inter banner 300000", String.join(" ", AdConfig.getChannel(), AdConfig.getFeedCodeId(),
                AdConfig.getFullScreenCodeId(), AdConfig.getInterstitialCodeId(), AdConfig.getBannerCodeId(),
                "" + BaseAdActivity.adIntervalMillis));

        // Builds MainActivity from the very intent the launcher started.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        QMUITabSegment tabs = opened.findViewById(R.id.tabSegment);
        MainPagerAdapter pages = (MainPagerAdapter) ((QMUIViewPager) opened.findViewById(R.id.pager)).getAdapter();
        String shown = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab adds its title, its page fragment's class and whether that fragment is
            // added.
            shown += tabs.getTab(i).getText() + ":" + pages.getItem(i).getClass().getSimpleName() + pages.getItem(i).isAdded() + " ";
        }
        assertEquals("录音转文字:SoundRecordFragmenttrue 工具箱:Tab2Fragmenttrue 我的:SettingFragmenttrue ", shown);
    }

    @Test
    public void serverDownRetriesTwiceThenOpensMain() throws IOException {
        AtomicInteger attempts = new AtomicInteger();
        // A local port that accepts and at once closes every connection, counting them. The accept
        // loop ends when the socket closes at the end of the try block.
        try (ServerSocket down = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) {
                        down.accept().close();
                        attempts.incrementAndGet();
                    }
                } catch (IOException closed) {
                }
            }).start();
            System.setProperty("telrovik.server", "http://127.0.0.1:" + down.getLocalPort() + "/");
            opensMain();
        }
        // Three connections mean one attempt plus two retries, after which main still opens with
        // ads blocked.
        assertEquals(3, attempts.get());
        assertTrue(AdConfig.adsBlocked);
    }

    @Test
    public void statusAdModeZolAndCloseAdRules() throws IOException {
        // Presets the channel and feed id that the "ch" key is served for.
        AdConfig.setChannel("ch");
        AdConfig.setFeedCodeId("feed");
        // Status '0' gives adMode 0 with splash shown and ads blocked.
        assertEquals("0 true true", launch("ch", "'status':'0','vivo':'1.1','adMode':'','zol':''", 0, 1));
        // Clears the block left by the previous launch, since the next launches expect it false.
        AdConfig.adsBlocked = false;
        assertEquals("3 false false", launch("ch", "'status':'1','adMode':'3','zol':''", 0, 1));
        // adMode '7' with zol 'z' and vacation 4 comes out as adMode 4 without splash.
        assertEquals("4 false false", launch("ch", "'status':'1','adMode':'7','zol':'z'", 0, 4));
        // closeAd 1 blocks ads even though adMode '1' is served.
        assertEquals("1 true true", launch("ch", "'adMode':'1'", 1, 1));
    }
}
