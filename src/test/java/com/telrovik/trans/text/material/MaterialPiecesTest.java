/*
 * Pins down three Material Components behaviours under Robolectric: padding grown by window insets
 * in both layout directions, integer tint modes turned into PorterDuff modes, and theme-overlay
 * wrapping of a context. Inputs come from Robolectric attribute sets on the application context.
 */
package com.telrovik.trans.text.material;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.Insets;
import androidx.core.view.*;

import com.google.android.material.R;
import com.google.android.material.internal.t;
import com.google.android.material.theme.a.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MaterialPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Padding start 1 top 2 end 3 bottom 4; insets 10 20 30 40 (left top right bottom) twice. */
    private String paddingAfterInsets(int direction) {
        // Without this flag Android resolves every view as left-to-right, so the RTL case would
        // give the same result as LTR.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        View view = new FrameLayout(context);
        view.setLayoutDirection(direction);
        view.setPaddingRelative(1, 2, 3, 4);
        // Top is not requested, so top padding stays 2 in both directions.
        t.doOnApplyWindowInsets(view, Robolectric.buildAttributeSet().addAttribute(R.attr.paddingLeftSystemWindowInsets, "true")
                .addAttribute(R.attr.paddingRightSystemWindowInsets, "true")
                .addAttribute(R.attr.paddingBottomSystemWindowInsets, "true").build(), 0, 0, null);
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(10, 20, 30, 40)).build();
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        // The repeated dispatch makes the expected values show insets added once, not on top of
        // padding that has already grown.
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        return view.getPaddingLeft() + " " + view.getPaddingTop() + " " + view.getPaddingRight() + " " + view.getPaddingBottom();
    }

    @Test
    public void insetsAddOnceToCapturedPaddingOnTheirOwnSides() {
        // LTR adds left 10, right 30 and bottom 40 to 1, 3 and 4; in RTL start padding sits on the
        // right, so left is 3+10 and right is 1+30.
        assertEquals("11 2 33 44", paddingAfterInsets(View.LAYOUT_DIRECTION_LTR));
        assertEquals("13 2 31 44", paddingAfterInsets(View.LAYOUT_DIRECTION_RTL));
    }

    @Test
    public void tintModeValuesMapToPorterDuffModes() {
        StringBuilder modes = new StringBuilder();
        // 3, 5, 9, 14, 15 and 16 are android:tintMode's values; 7 is none of them, so the XOR
        // default passed in comes back.
        for (int value : new int[] {3, 5, 9, 14, 15, 16, 7}) {
            modes.append(t.parseTintMode(value, PorterDuff.Mode.XOR)).append(' ');
        }
        assertEquals("SRC_OVER SRC_IN SRC_ATOP MULTIPLY SCREEN ADD XOR ", modes.toString());
    }

    @Test
    public void themeOverlayWrapsOnce() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();
        Context themed = a.wrap(context, attrs, 0, 0);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) themed).getThemeResId());
        // Wrapping an already wrapped context returns it as is, and with no overlay attribute the
        // original context comes back.
        assertSame(themed, a.wrap(themed, attrs, 0, 0));
        assertSame(context, a.wrap(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
