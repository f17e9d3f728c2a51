package com.telrovik.trans.text.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.trans.text.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    /**
     * Looks up each view by id and assigns it to the activity field. Clicks on btnSubmit are
     * routed to onViewClick, which acts only for that id.
     */
    public FeedbackActivity_ViewBinding(final FeedbackActivity feedbackActivity, View view) {
        feedbackActivity.topBar = c.c(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        feedbackActivity.etContent = c.c(view, R.id.etContent, "field 'etContent'", EditText.class);
        feedbackActivity.etContent1 = c.c(view, R.id.etContent1, "field 'etContent1'", EditText.class);
        feedbackActivity.etContent2 = c.c(view, R.id.etContent2, "field 'etContent2'", EditText.class);
        c.b(view, R.id.btnSubmit, "method 'onViewClick'").setOnClickListener(new b() {
            public void a(View view) {
                feedbackActivity.onViewClick(view);
            }
        });
    }
}
