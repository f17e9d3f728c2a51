/*
 * Shows a camera preview with tap-to-focus, a flash toggle, camera switching and photo capture,
 * and also lets the user pick an image from the album. Both routes end by starting
 * DistinguishActivity with the image path in the "PicturePath" extra. init wires the buttons,
 * registers the picker contract and requests camera and storage permissions. Once they are
 * granted, setupCameraView posts the creation of the MagicCameraView2 into the container. Until
 * that posted runnable runs, cameraView is null, and every handler checks for null, so early taps
 * do nothing. getCachedView stores looked-up views by id, and all view access goes through it.
 */
package com.telrovik.trans.text.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.ViewIds;
import com.telrovik.trans.text.core.BaseAdActivity;
import com.telrovik.trans.text.f.AudioExporter;
import com.telrovik.trans.text.f.MediaGroup;
import com.telrovik.trans.text.f.MediaPickContract;
import com.zero.magicshow.core.widget.CameraFocusView;
import com.zero.magicshow.core.widget.MagicCameraView2;

import java.util.HashMap;
import java.util.List;

import lib.camera.core.engine.camera.CameraEngine2;
import lib.camera.core.listener.photo.TakePhotoListener;
import lib.permission.core.PermissionCallback;
import lib.permission.core.PermissionHelper;

// 拍照识别
public final class RecognitionPhotographActivity extends BaseAdActivity {
    /**
     * Set only inside the runnable posted by setupCameraView, and replaced on each call; read by
     * the touch, flash, switch and capture handlers.
     */
    private MagicCameraView2 cameraView;
    /**
     * Raw map from view id (boxed int) to View, created on first use in getCachedView.
     */
    private HashMap viewCache;

    /**
     * Works in two steps: it attaches a tap-to-focus listener to the container now, and it posts a
     * runnable that builds and adds the camera view later on the UI thread.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final void setupCameraView() {
        int containerId = ViewIds.camera_container;
        ((FrameLayout) getCachedView(containerId)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN acts. The focus indicator starts at the touch point and is
                // finished when the engine reports that focus is complete.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (cameraView != null) {
                        ((CameraFocusView) getCachedView(ViewIds.camera_focus_view)).beginFocus(event.getX(), event.getY());
                        MagicCameraView2 view1 = cameraView;
                        if (view1 != null) {
                            CameraEngine2 cameraEngine2 = view1.getCameraEngine2();
                            if (cameraEngine2 != null) {
                                cameraEngine2.focusAt(event.getX(), event.getY(), new CameraEngine2.FocusCallback() {
                                    @Override
                                    public final void onFocusComplete() {
                                        ((CameraFocusView) getCachedView(ViewIds.camera_focus_view)).finishFocus();
                                    }
                                });
                            }
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so this listener only sees the
                // ACTION_DOWN of each gesture.
                return false;
            }
        });
        ((FrameLayout) getCachedView(containerId)).post(new Runnable() {
            @Override
            public final void run() {
                ((FrameLayout) getCachedView(containerId)).removeAllViews();
                cameraView = new MagicCameraView2(mContext);
                GLSurfaceView view = cameraView;
                if (view != null) {
                    view.setZOrderOnTop(false);
                }
                MagicCameraView2 view1 = cameraView;
                if (view1 != null) {
                    // 1.3333334F is 4/3 in float precision.
                    view1.setRatio(1.3333334F);
                }
                MagicCameraView2 view2 = cameraView;
                if (view2 != null) {
                    view2.setTakePhotoListener(new TakePhotoListener() {
                        @Override
                        public final void onTakePhoto(final Bitmap bitmap) {
                            ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash)).setSelected(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_f);
                                }
                            });

                            // 在后台线程保存图片，再跳转到识别页
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Saving the bitmap is kept off the UI thread; the returned
                                    // path is handed to DistinguishActivity unchanged.
                                    final String picturePath = AudioExporter.saveBitmap(mContext, bitmap);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_photograph)).setClickable(true);
                                            Intent intent = new Intent(mContext, DistinguishActivity.class);
                                            intent.putExtra("PicturePath", picturePath);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
                ((FrameLayout) getCachedView(containerId)).addView(cameraView);
            }
        });
    }

    /**
     * The empty view shows a message and a button that opens this app's system settings page. The
     * user can grant the permissions there, since this screen does not ask again.
     */
    private final void showPermissionDeniedView() {
        ((QMUIEmptyView) getCachedView(ViewIds.empty_view)).show(false, "未授予相机权限和存储权限，无法使用识别功能", "", "去授权", new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PermissionHelper.openAppSettings(RecognitionPhotographActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recognition_photograph;
    }

    @Override
    protected void checkPermissionAndLoad() {
        // The camera is set up only when both CAMERA and MANAGE_EXTERNAL_STORAGE are already held;
        // otherwise nothing happens here, and the request made in init covers that case.
        super.checkPermissionAndLoad();

        if (PermissionHelper.checkPermissions(this, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            ((QMUIEmptyView) getCachedView(ViewIds.empty_view)).show(true, "正在加载...", null, null, null);
            setupCameraView();
        }
    }

    /**
     * Each id is looked up with findViewById once and then served from the cache. A null result is
     * stored too, but the null check means it is looked up again on the next call.
     */
    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected void init() {
        // 闪光灯
        ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImageButton button = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash);

                MagicCameraView2 view1 = cameraView;
                // Stays false when there is no camera or engine yet, which leaves the button
                // unselected.
                boolean selected = false;
                if (view1 != null) {
                    CameraEngine2 cameraEngine2 = view1.getCameraEngine2();
                    if (cameraEngine2 != null) {
                        ImageButton button1 = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash);
                        // Asks for the opposite of the current button state and keeps whatever the
                        // engine reports. For example, if the button is unselected, this requests
                        // true; if the engine returns true, the button becomes selected and shows
                        // the on icon.
                        selected = cameraEngine2.switchFlash(!button1.isSelected());
                    }
                }
                button.setSelected(selected);
                if (((QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash)).isSelected()) {
                    ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash);
                } else {
                    ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_f);
                }
            }
        });
        // 切换摄像头
        ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_switch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Switching cameras resets the flash button to off first, so its icon does not
                // claim a flash state the new camera was never given.
                ImageButton button = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash);
                button.setSelected(false);
                ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_f);

                MagicCameraView2 view1 = cameraView;
                if (view1 != null) {
                    view1.switchCamera();
                }
            }
        });
        // 拍照识别
        ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_photograph)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImageButton button = (QMUIAlphaImageButton) getCachedView(ViewIds.qib_photograph);

                MagicCameraView2 view1 = cameraView;
                if (view1 != null) {
                    CameraEngine2 cameraEngine2 = view1.getCameraEngine2();
                    if (cameraEngine2 != null) {
                        // Disabled before takePhoto so repeated taps cannot start overlapping
                        // captures; the save callback in setupCameraView re-enables it.
                        button.setClickable(false);
                        cameraEngine2.takePhoto();
                    }
                }
            }
        });
        // 关闭此界面
        ((QMUIAlphaTextView) getCachedView(ViewIds.qtv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        // 多媒体选中
        final ActivityResultLauncher launcher = registerForActivityResult(new MediaPickContract(), new ActivityResultCallback<MediaGroup>() {
            @Override
            public final void onActivityResult(MediaGroup mediaGroup) {
                // Only a loaded result proceeds, and only the first selected item's path is used,
                // so a loaded result is expected to hold at least one item.
                if (mediaGroup.isLoaded()) {
                    Intent intent = new Intent(mContext, DistinguishActivity.class);
                    intent.putExtra("PicturePath", mediaGroup.getResultData().get(0).getPath());
                    startActivity(intent);
                }
            }
        });
        ((QMUIAlphaTextView) getCachedView(ViewIds.qtv_album)).setOnClickListener(new LaunchPickerClickListener(launcher));
        // Makes the recycler view snap to the item nearest its center after a scroll or fling.
        new LinearSnapHelper().attachToRecyclerView((RecyclerView) getCachedView(ViewIds.recycler_view));
        showAdsIfDue((FrameLayout) getCachedView(ViewIds.ad_container), (FrameLayout) getCachedView(ViewIds.ad_container2));
        // 动态权限申请
        PermissionHelper permissionHelper = PermissionHelper.with(this);
        // Both permissions are requested together, and the camera starts only when every one is
        // granted.
        permissionHelper.permissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        permissionHelper.callback(new PermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean allGranted) {
                // A partial grant (allGranted false) is treated the same as a denial and shows the
                // denied view.
                if (allGranted) {
                    setupCameraView();
                } else {
                    showPermissionDeniedView();
                }
            }

            @Override
            public void onDenied(List<String> list, boolean never) {
                showPermissionDeniedView();
            }
        });
    }
}
