/*
 * Base Fragment following CustomActivity's template: onCreateView inflates loadLayout(),
 * onViewCreated runs initViews, initViewsListener and initData in that order, and onDestroyView
 * runs destroyTasks. The UI helpers forward to the host activity and do nothing while the fragment
 * is detached.
 */
package com.taltetec.gov.wifiportal.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltetec.gov.wifiportal.net.HttpResultData;

/**
 * 所有 Fragment 的基类；提示、进度框和登录超时交给所在的 CustomActivity 处理
 */
public abstract class CustomFragment extends Fragment {

    /**
     * Root view from onCreateView; the same view reaches initViews through onViewCreated.
     */
    protected View mMainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        mMainView = inflater.inflate(loadLayout(), container, false);
        return mMainView;
    }

    /**
     * 视图已挂到 Fragment 上（getView() 可用）后再初始化，ViewInjectUtils.inject(this) 才能找到控件
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initViewsListener();
        initData();
    }

    /**
     * 仍与 Activity 关联时释放资源
     */
    @Override
    public void onDestroyView() {
        // Runs before the superclass call, while the view hierarchy still exists.
        destroyTasks();
        super.onDestroyView();
    }

    protected abstract int loadLayout();

    protected abstract void initViews(View view);

    protected abstract void initViewsListener();

    protected abstract void initData();

    protected abstract void destroyTasks();

    private CustomActivity host() {
        // The cast requires the host to extend CustomActivity; any other host throws
        // ClassCastException.
        return (CustomActivity) getActivity();
    }

    public void showTips(String msg) {
        if (host() != null) host().showTips(msg);
    }

    public void showToastOnFailure() {
        if (host() != null) host().showToastOnFailure();
    }

    public void showProgressDialog() {
        if (host() != null) host().showProgressDialog();
    }

    public void showProgressDialog(String tips) {
        if (host() != null) host().showProgressDialog(tips);
    }

    public void dismissProgressDialog() {
        if (host() != null) host().dismissProgressDialog();
    }

    protected boolean isLoginTimeOut(HttpResultData<?> resultData) {
        // Returns false when the fragment is detached, so the caller goes on to handle the result
        // itself.
        return host() != null && host().isLoginTimeOut(resultData);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void startActivity(Class<?> cls, Bundle extras) {
        startActivity(new Intent(getActivity(), cls).putExtras(extras));
    }
}
