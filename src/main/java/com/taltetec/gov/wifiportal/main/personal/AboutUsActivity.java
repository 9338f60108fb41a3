/*
 * A static "about" screen that shows a version label on a dark title bar with a matching status
 * bar colour. It reports the screen's resume and pause to Umeng analytics.
 */
package com.taltetec.gov.wifiportal.main.personal;

import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomActivity;

/**
 * Desc : 关于我们
 */
public class AboutUsActivity extends CustomActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_version_name)
    private TextView mTvVersionName;

    @Override
    protected int loadLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        // Fills the @ViewInject fields, so mTvVersionName is null until this has run and must be
        // set before initData uses it.
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {
    }

    @Override
    protected void initData() {
        setBaseLayoutBg(R.color.cl_title_black);
        setBaseTitle(R.string.profile_title_display);
        // The version label is a fixed text and is not read from the installed package.
        mTvVersionName.setText("版本 1.0.6");
    }

    @Override
    protected void destroyTasks() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so Umeng can measure the time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void setStatusBar() {
        // Tints the status bar with the same colour as the title background; the alpha of 0 adds
        // no translucent overlay on top of it.
        StatusBarUtil.setColor(this, getColorById(R.color.cl_title_black), 0);
    }
}
