// Stand-in for the camera library's GL preview view (no camera device, nothing is rendered).
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import lib.camera.core.engine.camera.CameraEngine2;
import lib.camera.core.listener.photo.TakePhotoListener;

public class MagicCameraView2 extends GLSurfaceView {
    private final CameraEngine2 cameraEngine2 = new CameraEngine2();
    private float ratio;

    public MagicCameraView2(Context context) {
        super(context);
    }

    public CameraEngine2 getCameraEngine2() {
        return cameraEngine2;
    }

    /**
     * Height over width of the preview, e.g. 4/3.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setTakePhotoListener(TakePhotoListener listener) {
        cameraEngine2.setTakePhotoListener(listener);
    }

    public void switchCamera() {
        cameraEngine2.switchCamera();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.min((int) (width * ratio), getMeasuredHeight()));
        }
    }

    // No renderer runs, so the surface callbacks that would drive it do nothing.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    /**
     * Runs finishDrawing at once; GLSurfaceView instead waits for its render thread to draw a
     * frame.
     */
    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        finishDrawing.run();
    }

    /**
     * onPause and onResume here skip GLSurfaceView's, which pause and resume its render thread.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
