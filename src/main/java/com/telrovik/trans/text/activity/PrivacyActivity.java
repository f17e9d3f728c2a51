/*
 * Shows either the privacy policy or the user agreement in a WebView. start puts the page type
 * into the intent, and init reads it, with a missing value meaning 0, the policy. init then sets
 * up the WebView and calls one of two loaders. Each loader asks the server for a page path: code
 * 200 loads the base URL + "m/" + path, while any other code or an error loads a bundled asset.
 * After any page finishes, two JavaScript calls pass in the company and app names, so pages shown
 * here need setCompany and textModify for the names to appear.
 */
package com.telrovik.trans.text.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.base.BaseActivity;
import com.telrovik.trans.text.entity.ChannelIdConfig;
import com.telrovik.trans.text.entity.PolicyInfoModel;
import com.telrovik.trans.text.f.HttpInitializer;
import com.rxjava.rxlife.RxLife;

import l.f.i.u;
import l.f.i.w;

public class PrivacyActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.webView)
    WebView webView;

    // 加载隐私政策
    private void loadPrivacyPolicy(){
        // The loading dialog is hidden in each of the three callbacks, so it closes whichever of
        // them runs.
        showLoading("加载中...");

        w request = u.r("api/getPolicyInfo");
        // umengid selects the document: the package name for the policy, and the same name with
        // ".UserRule" appended for the agreement.
        request.v("umengid", "com.telrovik.trans.text");
        request.v("channelId", ChannelIdConfig.getValue());

        request.b(PolicyInfoModel.class).g(RxLife.c(this)).a(new h.a.a.g.a<PolicyInfoModel>() {

            @Override
            public void b() {
                System.out.println("onComplete");
                hideLoading();
            }

            @Override
            public void g(PolicyInfoModel model) {
                System.out.println("onNext: " + model);
                hideLoading();
                if(model.getCode() == 200) {
                    // A returned path "p.html" becomes getBaseUrl() + "m/p.html".
                    webView.loadUrl(HttpInitializer.getBaseUrl() + "m/" + model.getObj().getPageUrl());
                }else{
                    // 加载本地隐私政策
                    webView.loadUrl("file:///android_asset/privacy_policy_hw.html");
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                System.out.println("onError: " + e.getMessage());
                // 加载本地隐私政策
                webView.loadUrl("file:///android_asset/privacy_policy_hw.html");
            }
        });
    }

    // 加载用户协议
    private void loadUserAgreement(){
        showLoading("加载中...");

        w request = u.r("api/getPolicyInfo");
        request.v("umengid", "com.telrovik.trans.text.UserRule");
        request.v("channelId", ChannelIdConfig.getValue());

        request.b(PolicyInfoModel.class).g(RxLife.c(this)).a(new h.a.a.g.a<PolicyInfoModel>() {
            @Override
            public void b() {
                System.out.println("onComplete");
                hideLoading();
            }

            @Override
            public void g(PolicyInfoModel model) {
                System.out.println("onNext: " + model);
                hideLoading();
                if(model.getCode() == 200) {
                    webView.loadUrl(HttpInitializer.getBaseUrl() + "m/" + model.getObj().getPageUrl());
                }else{
                    // 加载本地用户协议
                    webView.loadUrl("file:///android_asset/user_agreement.html");
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                System.out.println("onError: " + e.getMessage());
                // 加载本地用户协议
                webView.loadUrl("file:///android_asset/user_agreement.html");
            }
        });
    }

    private void onBackClicked(View inVal) {
        finish();
    }

    /**
     * Type 0 opens the privacy policy, and any other value opens the user agreement.
     */
    public static void start(Context ctx, int type) {
        final Intent intent = new Intent(ctx, PrivacyActivity.class);
        intent.putExtra("type", type); // 0,隐私协议; 其他,用户协议
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.privacy_ui;
    }


    @Override
    protected void init() {
        int type = getIntent().getIntExtra("type", 0);
        // JavaScript is enabled so that the evaluateJavascript calls in onPageFinished can run on
        // the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 替换公司名称变量
                webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });

                // 替换应用名称
                webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        });

        // 0,隐私协议; 其他,用户协议
        if(type == 0) {
            topBar.setTitle("隐私政策");
            this.loadPrivacyPolicy();
        }else{
            topBar.setTitle("用户协议");
            this.loadUserAgreement();
        }

        // 绑定返回按钮事件
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClicked);
    }
}
