/*
 * Drives the sound-record screen under Robolectric by clicking its record and confirm views. It
 * then checks dialogs, toasts, the files in the app's music folder, the activity result and the
 * MessageEvents posted on the default EventBus. setUp grants the microphone and storage
 * permissions and registers the test as a subscriber before it builds the activity, so onEvent
 * counts every event the screen posts. Each test taps record, waits for a label or toast, and then
 * inspects the files or taps confirm.
 */
package com.telrovik.trans.text.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.telrovik.trans.text.App;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.Speech;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.entity.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SoundRecordActivityTest {

    /**
     * Number of MessageEvents received while this instance is registered; the first test expects
     * exactly one after the final confirm.
     */
    private int events;
    private ActivityController<SoundRecordActivity> screen;
    private SoundRecordActivity activity;

    /**
     * EventBus calls this for each posted MessageEvent between register in setUp and unregister in
     * tearDown.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        events++;
    }

    @Before
    public void setUp() {
        // Granted before the activity is built, so recording is permitted when record is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        EventBus.getDefault().register(this);
        screen = Robolectric.buildActivity(SoundRecordActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void tapRecord() {
        activity.findViewById(R.id.ib_sound_record).performClick();
    }

    private void confirm() {
        activity.findViewById(R.id.top_bar_right_image).performClick();
    }

    private CharSequence label(int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    /**
     * listFiles returns null if the folder does not exist, so takes()[0] and takes().length assume
     * the folder is there.
     */
    private File[] takes() {
        return new File(App.getInstance().getMusicPath()).listFiles();
    }

    @Test
    public void savedTakeIsConfirmedAndANewTakeReplacesIt() throws Exception {
        // Confirming before any take has been recorded must be refused with a dialog.
        confirm();
        assertTrue(TestUtil.dialogShows("录音未开始或结束！"));

        // The wait below needs both the duration label at one second and pastWords above zero
        // before the take is stopped.
        AtomicInteger pastWords = Speech.feedMicrophone("one two three");
        tapRecord();
        TestUtil.idleUntil(() -> "00:00:01".contentEquals(label(R.id.tv_sound_record_duration))
                && pastWords.get() > 0, 30000);
        tapRecord();
        TestUtil.idleUntil(() -> "录音已保存！".equals(ShadowToast.getTextOfLatestToast()), 30000);
        File first = takes()[0];
        // 44 + 2 * 22050 = 44144 bytes, which matches a 44-byte WAV header plus one second of
        // two-byte samples at 22050 per second.
        assertTrue(first.length() > 44 + 2 * 22050);

        // Starting a new take removes the saved one at once.
        tapRecord();
        assertFalse(first.exists());
        TestUtil.idleUntil(() -> "停止录音".contentEquals(label(R.id.tv_sound_record)), 30000);
        confirm(); // the new take is still going
        // Confirm while a take is running must not finish the screen.
        assertFalse(activity.isFinishing());
        tapRecord();
        // Two toasts have now been shown, one per saved take, and only the newest take is left in
        // the folder.
        TestUtil.idleUntil(() -> ShadowToast.shownToastCount() == 2, 30000);
        assertEquals(1, takes().length);

        // Confirming a saved take posts one MessageEvent, sets RESULT_OK and finishes the screen.
        confirm();
        assertEquals(1, events);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringATakeStopsIt() {
        tapRecord();
        TestUtil.idleUntil(() -> "停止录音".contentEquals(label(R.id.tv_sound_record)), 30000);
        // Tearing the screen down in the middle of a take must still stop and save it, which the
        // save toast shows.
        screen.pause().stop().destroy();
        TestUtil.idleUntil(() -> "录音已保存！".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void failedTakeCannotBeConfirmed() {
        // Every read from the shadow recorder returns -1, so the take fails instead of saving.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return -1; // a failed read
            }
        });
        tapRecord();
        TestUtil.idleUntil(() -> "录音保存失败！".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // A failed take leaves no file behind.
        assertEquals(0, takes().length);

        // Confirming after a failure shows a refusal dialog, posts no event and keeps the screen
        // open.
        confirm();
        assertTrue(TestUtil.dialogShows("录音保存失败，无法进行确认操作！"));
        assertEquals(0, events);
        assertFalse(activity.isFinishing());
    }
}
