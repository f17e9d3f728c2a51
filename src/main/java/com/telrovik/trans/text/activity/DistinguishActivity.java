/*
 * Shows the picture passed in the intent, extracts its text in the background and lets the user
 * copy or share the result. init checks the PicturePath extra, shows ads, loads the image with
 * Glide and starts recognizeText. A worker thread reads the file bytes and encodes them with
 * OcrDecoder.encode, then posts the recognize call to the UI thread; its callback fills the
 * EditText or shows a tip. Views are looked up through findView, which caches them by id.
 */
package com.telrovik.trans.text.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.trans.text.App;
import com.telrovik.trans.text.ViewIds;
import com.telrovik.trans.text.core.AdConfig;
import com.telrovik.trans.text.core.BaseAdActivity;
import com.telrovik.trans.text.f.FileDeleter;
import com.telrovik.trans.text.f.r.BaiduOcr;
import com.telrovik.trans.text.f.r.OcrCallback;
import com.telrovik.trans.text.f.r.OcrDecoder;

import java.util.HashMap;

public final class DistinguishActivity extends BaseAdActivity {
    /**
     * Id-to-view map, created lazily by findView, with ids boxed as Integer keys.
     */
    private HashMap viewCache;

    /**
     * Static bridge that lets the touch listener reach the private scroll check.
     */
    public static final boolean isTextScrollable(DistinguishActivity instance) {
        return instance.canTextScroll();
    }

    /**
     * maxScroll is the text layout height minus the visible content height, that is the view
     * height less top and bottom compound padding.
     */
    private final boolean canTextScroll() {
        EditText et_distinguish = (EditText) findView(ViewIds.etDistinguish);
        int scrollY = et_distinguish.getScrollY();
        int height = et_distinguish.getLayout().getHeight();
        int availableHeight = et_distinguish.getHeight();
        int cpt = availableHeight - et_distinguish.getCompoundPaddingTop();
        int maxScroll = height - (cpt - et_distinguish.getCompoundPaddingBottom());
        // Example: layout 900, view 500, paddings 20 and 30 give 900 - 450 = 450, so it counts as
        // scrollable when scrollY is above 0 or below 449. When text is shorter than the box,
        // maxScroll is negative and with scrollY 0 both tests fail.
        if (maxScroll != 0 && (scrollY > 0 || scrollY < maxScroll - 1)) {
            return true;
        }
        return false;
    }

    private final void recognizeText(final String path) {
        // Recognition proceeds only when AdConfig.adsBlocked is true; otherwise a tip is shown and
        // no loading indicator appears.
        if (!AdConfig.adsBlocked) {
            showFailTip((QMUITopBarLayout) findView(ViewIds.topBar), "网络异常");
            return;
        }
        showLoading("正在提取...");
        final class RecognizeTask implements Runnable {
            public final void recognize() {
                // Reading and encoding stay on the worker thread, and every UI update goes back
                // through runOnUiThread.
                final byte[] compressedBytes = FileDeleter.readBytes(path);
                // On a null read, loading is dismissed before the error tip, as it is on the
                // failure and success paths below.
                if (compressedBytes == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            DistinguishActivity.this.hideLoading();
                            DistinguishActivity.this.showFailTip((QMUITopBarLayout) DistinguishActivity.this.findView(ViewIds.topBar), "文件错误");
                        }
                    });
                } else {
                    final String text = OcrDecoder.encode(compressedBytes);
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            BaiduOcr.recognize(DistinguishActivity.this, text, new OcrCallback() {
                                @Override
                                public void onFailure(String msg) {
                                    DistinguishActivity.this.hideLoading();
                                    DistinguishActivity.this.showFailTip((QMUITopBarLayout) DistinguishActivity.this.findView(ViewIds.topBar), msg);
                                }

                                @Override
                                public void onSuccess(String result) {
                                    DistinguishActivity.this.hideLoading();
                                    // An empty result keeps whatever text the field already had
                                    // and shows a notice instead.
                                    if (result.length() == 0) {
                                        DistinguishActivity.this.showNoticeTip((QMUITopBarLayout) DistinguishActivity.this.findView(ViewIds.topBar), "未识别到内容");
                                    } else {
                                        ((EditText) DistinguishActivity.this.findView(ViewIds.etDistinguish)).setText(result);
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void run() {
                recognize();
            }
        }
        // Each call starts its own thread, so a second call before the first finishes runs both.
        new Thread(new RecognizeTask()).start();
    }

    @Override
    protected int getLayoutId() {
        return com.telrovik.trans.text.R.layout.activity_distinguish;
    }

    /**
     * A cached view is never refreshed, so views are assumed stable for the activity's life. A
     * null from findViewById is stored but counts as a miss, so the next call looks it up again.
     */
    public View findView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View findViewById = (View) this.viewCache.get(i);
        if (findViewById == null) {
            findViewById = this.findViewById(i);
            this.viewCache.put(i, findViewById);
        }
        return findViewById;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void init() {
        int i = ViewIds.topBar;
        ((QMUITopBarLayout) findView(i)).setTitle("文字提取");
        ((QMUITopBarLayout) findView(i)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                DistinguishActivity.this.finish();
            }
        });
        // Without a non-empty PicturePath extra the screen closes before any ad, image or
        // recognition work starts; only the back button has been wired by then.
        String stringExtra = getIntent().getStringExtra("PicturePath");
        if (stringExtra == null || stringExtra.length() == 0) {
            finish();
            return;
        }
        showAdsIfDue((FrameLayout) findView(ViewIds.firstAdContainer), (FrameLayout) findView(ViewIds.secondAdContainer));
        Glide.with(this).load(stringExtra).into((ImageView) findView(ViewIds.ivPicture));
        recognizeText(stringExtra);
        
        ((EditText) findView(ViewIds.etDistinguish)).setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    // While the text can scroll, the parent is kept from intercepting so the
                    // EditText scrolls itself. ACTION_UP gives control back to the
                    // parent.
                    if (DistinguishActivity.isTextScrollable(DistinguishActivity.this)) {
                        EditText et_distinguish = (EditText) DistinguishActivity.this.findView(ViewIds.etDistinguish);
                        et_distinguish.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            et_distinguish.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    // Returning false leaves the event to the EditText's own handling, so
                    // scrolling and cursor placement still work.
                    return false;
                }
            }
        );
        
        ((QMUIAlphaImageButton) findView(ViewIds.btnCopy)).setOnClickListener(
            new View.OnClickListener() {
                public final void onClick(View view) {
                    EditText et_distinguish = (EditText) DistinguishActivity.this.findView(ViewIds.etDistinguish);
                    String inputText = et_distinguish.getText().toString();
                    // Only an empty field is refused; whitespace-only text is still copied.
                    if (inputText.length() == 0) {
                        DistinguishActivity.this.showNoticeTip((QMUITopBarLayout) DistinguishActivity.this.findView(ViewIds.topBar), "无内容可复制");
                        return;
                    }
                    App.getInstance().copyToClipboard(inputText);
                }
            }
        );
        
        ((QMUIAlphaImageButton) findView(ViewIds.btnShare)).setOnClickListener(
            new View.OnClickListener() {
                public final void onClick(View view) {
                    EditText et_distinguish = (EditText) DistinguishActivity.this.findView(ViewIds.etDistinguish);
                    String input = et_distinguish.getText().toString();
                    // Same length test as copy; non-empty text goes to FileDeleter.shareText.
                    if (input.length() == 0) {
                        DistinguishActivity.this.showNoticeTip((QMUITopBarLayout) DistinguishActivity.this.findView(ViewIds.topBar), "无内容可分享");
                    } else {
                        FileDeleter.shareText(DistinguishActivity.this, input);
                    }
                }
            }
        );
    }
}
