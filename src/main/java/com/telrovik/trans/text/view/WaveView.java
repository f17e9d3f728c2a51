/*
 * Ring buffer of the latest 400 samples, redrawn after each addData. start is the slot of the
 * oldest sample and count the number of filled slots; once the buffer is full, each new sample
 * overwrites the oldest. onDraw walks from oldest to newest and right-aligns the run, so the
 * newest line touches the right edge.
 */
package com.telrovik.trans.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音波形：addData 收到的最近若干采样点，每点一条以中线为轴的竖线，新点在右侧。
 */
public class WaveView extends View {

    private static final int MAX_POINTS = 400;

    private final short[] points = new short[MAX_POINTS];
    private int start;
    private int count;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3E7BFA"));
        paint.setStrokeWidth(2);
    }

    public void addData(short data) {
        if (count < MAX_POINTS) {
            // While the buffer fills, the next free slot is count positions past start.
            points[(start + count) % MAX_POINTS] = data;
            count++;
        } else {
            // When the buffer is full, the slot at start holds the oldest sample; overwriting it
            // and advancing start keeps the samples in order.
            points[start] = data;
            start = (start + 1) % MAX_POINTS;
        }
        // postInvalidate may be called from any thread, so samples can arrive from a recording
        // thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        float step = getWidth() / (float) MAX_POINTS;
        // With 100 samples in a 400-pixel-wide view, step is 1 and drawing starts at x = 300.
        float x = getWidth() - count * step;
        canvas.drawLine(0, mid, getWidth(), mid, paint);
        for (int i = 0; i < count; i++) {
            // The magnitude is scaled against 32768, so a full-scale sample spans the whole height
            // and -16384 reaches half of mid in each direction.
            float amplitude = Math.abs(points[(start + i) % MAX_POINTS]) / 32768f * mid;
            canvas.drawLine(x, mid - amplitude, x, mid + amplitude, paint);
            x += step;
        }
    }
}
