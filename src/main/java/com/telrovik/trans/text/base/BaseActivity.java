/*
 * Gives every screen the same start order: onCreate sets mContext, inflates getLayoutId(), binds
 * the ButterKnife fields and only then calls init(), so init() can use the bound views. It holds
 * at most one loading dialog, which showLoading replaces and which hideLoading and onDestroy
 * dismiss. Tip dialogs are separate and dismiss themselves after a delay. A result with
 * PermissionHelper.REQUEST_CODE_SETTINGS calls checkPermissionAndLoad(), which does nothing unless
 * a subclass overrides it.
 */
package com.telrovik.trans.text.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import lib.permission.core.PermissionHelper;

/**
 * Base of every screen: sets the layout, binds the views, then runs init(); checkPermissionAndLoad()
 * runs again when the user comes back from the permission settings screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * This activity, typed as BaseActivity; BaseFragment reaches the dialog helpers through it.
     */
    protected BaseActivity mContext;
    private Unbinder unbinder;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    protected void checkPermissionAndLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PermissionHelper.REQUEST_CODE_SETTINGS) {
            checkPermissionAndLoad();
        }
    }

    protected void showLoading(String msg) {
        // Dismisses any earlier loading dialog first, so two calls in a row leave one dialog on
        // screen and none left without a reference.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void showFailTip(View view, String msg) {
        showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    protected void showNoticeTip(View view, String msg) {
        showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
    }

    private void showTipDialog(View view, int iconType, String msg) {
        final QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(msg)
                .create();
        dialog.show();
        // The dismiss runs 1500 ms later on the given view's handler; the dialog is not stored, so
        // hideLoading cannot close it.
        view.postDelayed(dialog::dismiss, 1500);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        // Clears the bound view fields before super.onDestroy; it relies on onCreate having set
        // unbinder.
        unbinder.unbind();
        super.onDestroy();
    }
}
