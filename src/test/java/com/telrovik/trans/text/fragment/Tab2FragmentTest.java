/*
 * Drives the main screen's tool buttons under Robolectric: some open their screen directly, others
 * go through the media picker, whose result is fed back to MainActivity. tap clicks a tool and
 * returns the next started intent, and pick runs a real picker on such an intent. FakeMediaStore
 * entries decide what each picker lists. TestUtil makes the input clip with ffmpeg and reads
 * stream fields of the converted outputs.
 */
package com.telrovik.trans.text.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.trans.text.App;
import com.telrovik.trans.text.FakeMediaStore;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.activity.CutterAudioActivity;
import com.telrovik.trans.text.activity.LocalAudioActivity;
import com.telrovik.trans.text.activity.MainActivity;
import com.telrovik.trans.text.activity.PickerMediaActivity;
import com.telrovik.trans.text.activity.RecognitionPhotographActivity;
import com.telrovik.trans.text.activity.VideoToAudioActivity;
import com.telrovik.trans.text.entity.MediaModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Tab2FragmentTest {

    @After
    public void resetAdState() {
        TestUtil.reset();
    }

    /**
     * Returns null if the click started nothing, so callers' getComponent() then throws
     * NullPointerException.
     */
    private static Intent tap(MainActivity main, int tool) {
        main.findViewById(tool).performClick();
        TestUtil.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the picker, picks the one row it lists; the screen the tab starts then. */
    private static Intent pick(MainActivity main, Intent request) {
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, request).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_picker_media);
        // Rows may appear after setup returns, so this waits for exactly one; the store holds one
        // video entry and one audio entry.
        TestUtil.idleUntil(() -> list.getChildCount() == 1, 10000);
        list.getChildAt(0).performClick();
        picker.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        // Robolectric does not route a result back by itself, so the picker's result code and
        // intent are handed to MainActivity as the answer to request.
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestUtil.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void toolsOpenTheirScreensEditorsThroughPickerOfTheirKind() throws Exception {
        // Makes a real 2-second 64x64 clip with a sine-tone track, encoded mpeg4/aac, because the
        // video-to-audio conversion below reads this file.
        File clip = TestUtil.ffmpeg(new File(App.getInstance().getCacheDir(), "clip.mp4"),
                "-f lavfi -i testsrc=duration=2:size=64x64:rate=10 -f lavfi -i sine=duration=2 -shortest -c:v mpeg4 -c:a aac");
        FakeMediaStore store = new FakeMediaStore();
        store.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, 2000);
        // The audio entry is only a path, compared as a string on the cutter intent.
        store.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File("/a/audio.mp3"), 2000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LocalAudioActivity.class.getName(), tap(main, R.id.yunyin).getComponent().getClassName());
        assertEquals(RecognitionPhotographActivity.class.getName(), tap(main, R.id.pazhao).getComponent().getClassName());

        Intent cutter = pick(main, tap(main, R.id.caijian));
        assertEquals(CutterAudioActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals("/a/audio.mp3", ((MediaModel) cutter.getParcelableExtra("model")).getPath());
        Intent convert = pick(main, tap(main, R.id.shipin));
        for (int format : new int[]{R.id.rb_video_to_audio_mp3, R.id.rb_video_to_audio_wav}) {
            // Each pass reuses the video-pick intent on a fresh activity, selects one format, taps
            // the top bar's right image, and waits for the activity to finish.
            VideoToAudioActivity activity = Robolectric.buildActivity(VideoToAudioActivity.class, convert).setup().get();
            activity.findViewById(format).performClick();
            activity.findViewById(R.id.top_bar_right_image).performClick();
            TestUtil.idleUntil(activity::isFinishing, 30000);
        }
        File music = new File(App.getInstance().getMusicPath());
        assertEquals("mp3\naudio", TestUtil.probe(TestUtil.only(music, ".mp3"), "stream=codec_name,codec_type"));
        // The wav output is expected at 16000 Hz, unlike the clip's audio, since ffmpeg's sine
        // source defaults to 44100 Hz.
        assertEquals("audio\n16000", TestUtil.probe(TestUtil.only(music, ".wav"), "stream=codec_type,sample_rate"));
    }

    @Test
    public void videoToAudioShowsNameOfVideoWithoutExtension() {
        // With no extension the label is the whole last path segment: "/sdcard/DCIM/clip" shows as
        // "clip".
        Intent intent = new Intent(App.getInstance(), VideoToAudioActivity.class).putExtra("videoPath", "/sdcard/DCIM/clip");
        VideoToAudioActivity activity = Robolectric.buildActivity(VideoToAudioActivity.class, intent).setup().get();
        assertEquals("clip", ((TextView) activity.findViewById(R.id.tv_video_to_audio1)).getText().toString());
        assertEquals("格式：", ((TextView) activity.findViewById(R.id.tv_video_to_audio2)).getText().toString());
    }
}
