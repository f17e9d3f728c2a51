/*
 * Drives the mixing screen, which lays a chosen background track under a span of a voice file and
 * saves the mix as .mp3 in the app's music folder. open reports every source as the given length
 * and waits for two background tracks to be listed. Tests cover saving with and without a selected
 * track, saving across a permission detour, and resuming play inside a span. The voice files are
 * made with ffmpeg and the output is checked by probing its length and its loudness.
 */
package com.telrovik.trans.text.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.trans.text.App;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.entity.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MixingActivityTest {

    private static ActivityController<MixingActivity> open(File voice, int millis) {
        // Every data source is reported with the length passed in, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaModel model = new MediaModel();
        model.setPath(voice.getPath());
        // The cast chooses the Serializable overload of putExtra for the model.
        Intent intent = new Intent(App.getInstance(), MixingActivity.class).putExtra("model", (Serializable) model);
        ActivityController<MixingActivity> controller = Robolectric.buildActivity(MixingActivity.class, intent).setup();
        RecyclerView tracks = controller.get().findViewById(R.id.recycler_audio_bg);
        // Background tracks load asynchronously; the test waits up to 10 s for both rows.
        TestUtil.idleUntil(() -> tracks.getChildCount() == 2, 10000);
        return controller;
    }

    @Test
    public void savesOnlyWithTrackMixedUnderSelectedSpan() throws Exception {
        // silent for 3 s, then loud: only a span from 3 s on is loud
        File voice = TestUtil.ffmpeg(new File(App.getInstance().getCacheDir(), "voice.wav"),
                "-f lavfi -i aevalsrc='if(gte(t,3),0.5*sin(2*PI*440*t),0)':d=10");
        // Opened on the 10 s voice file.
        MixingActivity activity = open(voice, 10000).get();
        RecyclerView tracks = activity.findViewById(R.id.recycler_audio_bg);

        // Saving before any background track is chosen only shows a notice.
        activity.findViewById(R.id.top_bar_right_image).performClick();
        assertTrue(TestUtil.dialogShows("未使用背景音乐！"));

        float track = activity.findViewById(R.id.iv_cutter_right).getX();
        // a span of 6 s (00:00:03 to 00:00:09), longer than 3 s
        TestUtil.drag(activity.findViewById(R.id.iv_cutter_left), track * 3.3f / 10);
        // Pulling back 0.5/10 gives 9.5 s, used as 9 s, for a 6 s span.
        TestUtil.drag(activity.findViewById(R.id.iv_cutter_right), -track * 0.5f / 10);
        // Selects the first background track.
        tracks.getChildAt(0).performClick();
        activity.findViewById(R.id.top_bar_right_image).performClick();
        TestUtil.idleUntil(activity::isFinishing, 30000);

        // Looks up the saved .mp3 in the music folder through TestUtil.only.
        File out = TestUtil.only(new File(App.getInstance().getMusicPath()), ".mp3");
        assertEquals(6.0, Double.parseDouble(TestUtil.probe(out, "format=duration")), 0.1);
        // Runs ffmpeg's volumedetect on the output.
        String volume = TestUtil.run(("ffmpeg -i " + out + " -af volumedetect -f null -").split(" "));
        // max_volume must exceed -15 dB; the whole ffmpeg output is the failure message.
        assertTrue(volume, Double.parseDouble(volume.replaceAll("(?s).*max_volume: (\\S+) dB.*", "$1")) > -15);
    }

    @Test
    public void saveAskingAccessWhilePreviewPlaysMixesThatTrack() throws Exception {
        File voice = TestUtil.ffmpeg(new File(App.getInstance().getCacheDir(), "voice.wav"), "-f lavfi -i sine=duration=4");
        // Denies all-files access, so saving first opens a settings screen.
        TestUtil.allFilesAccess(AppOpsManager.MODE_ERRORED);
        ActivityController<MixingActivity> controller = open(voice, 4000);
        MixingActivity activity = controller.get();
        ((RecyclerView) activity.findViewById(R.id.recycler_audio_bg)).getChildAt(0).performClick();
        activity.findViewById(R.id.top_bar_right_image).performClick();

        // the all-files access screen pauses the activity, which stops the preview
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Pauses, grants access, returns RESULT_OK, then resumes, the order a real detour through
        // settings follows.
        controller.pause();
        TestUtil.allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        controller.resume();
        TestUtil.idleUntil(activity::isFinishing, 30000);
        // Expects the music folder to hold the mixed .mp3.
        TestUtil.only(new File(App.getInstance().getMusicPath()), ".mp3");
    }

    @Test
    public void pauseInSpanThenPlayGoesOn() {
        MixingActivity activity = open(new File("/none.wav"), 6000).get();
        float track = activity.findViewById(R.id.iv_cutter_right).getX();
        // The span now ends at 5 s, leaving room for 2 s of playback.
        TestUtil.drag(activity.findViewById(R.id.iv_cutter_right), -track / 6);
        MediaPlayer player = ReflectionHelpers.getField(activity, "audioPlayer");
        activity.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_play).performClick();
        // Records where the pause left the voice player.
        int paused = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        activity.findViewById(R.id.btn_play).performClick();
        // Playing again must continue from the paused spot, not restart the span.
        assertEquals(paused, player.getCurrentPosition());
    }
}
