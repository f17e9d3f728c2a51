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

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

public class t {
    /**
     * Reads three boolean style attributes that pick which system insets get added to the view's
     * padding. The resulting listener adjusts padding first and then hands off to `listener`,
     * which may be null.
     */
    public static void a(View view, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, d_2 listener) {
        TypedArray obtainStyledAttributes = view.getContext().obtainStyledAttributes(attributeSet, R.styleable.Insets, defStyleAttr, defStyleRes);
        final boolean paddingBottomInsets = obtainStyledAttributes.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets, false);
        final boolean paddingLeftInsets = obtainStyledAttributes.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets, false);
        final boolean paddingRightInsets = obtainStyledAttributes.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets, false);
        // The flags are copied into finals before recycling, so the listener below never touches
        // the recycled TypedArray.
        obtainStyledAttributes.recycle();
        final d_2 nextListener = listener;
        d_2 paddingListener = new d_2() {
            public WindowInsetsCompat a(View view, WindowInsetsCompat insets, e_2 padding) {
                if (paddingBottomInsets) {
                    // Field d of e_2 holds the bottom padding.
                    padding.d += insets.getSystemWindowInsetBottom();
                }
                // e_2 stores start/end rather than left/right. In RTL the left inset belongs to
                // the end edge (c) and the right inset to the start edge (a).
                boolean isRtl = t.h(view);
                if (paddingLeftInsets) {
                    if (isRtl) {
                        padding.c += insets.getSystemWindowInsetLeft();
                    } else {
                        padding.a += insets.getSystemWindowInsetLeft();
                    }
                }
                if (paddingRightInsets) {
                    if (isRtl) {
                        padding.a += insets.getSystemWindowInsetRight();
                    } else {
                        padding.c += insets.getSystemWindowInsetRight();
                    }
                }
                // Padding is applied before delegating, so the next listener receives a padding
                // object that already includes these insets.
                padding.a(view);
                d_2 next = nextListener;
                // With no next listener the insets are returned as received, not consumed.
                return next != null ? next.a(view, insets, padding) : insets;
            }
        };
        b(view, paddingListener);
    }

    public interface d_2 {
        WindowInsetsCompat a(View view, WindowInsetsCompat insets, e_2 padding);
    }

    /**
     * Padding in relative terms: a is start, b is top, c is end, d is bottom.
     */
    public static class e_2 {
        public int d;
        public int c;
        public int a;
        public int b;

        public e_2(int start, int top, int end, int bottom) {
            this.a = start;
            this.b = top;
            this.c = end;
            this.d = bottom;
        }

        /**
         * Copy constructor, so each inset dispatch starts from a fresh baseline instead of the
         * previous result.
         */
        public e_2(e_2 other) {
            this.a = other.a;
            this.b = other.b;
            this.c = other.c;
            this.d = other.d;
        }

        public void a(View view) {
            ViewCompat.setPaddingRelative(view, this.a, this.b, this.c, this.d);
        }
    }

    public static void b(final View view, final d_2 listener) {
        // The padding is captured once, at install time. Every dispatch adds insets to this
        // baseline, so repeated dispatches do not stack. For example, bottom 16 with an inset of
        // 48 gives 64 each time, never 112.
        final e_2 initialPadding = new e_2(ViewCompat.getPaddingStart(view), view.getPaddingTop(), ViewCompat.getPaddingEnd(view), view.getPaddingBottom());
        OnApplyWindowInsetsListener insetsListener = new OnApplyWindowInsetsListener() {
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                return listener.a(view, insets, new e_2(initialPadding));
            }
        };
        ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener);
        // Asks for insets to be dispatched now if attached, otherwise on first attach.
        j(view);
    }

    public static float c(Context context, int dp) {
        return TypedValue.applyDimension(1, (float) dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the content container found under the root view, or else the root itself when it is
     * a ViewGroup other than `view`. Returns null for a null view, or when the view is its own
     * root.
     */
    public static ViewGroup d(View view) {
        if (view == null) {
            return null;
        }
        View rootView = view.getRootView();
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(16908290);
        if (viewGroup != null) {
            return viewGroup;
        }
        if (rootView == view || !(rootView instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) rootView;
    }

    public static ViewOverlayImpl e(View view) {
        return f(d(view));
    }

    public static ViewOverlayImpl f(View view) {
        if (view == null) {
            return null;
        }
        // Implementation is chosen by SDK level, with 18 as the boundary.
        if (Build.VERSION.SDK_INT >= 18) {
            return new ViewOverlayApi18(view);
        }
        return ViewOverlayApi14.createFrom(view);
    }

    /**
     * Sums ViewCompat.getElevation over every View ancestor and stops at the first parent that is
     * not a View. The view's own value is not included.
     */
    public static float g(View view) {
        float offset = 0.0f;
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;
            offset += ViewCompat.getElevation(parentView);
            parent = parent.getParent();
        }
        return offset;
    }

    /**
     * True when ViewCompat.getLayoutDirection reports 1, the value View uses for right-to-left
     * layout.
     */
    public static boolean h(View view) {
        return ViewCompat.getLayoutDirection(view) == 1;
    }

    /**
     * Any value not listed returns the caller's `mode`.
     */
    public static PorterDuff.Mode i(int value, PorterDuff.Mode mode) {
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

    /**
     * If already attached, requests insets immediately. Otherwise it waits for the first attach
     * and then removes itself, so the request runs only once.
     */
    public static void j(View view) {
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(view);
                }

                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }
}
