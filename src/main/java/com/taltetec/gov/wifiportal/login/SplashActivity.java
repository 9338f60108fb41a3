/*
 * Shows a splash screen that waits until three permission checks pass. One second later it opens
 * the login screen when no token is stored, or the main screen when one is. initPermission runs
 * again whenever permissions are granted and when the user comes back from the app settings
 * dialog, so routing can continue without restarting the activity.
 */
package com.taltetec.gov.wifiportal.login;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jaeger.library.StatusBarUtil;
import com.taltetec.eframe.utils.ImageUtils;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomActivity;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.utils.SpUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;

public class SplashActivity extends CustomActivity {

    @Override
    protected int loadLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        // Only logs the dp sizes of 330 px and 230 px on this device; no view is changed.
        LOG.i("px to dp", ImageUtils.px2dip(this, 330.0F) + " x " + ImageUtils.px2dip(this, 230.0F));
    }

    @Override
    protected void initViewsListener() {

    }

    @Override
    protected void initData() {

        initPermission();

    }

    @Override
    public void setStatusBar() {
        StatusBarUtil.setColor(this, getColorById(R.color.cl_white), 0);
    }

    @Override
    protected void destroyTasks() {

    }

    /**
     * Back is ignored, so the splash cannot be left before routing happens.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE://打开设置后回调
                initPermission();
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        initPermission();
    }

    /**
     * 初始化权限操作
     *
     */
    private void initPermission() {
        // The && operator short-circuits, so the checks run in the order shown and stop at the
        // first false one. goToMain is reached only when all three return true.
        if(checkPermission(6666) && checkPermission(8888) && checkPermission(5555)){
            goToMain();
        }

    }

    private void goToMain() {

        // The 1000 ms delay keeps the splash visible. The token is read when the delay ends, not
        // when the task is scheduled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(SpUtils.getInstance().getToken())) {
                    startActivity(LoginActivity.class);
                } else {
                    startActivity(MainActivity.class);
                }

                // Finishing removes the splash, so pressing back on the next screen does not
                // return here.
                finish();
            }
        }, 1000);

    }
}
