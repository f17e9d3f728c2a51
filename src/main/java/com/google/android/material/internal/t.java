/*
 * Collects view helpers for window insets, content-view and overlay lookup, elevation, layout
 * direction, dp conversion and tint-mode parsing. The insets path has three steps. The styled
 * doOnApplyWindowInsets reads three boolean Insets attributes into a listener that adds
 * system-window insets to padding. The two-argument overload snapshots the view's padding once and
 * hands each dispatch a fresh copy. requestApplyInsetsWhenAttached then triggers the first
 * dispatch. Because every dispatch starts from that snapshot, repeated inset passes replace the
 * added padding rather than stack it.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

public class t {
    /**
     * The three flags are read once, at call time, from the attribute set and default style, and
     * the top inset is never read. The optional listener runs after the padding is applied and
     * gets the adjusted padding; when it is null the insets are returned unchanged.
     */
    public static void doOnApplyWindowInsets(View view, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, OnApplyWindowInsetsListener listener) {
        TypedArray obtainStyledAttributes = view.getContext().obtainStyledAttributes(attributeSet, R.styleable.Insets, defStyleAttr, defStyleRes);
        final boolean paddingBottomInsets = obtainStyledAttributes.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets, false);
        final boolean paddingLeftInsets = obtainStyledAttributes.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets, false);
        final boolean paddingRightInsets = obtainStyledAttributes.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets, false);
        // Recycling right away is fine because the flags were copied into finals that the listener
        // captures.
        obtainStyledAttributes.recycle();
        final OnApplyWindowInsetsListener nextListener = listener;
        OnApplyWindowInsetsListener paddingListener = new OnApplyWindowInsetsListener() {
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding padding) {
                if (paddingBottomInsets) {
                    // Example: a base bottom padding of 16 and a bottom inset of 48 give
                    // padding.bottom 64 for this pass only, because the next pass starts again
                    // from 16.
                    padding.bottom += insets.getSystemWindowInsetBottom();
                }
                // RelativePadding stores start/end rather than left/right. In RTL the left inset
                // belongs to the end edge and the right inset to the start edge.
                boolean isRtl = t.isLayoutRtl(view);
                if (paddingLeftInsets) {
                    if (isRtl) {
                        padding.end += insets.getSystemWindowInsetLeft();
                    } else {
                        padding.start += insets.getSystemWindowInsetLeft();
                    }
                }
                if (paddingRightInsets) {
                    if (isRtl) {
                        padding.start += insets.getSystemWindowInsetRight();
                    } else {
                        padding.end += insets.getSystemWindowInsetRight();
                    }
                }
                // Applied before the chained listener runs, so it sees the view already padded and
                // can keep adding to the same padding object.
                padding.applyToView(view);
                OnApplyWindowInsetsListener next = nextListener;
                return next != null ? next.onApplyWindowInsets(view, insets, padding) : insets;
            }
        };
        doOnApplyWindowInsets(view, paddingListener);
    }

    public interface OnApplyWindowInsetsListener {
        WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding padding);
    }

    /**
     * Padding in relative terms: start and end rather than left and right.
     */
    public static class RelativePadding {
        public int bottom;
        public int end;
        public int start;
        public int top;

        public RelativePadding(int start, int top, int end, int bottom) {
            this.start = start;
            this.top = top;
            this.end = end;
            this.bottom = bottom;
        }

        /**
         * Each dispatch mutates its own copy, so the snapshot it was made from keeps the original
         * padding.
         */
        public RelativePadding(RelativePadding other) {
            this.start = other.start;
            this.top = other.top;
            this.end = other.end;
            this.bottom = other.bottom;
        }

        public void applyToView(View view) {
            // setPaddingRelative maps start and end onto left and right by the view's layout
            // direction.
            ViewCompat.setPaddingRelative(view, this.start, this.top, this.end, this.bottom);
        }
    }

    public static void doOnApplyWindowInsets(final View view, final OnApplyWindowInsetsListener listener) {
        // Taken once, when the listener is installed, and used as the base for every later pass;
        // padding set elsewhere after this call is not part of it.
        final RelativePadding initialPadding = new RelativePadding(ViewCompat.getPaddingStart(view), view.getPaddingTop(), ViewCompat.getPaddingEnd(view), view.getPaddingBottom());
        androidx.core.view.OnApplyWindowInsetsListener insetsListener = new androidx.core.view.OnApplyWindowInsetsListener() {
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                return listener.onApplyWindowInsets(view, insets, new RelativePadding(initialPadding));
            }
        };
        // The view holds only one such listener, so any insets listener set earlier is replaced.
        ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener);
        // Without this request the listener might not run until something else asks for insets.
        requestApplyInsetsWhenAttached(view);
    }

    public static float dpToPx(Context context, int dp) {
        // Example: 8 dp on a display with density 2.0 gives 16.0f px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Prefers the android.R.id.content view found from the root. Failing that, it returns the root
     * only when the root is a ViewGroup and is not the view itself, so a null view or a view that
     * is its own root gives null.
     */
    public static ViewGroup getContentView(View view) {
        if (view == null) {
            return null;
        }
        View rootView = view.getRootView();
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (viewGroup != null) {
            return viewGroup;
        }
        if (rootView == view || !(rootView instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) rootView;
    }

    public static ViewOverlayImpl getContentViewOverlay(View view) {
        return getOverlay(getContentView(view));
    }

    public static ViewOverlayImpl getOverlay(View view) {
        if (view == null) {
            return null;
        }
        // API 18 and above wraps the view in ViewOverlayApi18; older levels go through
        // ViewOverlayApi14.createFrom.
        if (Build.VERSION.SDK_INT >= 18) {
            return new ViewOverlayApi18(view);
        }
        return ViewOverlayApi14.createFrom(view);
    }

    /**
     * Sums ViewCompat.getElevation over every View ancestor and stops at the first parent that is
     * not a View. The view's own value is not included.
     */
    public static float getParentAbsoluteElevation(View view) {
        float offset = 0.0f;
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;
            // Example: parents with elevation 2 and 4 above the view give 6.
            offset += ViewCompat.getElevation(parentView);
            parent = parent.getParent();
        }
        return offset;
    }

    /**
     * True when ViewCompat.getLayoutDirection reports LAYOUT_DIRECTION_RTL, meaning right-to-left
     * layout.
     */
    public static boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Only the six listed codes map to a mode. Any other value, including 0 or a negative, returns
     * the given fallback unchanged, which may be null. Example: 15 gives SCREEN, 7 gives mode.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode mode) {
        if (value == 3) {
            return PorterDuff.Mode.SRC_OVER;
        }
        if (value == 5) {
            return PorterDuff.Mode.SRC_IN;
        }
        if (value == 9) {
            return PorterDuff.Mode.SRC_ATOP;
        }
        switch (value) {
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return mode;
        }
    }

    public static void requestApplyInsetsWhenAttached(View view) {
        // When attached, insets are requested at once; otherwise a one-shot listener waits for the
        // attach.
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View view) {
                    // It removes itself first, so a later detach and re-attach does not request
                    // insets again.
                    view.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(view);
                }

                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }
}
