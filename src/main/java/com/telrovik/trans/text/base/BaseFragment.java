/*
 * Inflates and binds the tab's views in onCreateView, then onViewCreated runs initViews() and
 * initData() in that order, so both see bound views. The dialog helpers forward to the host
 * activity's, which must be a BaseActivity, because onCreateView casts requireActivity() to that
 * type.
 */
package com.telrovik.trans.text.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the main tabs: inflates getLayoutId(), binds the views, then runs initViews() and
 * initData().
 */
public abstract class BaseFragment extends Fragment {
    protected BaseActivity mContext;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Throws ClassCastException if the host is not a BaseActivity; requireActivity throws
        // IllegalStateException when the fragment is not attached.
        mContext = (BaseActivity) requireActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    protected void showLoading(String msg) {
        mContext.showLoading(msg);
    }

    protected void hideLoading() {
        mContext.hideLoading();
    }

    protected void showFailTip(View view, String msg) {
        mContext.showFailTip(view, msg);
    }

    @Override
    public void onDestroyView() {
        // Unbinds with the view rather than with the fragment, because onCreateView binds again
        // each time the view is recreated.
        unbinder.unbind();
        super.onDestroyView();
    }
}
