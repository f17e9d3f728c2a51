/*
 * Checks the settings tab of the main screen: the agreement and privacy links, the feedback screen
 * and the personal-ads toggle. The links open PrivacyActivity, whose ProgressWebView loads either
 * a page the server names or a bundled asset page. tap clicks a view on the tab, runs queued
 * main-looper work, and returns the next intent the main screen started. openPage and the feedback
 * test use that intent to build the target activity. The tests set the server address in the
 * telrovik.server system property and its data folder in telrovik.server.data.
 */
package com.telrovik.trans.text.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.telrovik.trans.text.*;
import com.telrovik.trans.text.activity.*;
import com.telrovik.trans.text.core.AdSdkManager;
import com.telrovik.trans.text.view.ProgressWebView;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StandInServer server;
    private MainActivity main;
    private View page;

    @Before
    public void openSettingTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingFragment).findFirst().get().requireView();
    }

    @After
    public void stopServer() {
        TestUtil.reset();
    }

    private Intent tap(int id) {
        page.findViewById(id).performClick();
        // Runs posted work, so any activity start is recorded before the intent is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    private String openPage(int link) {
        // The link's intent is used to build PrivacyActivity, because Robolectric does not launch
        // started activities by itself.
        WebView webView = Robolectric.buildActivity(PrivacyActivity.class, tap(link)).setup().get().findViewById(R.id.webView);
        assertTrue(webView instanceof ProgressWebView);
        // The URL may be loaded after setup returns, so the test waits for it.
        TestUtil.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void linksLoadThePagesTheServerNames() throws IOException {
        server = TestUtil.startServer();
        // With the server running, both pages come from its m/ path.
        assertEquals(server.baseUrl() + "m/user_agreement.html", openPage(R.id.policy));
        assertEquals(server.baseUrl() + "m/privacy_policy.html", openPage(R.id.layoutPrivacy));
    }

    @Test
    public void serverSaysNoOrIsDownGivesLocalPages() throws IOException {
        // An empty JSON object as policy.json gives the server no page to name, so the agreement
        // falls back to the bundled asset.
        Files.write(data.getRoot().toPath().resolve("policy.json"), "{}".getBytes());
        System.setProperty("telrovik.server.data", data.getRoot().getPath());
        server = TestUtil.startServer();
        assertEquals("file:///android_asset/user_agreement.html", openPage(R.id.policy));
        server.stop();
        // Binding port 0 and then closing the socket gives a port with no listener, so the privacy
        // lookup cannot connect and falls back to the local page.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("telrovik.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        assertEquals("file:///android_asset/privacy_policy_hw.html", openPage(R.id.layoutPrivacy));
    }

    @Test
    public void feedbackNeedsSomeTextThenCloses() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, tap(R.id.feedback)).setup().get();
        ((EditText) feedback.findViewById(R.id.etContent)).setText("  ");
        // Whitespace alone counts as no content: a toast is shown and the screen stays open.
        feedback.findViewById(R.id.btnSubmit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("未输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.etContent2)).setText("录音太短");
        // Text in the second box alone is enough for the submit to succeed.
        feedback.findViewById(R.id.btnSubmit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    /** Taps the personal-ads toggle; returns "stored flag, toast, icon shows open". */
    private String toggle() {
        tap(R.id.qib_user_notice);
        ImageView icon = page.findViewById(R.id.qib_user_notice);
        // The icon check compares the resource the drawable was created from with the open icon.
        return AdSdkManager.isAdNoticeOpen() + " " + ShadowToast.getTextOfLatestToast() + " "
                + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.icon_set_notice_open);
    }

    @Test
    public void personalAdsToggleFlipsFlagToastAndIcon() {
        assertEquals(View.VISIBLE, page.findViewById(R.id.qib_user_notice).getVisibility());
        // The toggle starts on: the first tap turns it off, and the second turns it back on.
        assertEquals("false 个性化推荐已关闭 false", toggle());
        assertEquals("true 个性化推荐已开启 true", toggle());
    }
}
