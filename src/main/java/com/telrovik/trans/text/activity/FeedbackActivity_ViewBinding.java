/*
 * Binds FeedbackActivity's four view fields and its submit click against a root view, in the form
 * ButterKnife's binders take. Each field is filled through Utils.findRequiredViewAsType, which
 * fails with the given description when the view is missing or of the wrong type. btnSubmit clicks
 * are routed to onViewClick.
 */
package com.telrovik.trans.text.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.trans.text.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    public FeedbackActivity_ViewBinding(final FeedbackActivity feedbackActivity, View view) {
        feedbackActivity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        feedbackActivity.etContent = Utils.findRequiredViewAsType(view, R.id.etContent, "field 'etContent'", EditText.class);
        feedbackActivity.etContent1 = Utils.findRequiredViewAsType(view, R.id.etContent1, "field 'etContent1'", EditText.class);
        feedbackActivity.etContent2 = Utils.findRequiredViewAsType(view, R.id.etContent2, "field 'etContent2'", EditText.class);
        // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
        // handled, which guards against a double submit.
        Utils.findRequiredView(view, R.id.btnSubmit, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                feedbackActivity.onViewClick(view);
            }
        });
    }

    @Override
    public void unbind() {  }
}
