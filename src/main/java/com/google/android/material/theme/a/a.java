/*
 * Wraps a context in the theme overlay named by the materialThemeOverlay attribute, then applies
 * any android:theme or app theme attribute from the same attribute set on top of it. wrap calls
 * the material reader first and the android reader second. The second overlay is applied with
 * force, so where the two overlap its values win.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a {
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};
    /**
     * Order matters: obtainAndroidThemeOverlayId() reads index 0 and then index 1.
     */
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};

    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, ANDROID_THEME_OVERLAY_ATTRS);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        // android:theme wins; the app theme attribute counts only when the first resolves to 0.
        // Example: ids 0 and X give X, and ids Y and X give Y.
        return resourceId == 0 ? resourceId2 : resourceId;
    }

    private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // Unlike the other reader, this one also consults the default style attribute and
        // resource, so a style can supply the overlay.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public static Context wrap(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int enforcedThemeId = obtainMaterialThemeOverlayId(context, attributeSet, defStyleAttr, defStyleRes);
        // Wrapping is skipped when the context already carries exactly this theme resource, which
        // keeps repeated calls from stacking wrappers.
        boolean alreadyThemed = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == enforcedThemeId;
        if (enforcedThemeId == 0 || alreadyThemed) {
            return context;
        }
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, enforcedThemeId);
        int themeOverlayId = obtainAndroidThemeOverlayId(context, attributeSet);
        if (themeOverlayId != 0) {
            themedContext.getTheme().applyStyle(themeOverlayId, true);
        }
        return themedContext;
    }
}
