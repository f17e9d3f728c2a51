package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a {
    private static final int[] b_3 = {R.attr.materialThemeOverlay};
    /**
     * Order matters: a() reads index 0 and then index 1.
     */
    private static final int[] a = {16842752, R.attr.theme};

    private static int a(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, a);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        // The first attribute wins. The second is used only when the first is unset (0).
        return resourceId == 0 ? resourceId2 : resourceId;
    }

    private static int b(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, b_3, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public static Context c(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int enforcedThemeId = b(context, attributeSet, defStyleAttr, defStyleRes);
        // Skips wrapping when the context already carries this theme, which avoids stacking
        // identical wrappers.
        boolean alreadyThemed = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == enforcedThemeId;
        // 0 means there is no theme to enforce, so the context is returned unchanged.
        if (enforcedThemeId == 0 || alreadyThemed) {
            return context;
        }
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, enforcedThemeId);
        int themeOverlayId = a(context, attributeSet);
        if (themeOverlayId != 0) {
            // The overlay is applied with force=true, so its values override the enforced theme.
            themedContext.getTheme().applyStyle(themeOverlayId, true);
        }
        return themedContext;
    }
}
