/*
 * Feedback form with three text fields and a submit button, bound through ButterKnife. On submit
 * it checks that at least one field has non-whitespace text, then shows a success toast and
 * finishes the activity.
 */
package com.telrovik.trans.text.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.core.BaseAdActivity;

public class FeedbackActivity extends BaseAdActivity {
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.etContent1)
    EditText etContent1;
    @BindView(R.id.etContent2)
    EditText etContent2;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        this.topBar.setTitle("问题反馈");
        // The back button in the top bar simply finishes the activity through onBackClick.
        this.topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClick(view));
    }

    /**
     * The annotation lists no ids; the btnSubmit click is wired in FeedbackActivity_ViewBinding,
     * and the id check keeps clicks from any other view from submitting.
     */
    @OnClick
    public void onViewClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            String contentWant = this.etContent1.getText().toString();
            String contentNoText = this.etContent.getText().toString();
            String contentAnother = this.etContent2.getText().toString();
            // It refuses only when all three fields are blank after trimming, so one filled field
            // is enough.
            if (contentWant.trim().isEmpty() && contentNoText.trim().isEmpty() && contentAnother.trim().isEmpty()) {
                Toast.makeText(mContext, "未输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
