package com.telrovik.trans.text.activity;

import static com.telrovik.trans.text.TestUtil.dialogShows;
import static com.telrovik.trans.text.TestUtil.findText;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.telrovik.trans.text.R;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.core.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DistinguishActivityTest {
    @Before
    public void setUp() throws Exception {
        TestUtil.startServer();
        // As the launcher sets it when the backend answers closeAd 1.
        AdConfig.adsBlocked = true;
    }

    @After
    public void tearDown() {
        TestUtil.reset();
    }

    private static Activity open(String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistinguishActivity.class)
                .putExtra("PicturePath", TestUtil.picture(text).getPath());
        return Robolectric.buildActivity(DistinguishActivity.class, intent).setup().get();
    }

    @Test
    public void printedTextLandsInEditBoxAndCopies() throws Exception {
        Activity activity = open("HELLO OCR 42");
        EditText text = activity.findViewById(R.id.etDistinguish);
        // Waits up to 30 s for recognition to put any text into the box before comparing it.
        TestUtil.idleUntil(() -> text.length() > 0, 30000);
        assertEquals("HELLO OCR 42", text.getText().toString());
        // The picture preview loads separately from the text, so it gets its own wait.
        TestUtil.idleUntil(() -> ((ImageView) activity.findViewById(R.id.ivPicture)).getDrawable() != null, 10000);

        activity.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("HELLO OCR 42", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void blankPictureGivesNoticeAndEmptyCopyAndShareTheirs() throws Exception {
        // A picture made from empty text gives nothing to recognise.
        Activity activity = open("");
        TestUtil.idleUntil(() -> dialogShows("未识别到内容"), 30000);

        // With the box empty, copy and share each show their own notice instead of acting.
        activity.findViewById(R.id.btnCopy).performClick();
        assertTrue(dialogShows("无内容可复制"));
        activity.findViewById(R.id.btnShare).performClick();
        assertTrue(dialogShows("无内容可分享"));
    }

    @Test
    public void unreadablePictureShowsFailTipAndHidesLoading() {
        // The path names a file that does not exist.
        Robolectric.buildActivity(DistinguishActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DistinguishActivity.class).putExtra("PicturePath", "/sdcard/Pictures/deleted.png")).setup();
        TestUtil.idleUntil(() -> dialogShows("文件错误"), 10000);
        // Besides the error tip, no dialog still showing may hold the loading text "正在提取...".
        assertFalse(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && findText(d.getWindow().getDecorView(), "正在提取...") != null));
    }

    @Test
    public void noPathCloses() {
        // Without the PicturePath extra the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(DistinguishActivity.class).setup().get().isFinishing());
    }
}
