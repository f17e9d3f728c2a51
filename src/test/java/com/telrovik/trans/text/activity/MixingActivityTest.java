package com.telrovik.trans.text.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.trans.text.App;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.entity.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
public class MixingActivityTest {

    @Test
    public void savesOnlyWithTrackMixedUnderSelectedSpan() throws Exception {
        // silent for 3 s, then loud: only a span from 3 s on is loud
        File voice = TestUtil.ffmpeg(new File(App.getInstance().getCacheDir(), "voice.wav"),
                "-f lavfi -i aevalsrc='if(gte(t,3),0.5*sin(2*PI*440*t),0)':d=10");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaModel model = new MediaModel();
        model.setPath(voice.getPath());
        Intent intent = new Intent(App.getInstance(), MixingActivity.class).putExtra("model", (Serializable) model);
        MixingActivity activity = Robolectric.buildActivity(MixingActivity.class, intent).setup().get();
        RecyclerView tracks = activity.findViewById(R.id.recycler_audio_bg);
        TestUtil.idleUntil(() -> tracks.getChildCount() == 2, 10000);

        activity.findViewById(R.id.top_bar_right_image).performClick();
        assertTrue(TestUtil.dialogShows("未使用背景音乐！"));

        float track = activity.findViewById(R.id.iv_cutter_right).getX();
        // a span of 6 s (00:00:03 to 00:00:09), longer than 3 s
        TestUtil.drag(activity.findViewById(R.id.iv_cutter_left), track * 3.3f / 10);
        TestUtil.drag(activity.findViewById(R.id.iv_cutter_right), -track * 0.5f / 10);
        tracks.getChildAt(0).performClick();
        activity.findViewById(R.id.top_bar_right_image).performClick();
        TestUtil.idleUntil(activity::isFinishing, 30000);

        File out = TestUtil.only(new File(App.getInstance().getMusicPath()), ".mp3");
        assertEquals(6.0, Double.parseDouble(TestUtil.probe(out, "format=duration")), 0.1);
        String volume = TestUtil.run(("ffmpeg -i " + out + " -af volumedetect -f null -").split(" "));
        assertTrue(volume, Double.parseDouble(volume.replaceAll("(?s).*max_volume: (\\S+) dB.*", "$1")) > -15);
    }
}
