/*
 * Drives the photo-to-text camera screen: preview, flash, lens switch, shutter and album pick.
 * Both the shutter and the album pick open DistinguishActivity with a picture path. start grants
 * camera permission and settles the screen. CameraEngine2.IMAGE_PROPERTY names the picture file
 * used as the captured frame and is cleared after every test. The album test builds the picker
 * from the intent the screen asked for a result with, then feeds the picker's result back.
 */
package com.telrovik.trans.text.activity;

import static com.telrovik.trans.text.TestUtil.dialogShows;
import static com.telrovik.trans.text.TestUtil.findText;
import static com.telrovik.trans.text.TestUtil.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.trans.text.App;
import com.telrovik.trans.text.FakeMediaStore;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.TestUtil;
import com.zero.magicshow.core.widget.MagicCameraView2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import lib.camera.core.engine.camera.CameraEngine2;

@RunWith(RobolectricTestRunner.class)
public class RecognitionPhotographActivityTest {

    @After
    public void tearDown() {
        // Clears the frame property so it cannot reach later tests.
        System.clearProperty(CameraEngine2.IMAGE_PROPERTY);
        TestUtil.reset();
    }

    private static Activity start() {
        // Granting the camera permission first lets the preview open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(RecognitionPhotographActivity.class).setup().get();
        TestUtil.idle();
        return activity;
    }

    private static void assertFlash(ImageButton flash, boolean on) {
        assertEquals(on, flash.isSelected());
        // The flash state is checked through the selected flag and through which drawable resource
        // the button shows.
        assertEquals(on ? R.mipmap.ic_photograph_flash : R.mipmap.ic_photograph_flash_f,
                shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void previewFlashSwitchAndShutterOpenDistinguishWithSavedFrame() throws Exception {
        // The captured frame will be this picture, made from the text "HELLO".
        System.setProperty(CameraEngine2.IMAGE_PROPERTY, TestUtil.picture("HELLO").getPath());
        Activity activity = start();
        // The preview view is inserted as the container's first child.
        assertTrue(((ViewGroup) activity.findViewById(R.id.camera_container)).getChildAt(0) instanceof MagicCameraView2);

        ImageButton flash = activity.findViewById(R.id.qib_flash);
        flash.performClick();
        assertFlash(flash, true);
        activity.findViewById(R.id.qib_switch).performClick();
        // Switching lens turns the flash off.
        assertFlash(flash, false);
        // The front lens has no flash.
        flash.performClick();
        assertFlash(flash, false);

        activity.findViewById(R.id.qib_photograph).performClick();
        // Saving the frame is asynchronous; waits up to 10 s for the next activity to start.
        TestUtil.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DistinguishActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("PicturePath"));
        // The frame is saved, not empty, into the app's pictures folder.
        assertEquals(App.getInstance().getPicturesPath(), saved.getParent());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void shutterTappedBeforeTheCameraStaysUsable() {
        Activity activity = Robolectric.buildActivity(RecognitionPhotographActivity.class).setup().get();
        View shutter = activity.findViewById(R.id.qib_photograph); // no camera yet: permission asked
        shutter.performClick();
        // Tapping the shutter with no camera open must leave it clickable.
        assertTrue(shutter.isClickable());
    }

    @Test
    public void albumPickerListsPicturesWithinLimitsAndPickOpensDistinguish() throws Exception {
        FakeMediaStore store = new FakeMediaStore();
        // put returns the file it listed, kept here to match the first grid row.
        File first = store.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File.createTempFile("one", ".png"), 0);
        store.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File.createTempFile("two", ".png"), 0);
        // A video is listed too.
        store.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, File.createTempFile("clip", ".mp4"), 5000);
        Activity activity = start();

        activity.findViewById(R.id.qtv_album).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // Builds the picker from the very intent the screen asked for a result with.
        Activity picker = Robolectric.buildActivity(PickerMediaActivity.class, ask.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        assertNotNull(findText(row(grid, 0), first.getName()));

        findText(picker.findViewById(R.id.top_bar), "确定").performClick();
        // Confirming with nothing picked shows a notice.
        assertTrue(dialogShows("请选择图片"));
        row(grid, 0).performClick();
        row(grid, 1).performClick();
        // Picking a second picture is refused with the one-picture limit notice.
        assertTrue(dialogShows("最多1张图片"));

        findText(picker.findViewById(R.id.top_bar), "确定").performClick();
        // Hands the picker's result code and intent back to the camera screen.
        shadowOf(activity).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DistinguishActivity.class.getName(), next.getComponent().getClassName());
        // The picked picture's own path is passed on to DistinguishActivity.
        assertEquals(first.getPath(), next.getStringExtra("PicturePath"));
    }
}
