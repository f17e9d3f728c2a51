/*
 * Tests recording and transcription on the main screen's first tab, where a take is recorded and
 * sent to the server, and its text is shown, stored, copied and cleared. The helpers build on each
 * other. openTab builds MainActivity with permissions and a channel that transcribes, and
 * startTake starts recording and waits for the fed words. endTakeWithStored saves a
 * ToTextRecordModel for the take's path and then stops the take while the server address points at
 * a closed port. front and main are static so the static helpers can set them, and tearDown stops
 * front and resets shared state after each test.
 */
package com.telrovik.trans.text.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.telrovik.trans.text.App;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.Speech;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.activity.MainActivity;
import com.telrovik.trans.text.core.AdConfig;
import com.telrovik.trans.text.entity.ToTextRecordModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SoundRecordFragmentTest {

    /**
     * Forwarding server set by countFlashRequests; null when a test uses none.
     */
    private static HttpServer front;
    /**
     * Controller of the main screen, kept so a test can drive its lifecycle.
     */
    private static ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (front != null) {
            front.stop(0);
            front = null;
        }
        TestUtil.reset();
    }

    /** Tab 1 of the main screen, in a channel allowed to transcribe. */
    private static View openTab() {
        AdConfig.setChannel("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SoundRecordFragment) {
                return fragment.requireView();
            }
        }
        // Reached only if no SoundRecordFragment is attached.
        throw new AssertionError();
    }

    /** Taps record and waits until the words have been heard; the take goes on. */
    private static File startTake(View tab, String words) throws Exception {
        AtomicInteger pastWords = Speech.feedMicrophone(words);
        tab.findViewById(R.id.btn_record).performClick();
        // Returns once pastWords exceeds 5000, leaving the take running.
        TestUtil.idleUntil(() -> pastWords.get() > 5000, 30000);
        // Takes the first file in the music folder as the take, which assumes the folder holds
        // only this one.
        return new File(App.getInstance().getMusicPath()).listFiles()[0];
    }

    /** Stores the record for a new take, as an earlier visit left it, and ends the take with the server down. */
    private static View endTakeWithStored(ToTextRecordModel record) throws Exception {
        // Done first, so every request made for this take finds nothing listening.
        TestUtil.startServer().stop(); // the setting points at a closed port
        View tab = openTab();
        // The record gets the take's path before it is saved, so a lookup by path when the take
        // ends finds it.
        record.setPath(startTake(tab, "hello").getPath());
        record.saveOrUpdate();
        // The second tap on record ends the take.
        tab.findViewById(R.id.btn_record).performClick();
        return tab;
    }

    /** Puts a front before the server that passes each request on and counts those to the flash endpoint. */
    private static AtomicInteger countFlashRequests() throws IOException {
        // Read before the property is overwritten, so the front forwards to the real server.
        String target = System.getProperty("telrovik.server");
        AtomicInteger flash = new AtomicInteger();
        front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets the front handle several requests at once.
        front.setExecutor(Executors.newCachedThreadPool());
        front.createContext("/", exchange -> {
            // Only paths under /asr/flash/ are counted, but every request is forwarded.
            if (exchange.getRequestURI().getPath().startsWith("/asr/flash/")) {
                flash.incrementAndGet();
            }
            // The leading "/" of the URI is dropped because target is joined to it directly; for
            // example, /asr/flash/x becomes target + "asr/flash/x".
            HttpURLConnection to = (HttpURLConnection) new URL(target + exchange.getRequestURI().toString().substring(1)).openConnection();
            to.setRequestMethod(exchange.getRequestMethod());
            // Only the Content-Type header is copied to the forwarded request.
            to.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Output is enabled only for a non-empty body, so requests without a body are sent
            // without one.
            if (body.length > 0) {
                to.setDoOutput(true);
                to.getOutputStream().write(body);
            }
            // For status 400 and above, HttpURLConnection throws from getInputStream, so the body
            // is read from the error stream; the status and body go back unchanged.
            byte[] answer = (to.getResponseCode() < 400 ? to.getInputStream() : to.getErrorStream()).readAllBytes();
            exchange.sendResponseHeaders(to.getResponseCode(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        front.start();
        // From here on, the app's requests go through the front.
        System.setProperty("telrovik.server", "http://127.0.0.1:" + front.getAddress().getPort() + "/");
        return flash;
    }

    @Test
    public void takeIsRecognisedStoredCopiedAndCleared() throws Exception {
        // Started before countFlashRequests reads its address.
        TestUtil.startServer();
        AtomicInteger flashRequests = countFlashRequests();
        View tab = openTab();
        TextView text = tab.findViewById(R.id.ed_to_text);
        File take = startTake(tab, "the quick brown fox");
        tab.findViewById(R.id.btn_record).performClick();
        TestUtil.idleUntil(() -> text.length() > 0, 60000);

        ToTextRecordModel stored = LitePal.where("path=?", take.getPath()).findFirst(ToTextRecordModel.class);
        assertEquals(2, stored.getStatus());
        assertEquals(text.getText().toString(), stored.getText());
        assertTrue(stored.getText(), stored.getText().contains("brown fox"));
        // Exactly one request reached the flash endpoint for the take.
        assertEquals(1, flashRequests.get());

        tab.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals(stored.getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Clearing empties the text, so the next copy shows a toast instead of setting a clip.
        tab.findViewById(R.id.btn_clear).performClick();
        assertEquals("", text.getText().toString());
        tab.findViewById(R.id.btn_copy).performClick();
        assertEquals("没有可以复制的内容！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queryThatCannotReachTheServerKeepsTheTask() throws Exception {
        // A record for running task 7, as an earlier visit would leave it; the screen queries that
        // task, and with no server the query fails.
        ToTextRecordModel running = new ToTextRecordModel();
        running.setTaskId(7);
        running.setStatus(1);
        endTakeWithStored(running);
        TestUtil.idleUntil(() -> TestUtil.dialogShows("查询识别失败"), 30000);
        // The status stays at 1 after the failure.
        assertEquals(1, LitePal.where("path=?", running.getPath()).findFirst(ToTextRecordModel.class).getStatus());
    }

    @Test
    public void recordingAsksForTheMicrophoneToo() {
        View tab = openTab();
        // Permissions change after the tab is built: microphone denied and only write storage
        // granted, so tapping record must ask for both.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab.findViewById(R.id.btn_record).performClick();
        assertTrue(TestUtil.dialogShows("录音转文字功能需要授予录音权限和存储权限,是否去授权"));
    }

    @Test
    public void leavingDuringATakeStopsIt() throws Exception {
        File take = startTake(openTab(), "hello");
        // The test treats the RIFF tag at the start of the file as the sign that leaving the
        // screen stopped the take and wrote it out.
        main.pause().stop().destroy();
        byte[] head = new byte[4];
        TestUtil.idleUntil(() -> {
            // read may return fewer than 4 bytes while the file is still short, which counts as
            // not done yet.
            try (FileInputStream in = new FileInputStream(take)) {
                return in.read(head) == 4 && "RIFF".equals(new String(head, StandardCharsets.US_ASCII));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    @Test
    public void storedPathRestoresItsTextWithoutTheServer() throws Exception {
        // A finished record with status 2 and its text; ending the take with the server down must
        // show this stored text.
        ToTextRecordModel done = new ToTextRecordModel();
        done.setText("stored words");
        done.setStatus(2);
        TextView text = endTakeWithStored(done).findViewById(R.id.ed_to_text);
        TestUtil.idleUntil(() -> text.length() > 0, 30000);
        assertEquals("stored words", text.getText().toString());
    }
}
