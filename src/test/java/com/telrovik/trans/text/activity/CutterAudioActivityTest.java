/*
 * Exercises the audio cutter screen under Robolectric. Each test opens it through open on one
 * file, whose length the shadow player reports as 6 s. It then drags the two cutter handles,
 * answers the format and name dialogs, and presses export or play. Results are checked on the
 * exported file through TestUtil.probe, on the media scanner record, or on the private MediaPlayer
 * read by reflection. reset runs after every test and hands clean-up of shared helper state to
 * TestUtil.
 */
package com.telrovik.trans.text.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrovik.trans.text.App;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.entity.MediaModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CutterAudioActivityTest {

    @After
    public void reset() {
        TestUtil.reset();
    }

    private static ActivityController<CutterAudioActivity> open(File audio) {
        // Every data source is reported as 6000 ms long with no preparation delay. The timeline
        // therefore spans 6 s even for the missing "/none.wav" that three tests open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        MediaModel model = new MediaModel();
        model.setPath(audio.getPath());
        // The cast chooses the Parcelable overload of putExtra for the model.
        Intent intent = new Intent(App.getInstance(), CutterAudioActivity.class).putExtra("model", (Parcelable) model);
        ActivityController<CutterAudioActivity> controller = Robolectric.buildActivity(CutterAudioActivity.class, intent).setup();
        // Flushes work queued during setup so tests start from a settled screen.
        TestUtil.idle();
        return controller;
    }

    private static View dialog() {
        // Idling first lets a dialog opened by the previous click be shown before the latest one
        // is taken; its decor view is returned so helpers can search it by text.
        TestUtil.idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String text(CutterAudioActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Chooses wav and the name, exports and waits for the screen to close. */
    private static void exportWav(CutterAudioActivity activity, String name) {
        activity.findViewById(R.id.ll_geshi).performClick();
        TestUtil.click(dialog(), "wav");
        activity.findViewById(R.id.ll_name).performClick();
        ((EditText) dialog().findViewById(R.id.qmui_dialog_edit_input)).setText(name);
        TestUtil.click(dialog(), "确定");
        activity.findViewById(R.id.qib_export).performClick();
        // Export runs asynchronously, and the screen finishing is the signal that it is done; the
        // wait is capped at 30000 ms.
        TestUtil.idleUntil(activity::isFinishing, 30000);
    }

    @Test
    public void exportsSelectedSpanUnderChosenNameAndFormat() throws Exception {
        CutterAudioActivity activity = open(TestUtil.ffmpeg(new File(App.getInstance().getCacheDir(), "tone.wav"),
                "-f lavfi -i sine=duration=6")).get();
        // The right handle starts at the end of the 6 s track, so its x is the track length in
        // pixels.
        float track = activity.findViewById(R.id.iv_cutter_right).getX();
        // Dragging by 1.3/6 of the track puts the start at 1.3 s, shown in whole seconds as
        // 00:00:01.
        TestUtil.drag(activity.findViewById(R.id.iv_cutter_left), track * 1.3f / 6);
        // Moving back by 1.5/6 puts the end at 4.5 s, shown as 00:00:04.
        TestUtil.drag(activity.findViewById(R.id.iv_cutter_right), -track * 1.5f / 6);
        assertEquals("00:00:01", text(activity, R.id.tv_start_time));
        assertEquals("00:00:04", text(activity, R.id.tv_end_time));

        exportWav(activity, "cut");

        File out = new File(App.getInstance().getMusicPath(), "cut.wav");
        // With a 0.05 s tolerance, only the whole-second span 1 s to 4 s (3 s) passes; the raw 1.3
        // s to 4.5 s span would give 3.2 s.
        assertEquals(3.0, Double.parseDouble(TestUtil.probe(out, "format=duration")), 0.05);
        // The exported file must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
    }

    @Test
    public void exportUnderNameOfEarlierExportReplacesIt() throws Exception {
        // A 1 s file already sits under the name the export will use.
        File earlier = TestUtil.ffmpeg(new File(App.getInstance().getMusicPath(), "cut.wav"), "-f lavfi -i sine=duration=1");
        CutterAudioActivity activity = open(TestUtil.ffmpeg(new File(App.getInstance().getCacheDir(), "tone.wav"),
                "-f lavfi -i sine=duration=6")).get();
        // Pulling the right handle back one sixth leaves a 0 to 5 s span.
        TestUtil.drag(activity.findViewById(R.id.iv_cutter_right), -activity.findViewById(R.id.iv_cutter_right).getX() / 6);
        exportWav(activity, "cut");
        // The same path now probes at 5 s, so the export wrote over the earlier file rather than
        // choosing another name.
        assertEquals(5.0, Double.parseDouble(TestUtil.probe(earlier, "format=duration")), 0.05);
    }

    @Test
    public void emptyNameShowsTip() {
        CutterAudioActivity activity = open(new File("/none.wav")).get();
        activity.findViewById(R.id.ll_name).performClick();
        View name = dialog();
        // Confirms the name dialog with its input left empty.
        TestUtil.click(name, "确定");

        assertNotNull(TestUtil.findText(dialog(), "名称不能为空哦！"));
        // The tip appears while the name dialog stays attached, and the name label keeps its
        // default text.
        assertTrue(name.isAttachedToWindow());
        assertEquals("自动命名", text(activity, R.id.tv_name));
    }

    @Test
    public void pauseInSpanThenPlayGoesOn() {
        CutterAudioActivity activity = open(new File("/none.wav")).get();
        float track = activity.findViewById(R.id.iv_cutter_right).getX();
        // The span now ends at 5 s, so the 2 s of playback below stays inside it.
        TestUtil.drag(activity.findViewById(R.id.iv_cutter_right), -track / 6);
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        activity.findViewById(R.id.qib_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.qib_play).performClick();
        // Pausing after 2 s of looper time records the position to resume from.
        int paused = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        activity.findViewById(R.id.qib_play).performClick();
        // Playing again must continue from the paused position, not jump back to the span start.
        assertEquals(paused, player.getCurrentPosition());
    }

    @Test
    public void destroyReleasesPlayer() {
        ActivityController<CutterAudioActivity> controller = open(new File("/none.wav"));
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mediaPlayer");
        // END is the shadow player's state after release, so destroying the screen must release
        // its player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
