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

import f.g.k.e0;
import f.g.k.w;

public class t {
    /**
     * Reads three boolean style attributes that pick which system insets get added to the view's
     * padding. The resulting listener adjusts padding first and then hands off to `listener`,
     * which may be null.
     */
    public static void a(View view, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, d_2 listener) {
        TypedArray obtainStyledAttributes = view.getContext().obtainStyledAttributes(attributeSet, g.b.a.a.l_2.A2, defStyleAttr, defStyleRes);
        final boolean paddingBottomInsets = obtainStyledAttributes.getBoolean(g.b.a.a.l_2.B2, false);
        final boolean paddingLeftInsets = obtainStyledAttributes.getBoolean(g.b.a.a.l_2.C2, false);
        final boolean paddingRightInsets = obtainStyledAttributes.getBoolean(g.b.a.a.l_2.D2, false);
        // The flags are copied into finals before recycling, so the listener below never touches
        // the recycled TypedArray.
        obtainStyledAttributes.recycle();
        final d_2 nextListener = listener;
        d_2 paddingListener = new d_2() {
            public e0 a(View view, e0 insets, e_2 padding) {
                if (paddingBottomInsets) {
                    // Field d of e_2 holds the bottom padding.
                    padding.d += insets.f();
                }
                // e_2 stores start/end rather than left/right. In RTL the left inset belongs to
                // the end edge (c) and the right inset to the start edge (a).
                boolean isRtl = t.h(view);
                if (paddingLeftInsets) {
                    if (isRtl) {
                        padding.c += insets.g();
                    } else {
                        padding.a += insets.g();
                    }
                }
                if (paddingRightInsets) {
                    if (isRtl) {
                        padding.a += insets.h();
                    } else {
                        padding.c += insets.h();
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
        e0 a(View view, e0 insets, e_2 padding);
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
            w.H0(view, this.a, this.b, this.c, this.d);
        }
    }

    public static void b(final View view, final d_2 listener) {
        // The padding is captured once, at install time. Every dispatch adds insets to this
        // baseline, so repeated dispatches do not stack. For example, bottom 16 with an inset of
        // 48 gives 64 each time, never 112.
        final e_2 initialPadding = new e_2(w.J(view), view.getPaddingTop(), w.I(view), view.getPaddingBottom());
        f.g.k.q insetsListener = new f.g.k.q() {
            public e0 a(View view, e0 insets) {
                return listener.a(view, insets, new e_2(initialPadding));
            }
        };
        w.G0(view, insetsListener);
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

    public static s e(View view) {
        return f(d(view));
    }

    public static s f(View view) {
        if (view == null) {
            return null;
        }
        // Implementation is chosen by SDK level, with 18 as the boundary.
        if (Build.VERSION.SDK_INT >= 18) {
            return new r(view);
        }
        return q.c(view);
    }

    /**
     * Sums w.x over every View ancestor and stops at the first parent that is not a View. The
     * view's own value is not included.
     */
    public static float g(View view) {
        float offset = 0.0f;
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;
            offset += w.x(parentView);
            parent = parent.getParent();
        }
        return offset;
    }

    /**
     * True when w.D reports 1, the value View uses for right-to-left layout.
     */
    public static boolean h(View view) {
        return w.D(view) == 1;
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
        if (w.U(view)) {
            w.o0(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    w.o0(view);
                }

                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }
}
