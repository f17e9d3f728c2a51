package com.telrovik.trans.text.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SoundRecordFragmentTest {

    @After
    public void tearDown() {
        TestUtil.reset();
    }

    /** Tab 1 of the main screen, in a channel allowed to transcribe. */
    private static View openTab() {
        AdConfig.setChannel("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SoundRecordFragment) {
                return fragment.requireView();
            }
        }
        throw new AssertionError();
    }

    /** Taps record and waits until the words have been heard; the take goes on. */
    private static File startTake(View tab, String words) throws Exception {
        AtomicInteger pastWords = Speech.feedMicrophone(words);
        tab.findViewById(R.id.btn_record).performClick();
        TestUtil.idleUntil(() -> pastWords.get() > 5000, 30000);
        return new File(App.getInstance().getMusicPath()).listFiles()[0];
    }

    @Test
    public void takeIsRecognisedStoredCopiedAndCleared() throws Exception {
        TestUtil.startServer();
        View tab = openTab();
        TextView text = tab.findViewById(R.id.ed_to_text);
        File take = startTake(tab, "the quick brown fox");
        tab.findViewById(R.id.btn_record).performClick();
        TestUtil.idleUntil(() -> text.length() > 0, 60000);

        ToTextRecordModel stored = LitePal.where("path=?", take.getPath()).findFirst(ToTextRecordModel.class);
        assertEquals(2, stored.getStatus());
        assertEquals(text.getText().toString(), stored.getText());
        assertTrue(stored.getText(), stored.getText().contains("brown fox"));

        tab.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals(stored.getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tab.findViewById(R.id.btn_clear).performClick();
        assertEquals("", text.getText().toString());
        tab.findViewById(R.id.btn_copy).performClick();
        assertEquals("没有可以复制的内容！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedPathRestoresItsTextWithoutTheServer() throws Exception {
        TestUtil.startServer().stop(); // the setting points at a closed port
        View tab = openTab();
        ToTextRecordModel done = new ToTextRecordModel();
        done.setPath(startTake(tab, "hello").getPath());
        done.setText("stored words");
        done.setStatus(2);
        done.saveOrUpdate();

        tab.findViewById(R.id.btn_record).performClick();
        TextView text = tab.findViewById(R.id.ed_to_text);
        TestUtil.idleUntil(() -> text.length() > 0, 30000);
        assertEquals("stored words", text.getText().toString());
    }
}
