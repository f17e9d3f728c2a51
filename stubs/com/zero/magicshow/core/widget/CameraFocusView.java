// Stand-in for the camera library's focus ring: a ring drawn at the touch point while focusing.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraFocusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float focusX;
    private float focusY;
    private boolean focusing;

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void beginFocus(float x, float y) {
        focusX = x;
        focusY = y;
        focusing = true;
        invalidate();
    }

    public void finishFocus() {
        focusing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusing) {
            canvas.drawCircle(focusX, focusY, 36 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
