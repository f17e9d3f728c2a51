/*
 * Drives the audio picker, whose "flag" extra decides what confirming a choice does. Flag 1 opens
 * the cutter and flag 2 the mixer, while flag 3 returns the chosen MediaModel as a result. open
 * fills a fake MediaStore with two rows: one outside the app's music folder and one inside it. It
 * then waits for the expected number of list rows. confirmFirst selects the first row, confirms,
 * and returns whatever activity was started. The access test and the release test reuse the same
 * screen.
 */
package com.telrovik.trans.text.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.trans.text.App;
import com.telrovik.trans.text.FakeMediaStore;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.entity.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PickerAudioActivityTest {
    /**
     * A song outside the app's own music folder.
     */
    private static final String SONG = "/sdcard/song.mp3";

    private static PickerAudioActivity open(int flag, int rows) {
        FakeMediaStore store = new FakeMediaStore();
        store.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(SONG), 2000);
        // Lies in the app's music folder, which flag 3 leaves out.
        store.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(App.getInstance().getMusicPath() + "/cut.mp3"), 2000);
        Intent intent = new Intent(App.getInstance(), PickerAudioActivity.class).putExtra("flag", flag);
        PickerAudioActivity activity = Robolectric.buildActivity(PickerAudioActivity.class, intent).setup().get();
        // Waits up to 10 s for the list to reach the given row count.
        TestUtil.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.recycler_audio)).getChildCount() == rows, 10000);
        return activity;
    }

    private static View firstRow(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_audio)).getChildAt(0);
    }

    private static Intent confirmFirst(Activity activity) {
        firstRow(activity).performClick();
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // Confirming a selection must finish the picker. The next started activity is returned, or
        // null when the picker only sets a result.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsAllAudioAndOpensCutterOrMixing() {
        PickerAudioActivity activity = open(1, 2);
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // Confirming with nothing selected only shows a toast.
        assertEquals("请选择音频！", ShadowToast.getTextOfLatestToast());

        assertEquals(CutterAudioActivity.class.getName(), confirmFirst(activity).getComponent().getClassName());
        // The same first row opens the cutter under flag 1 and the mixer under flag 2.
        assertEquals(MixingActivity.class.getName(), confirmFirst(open(2, 2)).getComponent().getClassName());
    }

    @Test
    public void flagThreeLeavesOutOwnFolderAndReturnsModel() {
        // Only one row is expected, the song outside the app's folder.
        PickerAudioActivity activity = open(3, 1);
        assertNull(confirmFirst(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // No activity is started; RESULT_OK carries the chosen song's MediaModel.
        assertEquals(SONG, ((MediaModel) shadowOf(activity).getResultIntent().getParcelableExtra("model")).getPath());
    }

    @Test
    public void accessGrantedInSettingsListsAudioUncovered() {
        TestUtil.allFilesAccess(AppOpsManager.MODE_ERRORED);
        PickerAudioActivity activity = open(1, 0);
        // Denied access opens settings first, and that screen is cancelled.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        View empty = activity.findViewById(R.id.empty_view);
        // The empty view's grant button opens settings again.
        TestUtil.click(empty, "去授权");

        TestUtil.allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Returning with access granted lists both rows and hides the empty view.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        TestUtil.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.recycler_audio)).getChildCount() == 2, 10000);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void destroyReleasesPlayer() {
        // Built without extras, since only the player's release on destroy is checked.
        ActivityController<PickerAudioActivity> controller = Robolectric.buildActivity(PickerAudioActivity.class).setup();
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "player");
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
