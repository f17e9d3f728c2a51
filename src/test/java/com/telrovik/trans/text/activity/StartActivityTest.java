/*
 * Checks the first-run privacy gate of the start screen. While no answer is stored, the screen
 * shows a PrivacyDialog and starts nothing. Agreeing stores false under "first" in the
 * "LuckyPrivacy" preferences, starts LauncherActivity and finishes the screen. Declining finishes
 * it and leaves the flag at its default. Robolectric gives each test fresh preferences, so each
 * test begins as a first run.
 */
package com.telrovik.trans.text.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.telrovik.trans.text.R;
import com.telrovik.trans.text.view.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Defaults to true when nothing has been written, so true means the user has not yet agreed.
     */
    private static boolean firstRunFlag() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).getBoolean("first", true);
    }

    @Test
    public void agreeStoresFlagAndOpensLauncher() {
        StartActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        // Nothing is started until the dialog is answered.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.findViewById(R.id.positive).performClick();

        assertFalse(firstRunFlag());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineFinishesWithoutLauncher() {
        StartActivity activity = start();
        // Declining must finish the screen without starting the launcher or storing an answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.negtive).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(firstRunFlag());
    }

    @Test
    public void secondRunGoesStraightToLauncher() {
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Clears the recorded dialogs, so getLatestDialog below only sees a dialog that the second
        // launch shows.
        ShadowDialog.reset();

        // This second launch in the same test reads the stored false flag and skips the dialog.
        StartActivity second = start();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
