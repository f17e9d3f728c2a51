/*
 * Modal consent dialog that asks the user to accept the user agreement and the privacy policy,
 * with the two document titles inside the message as tappable links. showPrivacy reads a "first"
 * flag from preferences and shows the dialog only while that flag is true. Accepting writes false,
 * so later calls skip the dialog. Declining writes nothing, so the next showPrivacy call shows it
 * again. Both buttons notify the listener and then dismiss. initView builds the message text, and
 * refreshView rebuilds it on create and on every show.
 */
package com.telrovik.trans.text.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telrovik.trans.text.R;
import com.telrovik.trans.text.activity.PrivacyActivity;

public class PrivacyDialog extends Dialog {

    private ImageView negtiveBn;
    private ImageView positiveBn;
    private TextView messageTv;
    /**
     * Must be non-null, because both button handlers call it without a check.
     */
    public OnClickBottomListener onClickBottomListener;

    public interface OnClickBottomListener {
        void onPositiveClick();
        void onNegtiveClick();
    }

    public PrivacyDialog(Context context,OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Outside touches and the back key cannot close the dialog, so it ends only through the
        // two buttons and their callbacks.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        // refreshView runs after initView and replaces the text initView set, so the final spans
        // and colors are refreshView's.
        refreshView();
        initEvent();

    }

    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        positiveBn.setOnClickListener((v)-> handlePositiveClick(v));
        negtiveBn.setOnClickListener((v)-> handleNegativeClick(v));
    }

    private void handlePositiveClick(View v) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        // Stores consent before notifying the listener. apply writes to disk in the background but
        // updates the in-memory value at once, so a showPrivacy call from the callback already
        // sees false.
        sharedPreferences.edit().putBoolean("first", false).apply();
        onClickBottomListener.onPositiveClick();
        dismiss();
    }

    private void handleNegativeClick(View v) {
        // Declining leaves the "first" flag untouched.
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        messageTv = findViewById(R.id.message);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String firstPart = "请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。";
        spannableStringBuilder.append(firstPart);
        ClickableSpan userAgree = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                PrivacyActivity.start(getContext(), 1);
            }
        };
        ClickableSpan privacyPro = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                PrivacyActivity.start(getContext(), 0);
            }
        };
        // Offsets count characters of firstPart. Index 8 is the first opening bracket, so 9 to 13
        // covers the four characters of the first title and 16 to 20 the four of the second,
        // brackets excluded. Editing the sentence before or between the titles moves these
        // offsets.
        spannableStringBuilder.setSpan(userAgree, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyPro, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(spannableStringBuilder);


        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#7A46FF"));
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7A46FF")), 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(foregroundColorSpan, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed so that taps on the ClickableSpans reach their onClick.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(spannableStringBuilder);
    }

    @Override
    public void show() {
        super.show();
        // Called after super.show because the first show creates the dialog and runs onCreate,
        // which assigns messageTv.
        refreshView();
    }

    public static boolean showPrivacy(Context context,OnClickBottomListener onClickBottomListener) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written, so a fresh install sees the
        // dialog.
        boolean aBoolean = sharedPreferences.getBoolean("first", true);
        if (aBoolean)new PrivacyDialog(context,onClickBottomListener).show();
        // Returns whether the dialog was shown. When it was, the caller's next step arrives
        // through the listener.
        return aBoolean;
    }

    private void refreshView() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String firstPart = "请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。";
        spannableStringBuilder.append(firstPart);
        ClickableSpan userAgree = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                PrivacyActivity.start(getContext(), 1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FD7B7F"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan privacyPro = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                PrivacyActivity.start(getContext(), 0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FD7B7F"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Same offsets as in initView, covering only the two titles.
        spannableStringBuilder.setSpan(userAgree, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyPro, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(spannableStringBuilder);

    }
}
