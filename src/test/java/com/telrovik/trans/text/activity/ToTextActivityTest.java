/*
 * Exercises the media-to-text screen against a StandInServer started for each test. The screen is
 * opened with a MediaModel naming a generated WAV, recognises it through the server, and shows the
 * text and its length; it also plays the file and copies the text. Results are kept in LitePal as
 * ToTextRecordModel rows looked up by path. Status 1 marks a running task and 2 a finished one, so
 * reopening a file restores its text without the server, and a stored running task is queried. The
 * call helper builds requests that the server checks with a TC3-HMAC-SHA256 signature.
 */
package com.telrovik.trans.text.activity;

import static com.telrovik.trans.text.TestUtil.dialogShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrovik.trans.text.App;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.Speech;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.core.AdConfig;
import com.telrovik.trans.text.entity.MediaModel;
import com.telrovik.trans.text.entity.ToTextRecordModel;
import com.telrovik.trans.text.f.CommonUtils;
import com.telrovik.trans.text.f.HttpInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Map;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ToTextActivityTest {

    private StandInServer server;
    private File wav;

    @Before
    public void setUp() throws Exception {
        AdConfig.setChannel("1"); // a channel allowed to transcribe
        server = TestUtil.startServer();
        // Each test gets a fresh fox.wav in the music folder.
        wav = media("fox.wav");
    }

    /**
     * Writes the spoken words as a WAV under the given name and registers it with
     * ShadowMediaPlayer as 1500 ms long with no preparation delay, because the shadow player does
     * not read real media.
     */
    private static File media(String name) throws Exception {
        File file = Speech.wav("the quick brown fox", new File(App.getInstance().getMusicPath(), name));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        return file;
    }

    @After
    public void tearDown() {
        TestUtil.reset();
    }

    private ActivityController<ToTextActivity> open() {
        MediaModel model = new MediaModel();
        model.setPath(wav.getPath());
        model.setName(wav.getName());
        // The cast selects the putExtra(String, Parcelable) overload for the "model" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToTextActivity.class).putExtra("model", (Parcelable) model);
        return Robolectric.buildActivity(ToTextActivity.class, intent).setup();
    }

    private static String shown(ToTextActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playsRecognisesCopiesAndRestoresTheStoredText() {
        ToTextActivity screen = open().get();
        // Recognition runs asynchronously, so the test waits until the text box fills.
        TestUtil.idleUntil(() -> !shown(screen, R.id.ed_to_text).isEmpty(), 60000);
        String words = shown(screen, R.id.ed_to_text);
        assertTrue(words, words.contains("brown fox"));
        // The length label is the character count followed by 个字; for example, 19 characters show
        // as "19个字".
        assertEquals(words.length() + "个字", shown(screen, R.id.tv_text_length));

        screen.findViewById(R.id.btnPlay).performClick();
        // The 1500 ms file shows as 00:00:01 in both labels, so the times drop the fraction of a
        // second.
        TestUtil.idleUntil(() -> "00:00:01".equals(shown(screen, R.id.tv_start_time)), 5000);
        assertEquals("00:00:01", shown(screen, R.id.tv_end_time));

        // The top bar's right text copies the recognised text to the clipboard.
        screen.findViewById(R.id.top_bar_right_text).performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals(words, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        server.stop(); // the same file again, without the server
        // No wait is used here: the text must be present right after setup because it comes from
        // the stored row.
        assertEquals(words, shown(open().get(), R.id.ed_to_text));
    }

    @Test
    public void leavingWhilePlayingReleasesThePlayer() {
        ActivityController<ToTextActivity> screen = open();
        screen.get().findViewById(R.id.btnPlay).performClick();
        // Reads the screen's private player field by reflection.
        MediaPlayer player = ReflectionHelpers.getField(screen.get(), "player");
        screen.pause().stop().destroy();
        // END is the shadow state after release(), so destroying the screen must release the
        // playing player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void nameWithMoreDotsIsRecognisedByItsExtension() throws Exception {
        // A name with two dots checks that the format comes from the part after the last dot.
        wav = media("fox.take.wav");
        ToTextActivity screen = open().get();
        // Waits until a row for this path has been stored before reading the text box.
        TestUtil.idleUntil(() -> LitePal.where("path=?", wav.getPath()).findFirst(ToTextRecordModel.class) != null, 60000);
        assertTrue(shown(screen, R.id.ed_to_text).contains("brown fox"));
    }

    @Test
    public void queryThatCannotReachTheServerKeepsTheTaskForLater() {
        // A stored running task with id 1 makes the screen query that task; with the server
        // stopped, the query fails.
        ToTextRecordModel task = new ToTextRecordModel();
        task.setPath(wav.getPath());
        task.setStatus(1);
        task.setTaskId(1);
        task.saveOrUpdate();
        server.stop();
        open();
        TestUtil.idleUntil(() -> dialogShows("查询识别失败"), 10000);
        // The failed query leaves the status at 1, so the task can be queried again on a later
        // visit.
        assertEquals(1, LitePal.where("path=?", wav.getPath()).findFirst(ToTextRecordModel.class).getStatus());
    }

    /** A speech API call, TC3-HMAC-SHA256 signed with the key as the cloud documents it. */
    private static JsonObject call(String action, String body, String key) throws Exception {
        // One clock reading feeds both the timestamp header in seconds and the UTC date in the
        // credential scope, so the two cannot disagree across midnight.
        long now = System.currentTimeMillis();
        String timestamp = String.valueOf(now / 1000);
        // Instant.toString is ISO-8601 in UTC, so its first 10 characters are the yyyy-MM-dd date.
        String date = Instant.ofEpochMilli(now).toString().substring(0, 10);
        // Canonical request: method, path /, empty query, the two signed headers each ending in a
        // newline, a blank line, the signed-header list and the hex SHA-256 of the body. It must
        // match byte for byte what the server rebuilds.
        String canonical = "POST\n/\n\ncontent-type:application/json; charset=utf-8\nhost:asr.tencentcloudapi.com\n\n"
                + "content-type;host\n" + CommonUtils.sha256(body);
        // String to sign: the algorithm, the timestamp, the scope date/asr/tc3_request and the
        // hash of the canonical request.
        String toSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + date + "/asr/tc3_request\n" + CommonUtils.sha256(canonical);
        // The signing key comes from chained HMAC-SHA256: "TC3" plus the key signs the date, that
        // result signs "asr", and that result signs "tc3_request".
        byte[] signingKey = CommonUtils.hmacSha256(CommonUtils.hmacSha256(CommonUtils.hmacSha256(
                ("TC3" + key).getBytes(StandardCharsets.UTF_8), date), "asr"), "tc3_request");
        // A different key yields a different Signature, which is how the test below provokes
        // AuthFailure.SignatureFailure.
        String authorization = "TC3-HMAC-SHA256 Credential=YOUR_SECRET_ID/" + date + "/asr/tc3_request, "
                + "SignedHeaders=content-type;host, Signature=" + CommonUtils.toHex(CommonUtils.hmacSha256(signingKey, toSign));
        // Posts to the base URL with the action, timestamp and authorization headers, and returns
        // only the "Response" object of the JSON reply.
        return JsonParser.parseString(HttpInitializer.post(HttpInitializer.getBaseUrl(), "application/json; charset=utf-8",
                body.getBytes(StandardCharsets.UTF_8), Map.of("X-TC-Action", action, "X-TC-Timestamp", timestamp,
                        "Authorization", authorization))).getAsJsonObject().getAsJsonObject("Response");
    }

    @Test
    public void storedUnfinishedTaskIsQueriedWithTheSignedRequest() throws Exception {
        // Uploads the WAV; the JSON reply carries the url that CreateRecTask is then given.
        String upload = HttpInitializer.post(HttpInitializer.getBaseUrl() + "upload/fox.wav", "audio/wav",
                Files.readAllBytes(wav.toPath()), null);
        // The url is joined as a JsonElement, whose toString keeps the JSON quotes, so the body
        // holds a valid string value.
        String create = "{\"EngineModelType\":\"16k_zh\",\"ChannelNum\":1,\"ResTextFormat\":0,\"SourceType\":0,\"Url\":"
                + JsonParser.parseString(upload).getAsJsonObject().get("url") + "}";
        // A request signed with the wrong key must be rejected before any task is made.
        assertEquals("AuthFailure.SignatureFailure", call("CreateRecTask", create, "ANOTHER_KEY")
                .getAsJsonObject("Error").get("Code").getAsString());
        long taskId = call("CreateRecTask", create, "YOUR_SECRET_KEY").getAsJsonObject("Data").get("TaskId").getAsLong();
        // Polls DescribeTaskStatus every 200 ms until Status is 2, and the assert fails the test
        // once 60 seconds have passed.
        for (long end = System.currentTimeMillis() + 60000; call("DescribeTaskStatus", "{\"TaskId\":" + taskId + "}",
                "YOUR_SECRET_KEY").getAsJsonObject("Data").get("Status").getAsInt() != 2; Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        ToTextRecordModel task = new ToTextRecordModel(); // stored while the task was running
        task.setPath(wav.getPath());
        task.setStatus(1);
        task.setTaskId(taskId);
        task.saveOrUpdate();

        // The screen finds the stored running task for this path and queries it, so the text shown
        // comes from that task.
        ToTextActivity screen = open().get();
        TestUtil.idleUntil(() -> !shown(screen, R.id.ed_to_text).isEmpty(), 30000);

        ToTextRecordModel stored = LitePal.where("path=?", wav.getPath()).findFirst(ToTextRecordModel.class);
        // After the query the row holds status 2 and the same text the screen shows.
        assertEquals(2, stored.getStatus());
        assertTrue(stored.getText(), shown(screen, R.id.ed_to_text).equals(stored.getText())
                && stored.getText().contains("brown fox"));
    }
}
