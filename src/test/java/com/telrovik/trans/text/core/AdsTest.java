/*
 * Tests the ad flows of the main screen: the reward prompt in front of the photo tool in ad mode
 * 2, the timed interstitial in showAdsIfDue, and the dislike dialog built from a FilterWord tree.
 * The ad settings live in static fields of AdConfig and BaseAdActivity. So each test starts from a
 * fresh EventBus, turns ads on only after MainActivity is built, and reset destroys the screen and
 * blocks ads again afterwards.
 */
package com.telrovik.trans.text.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.*;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.TestUtil;
import com.telrovik.trans.text.activity.*;
import com.telrovik.trans.text.fragment.Tab2Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() throws ReflectiveOperationException {
        // a fresh bus: screens other tests left alive would take the AdCloseEvent
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static default instance makes the next EventBus.getDefault() build a new
        // bus.
        bus.set(null, null);
        // Runs the cleanup first as well, so shared state from earlier tests is cleared;
        // controller is still null here because JUnit makes a new instance for each test.
        reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Ads are unblocked only after the screen has been built with the state reset left.
        AdConfig.adsBlocked = false;
    }

    @After
    public void reset() {
        if (controller != null) {
            controller.destroy();
        }
        TestUtil.reset();
        AdConfig.adsBlocked = true;
    }

    /** Taps the photo tool (reward flow first), then the prompt's button; returns the screen opened. */
    private String tapPhotoTool(int dialogButton) {
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Tab2Fragment)
                .findFirst().get().requireView().findViewById(R.id.pazhao).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // dialogButton 0 means no prompt is expected, and any other value, such as BUTTON_POSITIVE
        // (-1) or BUTTON_NEGATIVE (-2), needs a showing prompt.
        assertEquals(dialogButton != 0, prompt != null && prompt.isShowing());
        if (prompt != null) {
            // Nothing may start before the prompt is answered.
            assertNull(shadowOf(main).getNextStartedActivity());
            prompt.getButton(dialogButton).performClick();
            ShadowLooper.idleMainLooper();
        }
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        // Returns null when nothing was started, otherwise the class name.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void modeTwoPromptWatchRunsOnlyTheRequesterOnceAndCancelNothing() {
        // Mode 2 puts a prompt in front of the tool: cancel starts nothing, and watch runs the
        // reward flow and then opens the photo screen once.
        AdConfig.adMode = 2;
        assertNull(tapPhotoTool(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(RecognitionPhotographActivity.class.getName(), tapPhotoTool(AlertDialog.BUTTON_POSITIVE));
        // The static currentAdActivity is left empty once the reward flow has ended.
        assertNull(BaseAdActivity.currentAdActivity);
    }

    @Test
    public void otherModesAndBlockedAdsCompleteAtOnce() {
        // In the starting mode the tool opens without a prompt, and mode 2 with ads blocked does
        // the same.
        assertEquals(RecognitionPhotographActivity.class.getName(), tapPhotoTool(0));
        AdConfig.adMode = 2;
        AdConfig.adsBlocked = true;
        assertEquals(RecognitionPhotographActivity.class.getName(), tapPhotoTool(0));
    }

    /** showAdsIfDue after an ad round at `last`: "stamped interstitial". */
    private String showAds(long last) {
        // Sets the static stamp that showAdsIfDue measures its interval from; a changed stamp
        // afterwards means an ad round ran.
        BaseAdActivity.lastAdShownTime = last;
        main.adDialogShowing = false;
        main.showAdsIfDue(null, null);
        // For example, "true false" means the stamp moved but no ad dialog was flagged.
        return (BaseAdActivity.lastAdShownTime != last) + " " + main.adDialogShowing;
    }

    @Test
    public void showAdsIfDueHonoursBlockIntervalAndModes() {
        // One second ago is too recent, so nothing is shown; 3600001 ms ago, one millisecond past
        // an hour, is due, so the stamp moves and the dialog shows.
        assertEquals("false false", showAds(System.currentTimeMillis() - 1000));
        assertEquals("true true", showAds(System.currentTimeMillis() - 3600001));
        // Mode 4 with a stamp of 0 starts a round without the ad dialog, and blocking ads then
        // stops both.
        AdConfig.adMode = 4;
        assertEquals("true false", showAds(0));
        AdConfig.adsBlocked = true;
        assertEquals("false false", showAds(0));
    }

    /**
     * Builds a FilterWord whose options are the given words; a word without options is a leaf.
     */
    private static FilterWord word(String name, FilterWord... options) {
        return new FilterWord() {
            public String getName() {
                return name;
            }

            public boolean hasSecondOptions() {
                return options.length > 0;
            }

            public List<FilterWord> getOptions() {
                return Arrays.asList(options);
            }
        };
    }

    @Test
    public void dislikeDialogListsLeafWordsAndReportsTheChosenOne() {
        // Tree: A; B holding B1 and B2, with B2 holding B2a; and C. The leaves in order are A, B1,
        // B2a and C.
        FilterWord words = word("", word("A"), word("B", word("B1"), word("B2", word("B2a"))), word("C"));
        DislikeDialog dialog = new DislikeDialog(RuntimeEnvironment.getApplication(), new DislikeInfo() {
            public List<FilterWord> getFilterWords() {
                return words.getOptions();
            }

            public PersonalizationPrompt getPersonalizationPrompt() {
                return null;
            }
        });
        // chosen first collects the listed names and then the name the listener reports.
        List<String> chosen = new ArrayList<>();
        dialog.setFilterListener(w -> chosen.add(w.getName()));
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            chosen.add(((FilterWord) list.getAdapter().getItem(i)).getName());
        }
        // Clicking position 2, the third leaf B2a, reports it through the listener and closes the
        // dialog.
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("A", "B1", "B2a", "C", "B2a"), chosen);
        assertFalse(dialog.isShowing());
    }
}
