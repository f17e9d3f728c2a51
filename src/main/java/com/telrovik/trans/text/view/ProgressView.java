/*
 * Draws a bar whose filled width is the given percentage of the view's width; ProgressWebView uses
 * it as a page-load indicator. setProgress stores the value and redraws. onSizeChanged supplies
 * the width and height that onDraw scales against.
 */
package com.telrovik.trans.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义progressView,仿webview的progressbar样式。
 */

public class ProgressView extends View {


    private Paint mPaint;
    private int progress;
    private int mWidth;
    private int mHeight;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        mPaint = new Paint();
        //设置防抖动
        mPaint.setDither(true);
        //设置抗锯齿
        mPaint.setAntiAlias(true);

        mPaint.setStrokeWidth(10);
        mPaint.setColor(0xFFFF0000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0;
        int top = 0;
        // Example: a width of 1080 px and progress 10 give right = 1080 * 10 / 100 = 108. The
        // product is computed as an int before the float division. Before the first onSizeChanged,
        // mWidth is 0, so nothing is filled.
        float right = mWidth * progress / 100.0f;
        int bottom = mHeight;
        canvas.drawRect(left, top, right, bottom, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColor(int color) {
        // This does not invalidate. The new color appears on the next redraw, such as the next
        // setProgress.
        mPaint.setColor(color);
    }


    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
