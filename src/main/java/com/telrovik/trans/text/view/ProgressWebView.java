/*
 * WebView that puts its own progress bar along the top edge and keeps web navigation inside the
 * view. init adds a 2 dp ProgressView as a child, enables JavaScript and cache-first loading, and
 * installs the two clients. The chrome client feeds load progress into the bar and hides it at
 * 100. The view client decides which links load here. onBack lets the host step back through page
 * history before leaving.
 */
package com.telrovik.trans.text.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.telrovik.trans.text.R;

public class ProgressWebView extends WebView {

    private final Context context;
    private ProgressView progressView;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        init();
    }


    private void init() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(context, 2));

        progressView = new ProgressView(context);
        progressView.setLayoutParams(layoutParams);
        progressView.setColor(ContextCompat.getColor(context, R.color.webProgress));
        // Starts at 10 percent, so a bar is visible before the first progress callback arrives.
        progressView.setProgress(10);
        addView(progressView);

        //WebSettings
        initWebSettings();

        //WebViewClient and WebChromeClient
        setWebChromeClient(new MyWebChromeClient());
        setWebViewClient(new MyWebViewClient());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they have expired, and goes to
        // the network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    private static class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops loading any page whose certificate check fails. This client shows
            // no error page for it.
            handler.cancel();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println(url);
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // http and https links load in this view. Any other scheme returns true, which tells
            // the WebView the URL was handled, so nothing opens for it.
            if (scheme.equals("http") || scheme.equals("https")) {
                view.loadUrl(url);
                return false;
            }
            return true;
        }
    }


    /**
     * Non-static so it can reach the enclosing view's progressView.
     */
    private class MyWebChromeClient extends WebChromeClient {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            System.out.println("onProgressChanged: " + newProgress);
            // At 100 the bar is hidden. Any lower value shows it again, so a new navigation makes
            // it reappear.
            if (newProgress == 100) {
                progressView.setVisibility(GONE);
            } else {
                progressView.setVisibility(VISIBLE);
                progressView.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Returns true when a history entry was used, so the caller should not close the screen. False
     * means there is no earlier page.
     */
    public boolean onBack() {
        //返回上一个页面
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
