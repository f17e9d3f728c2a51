/*
 * Drives the local audio list, which shows the music folder's audio from MediaStore. Each row can
 * play or pause, and tapping a row opens ToTextActivity. startWith writes silent WAV files, adds a
 * matching MediaStore row and shadow player duration for each, and then builds the screen. The
 * player is read by reflection to check playback and release. One test covers denied all-files
 * access and the return from settings.
 */
package com.telrovik.trans.text.activity;

import static com.telrovik.trans.text.TestUtil.dialogShows;
import static com.telrovik.trans.text.TestUtil.findText;
import static com.telrovik.trans.text.TestUtil.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.trans.text.R;
import com.telrovik.trans.text.FakeMediaStore;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.entity.MediaModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalAudioActivityTest {

    @After
    public void tearDown() {
        TestUtil.reset();
    }

    // Silent WAVs in the music folder ("long*" 181 s, others 2 s) and their MediaStore rows.
    private static ActivityController<LocalAudioActivity> startWith(String... names) throws Exception {
        FakeMediaStore store = new FakeMediaStore();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The folder is created so the WAV files can be written into it.
        music.mkdirs();
        for (String name : names) {
            int seconds = name.startsWith("long") ? 181 : 2;
            File file = TestUtil.ffmpeg(new File(music, name), "-f lavfi -i anullsrc=r=8000:cl=mono -t " + seconds);
            store.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, seconds * 1000L);
            // The shadow player is given the same duration for this path as the MediaStore row.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        }
        return Robolectric.buildActivity(LocalAudioActivity.class).setup();
    }

    @Test
    public void listsMusicFolderAndPlaysPausesSwitchesAndStops() throws Exception {
        ActivityController<LocalAudioActivity> controller = startWith("one.wav", "two.wav");
        RecyclerView list = controller.get().findViewById(R.id.recycler_audio);
        assertNotNull(findText(row(list, 0), "one.wav"));
        // The 2 s files are listed with their length in hours, minutes and seconds.
        assertNotNull(findText(row(list, 0), "00:00:02"));
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "player");

        row(list, 0).findViewById(R.id.iv_play).performClick();
        assertTrue(player.isPlaying());
        // The playing row is shown selected, and a second tap pauses it and clears the selection.
        assertTrue(row(list, 0).isSelected());

        row(list, 0).findViewById(R.id.iv_play).performClick();
        assertFalse(player.isPlaying());
        assertFalse(row(list, 0).isSelected());

        row(list, 0).findViewById(R.id.iv_play).performClick();
        // Starting another row keeps the player going but moves the selection to that row.
        row(list, 1).findViewById(R.id.iv_play).performClick();
        assertTrue(player.isPlaying());
        assertFalse(row(list, 0).isSelected());
        assertTrue(row(list, 1).isSelected());

        // Pausing the screen stops playback and clears the selected row.
        controller.pause();
        assertFalse(player.isPlaying());
        assertFalse(row(list, 1).isSelected());
    }

    @Test
    public void leavingReleasesThePlayer() throws Exception {
        // Started with no files, so only the player's release is checked.
        ActivityController<LocalAudioActivity> controller = startWith();
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "player");
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void shortItemOpensToTextLongItemShowsDialog() throws Exception {
        Activity activity = startWith("long.wav", "short.wav").get();

        RecyclerView list = activity.findViewById(R.id.recycler_audio);
        // The 181 s file is over 180 s, so tapping it shows the limit dialog and starts nothing.
        row(list, 0).performClick();
        assertTrue(dialogShows("非常抱歉，暂时只支持3分钟以内的音频转文字！"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(list, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToTextActivity.class.getName(), next.getComponent().getClassName());
        // The short file opens ToTextActivity with its MediaModel under "model".
        assertEquals("short.wav", ((MediaModel) next.getParcelableExtra("model")).getName());
    }

    @Test
    public void deniedStorageShowsPromptAndEmptyListThenSettingsReturnLoads() throws Exception {
        // Access is denied before the screen starts, so it opens a settings screen first; the
        // cancelled result is delivered next.
        TestUtil.allFilesAccess(AppOpsManager.MODE_ERRORED);
        Activity activity = startWith("one.wav").get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        View empty = activity.findViewById(R.id.empty_view);
        assertNotNull(findText(empty, "未授予访问存储权限，无法访问本地音频"));
        RecyclerView list = activity.findViewById(R.id.recycler_audio);
        // Lays out the list so its empty-state text exists to be found.
        TestUtil.layout(list);
        assertNotNull(findText(list, "暂无音频"));
        findText(empty, "去授权").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The grant button opens the all-files access settings screen.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        TestUtil.allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Granting access and returning with RESULT_OK loads the file and hides the empty view.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertNotNull(findText(row(list, 0), "one.wav"));
        assertEquals(View.GONE, empty.getVisibility());
    }
}
