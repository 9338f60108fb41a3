/*
 * Base activity for every page: onCreate wraps the subclass layout in a shared title bar, then
 * runs initViews, initViewsListener, initData and setStatusBar in that order, and onDestroy runs
 * destroyTasks before releasing the receiver and dialog. Each page takes a creation number from
 * the static counter sSeq and registers for a close broadcast, so sendCloseBroadcast finishes
 * every page created up to the moment it is sent. That broadcast backs the double-back exit and
 * the login-timeout path, which clears the token and opens LoginActivity. It also wraps
 * EasyPermissions: checkPermission maps a request code to permissions, and onPermissionsDenied
 * either asks again or offers the settings screen.
 */
package com.taltetec.gov.wifiportal.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.login.LoginActivity;
import com.taltetec.gov.wifiportal.net.HttpResultData;
import com.taltetec.gov.wifiportal.utils.SpUtils;
import com.taltetec.gov.wifiportal.widget.ProgressDialog;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 所有页面的基类：标题栏、提示、进度框、权限申请和关闭页面的广播
 */
public abstract class CustomActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * 关闭页面广播，附带发送时的页面序号
     */
    private static final String ACTION_CLOSE = "com.taltetec.gov.wifiportal.close";
    /**
     * Extra carrying the sender's sSeq value at send time.
     */
    private static final String KEY_SEQ = "seq";

    /**
     * 页面创建序号：广播只关闭在发送之前创建的页面（不依赖时钟）
     */
    private static int sSeq;
    /**
     * This page's number, assigned in onCreate; pages created later have larger numbers.
     */
    private int mSeq;

    private View titleRl;
    private TextView leftTv;
    private TextView titleTv;
    private TextView rightTv;
    private ImageButton rightIb;

    private ProgressDialog mProgressDialog;
    /**
     * elapsedRealtime of the back press that last showed the exit tip; 0 until the first press.
     */
    private long mExitTime;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A page closes when its number is at most the sent value; getIntExtra defaults to 0
            // and pages start at 1, so a broadcast without the extra closes nothing.
            if (mSeq <= intent.getIntExtra(KEY_SEQ, 0)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifecycle calls all run on the main thread, so the plain static counter is only touched
        // from one thread.
        mSeq = ++sSeq;
        setContentView(R.layout.activity_base);
        titleRl = findViewById(R.id.rl_base_title);
        leftTv = (TextView) findViewById(R.id.ib_base_left);
        titleTv = (TextView) findViewById(R.id.tv_base_title);
        rightTv = (TextView) findViewById(R.id.tv_base_right);
        rightIb = (ImageButton) findViewById(R.id.ib_base_right);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBaseRightViewClick();
            }
        });
        rightIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBaseRightImgBtnClick();
            }
        });
        // The subclass layout goes inside fl_base_content under the shared title bar, and must be
        // inflated before initViews so subclass lookups find its views.
        LayoutInflater.from(this).inflate(loadLayout(), (FrameLayout) findViewById(R.id.fl_base_content));

        initViews();
        initViewsListener();
        initData();
        setStatusBar();

        // Paired with unregisterReceiver in onDestroy; a receiver left registered on a destroyed
        // activity would leak it.
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
    }

    @Override
    protected void onDestroy() {
        // Subclass cleanup runs first, while the receiver and dialog are still in place.
        destroyTasks();
        unregisterReceiver(closeReceiver);
        // A dialog still showing when the activity is destroyed would leak its window.
        dismissProgressDialog();
        super.onDestroy();
    }

    protected abstract int loadLayout();

    protected abstract void initViews();

    protected abstract void initViewsListener();

    protected abstract void initData();

    protected abstract void destroyTasks();

    public void setStatusBar() {
        // Subclasses can override this to change or skip the status bar colour.
        StatusBarUtil.setColor(this, getColorById(R.color.cl_title_black), 0);
    }

    /* ---------------- 标题栏 ---------------- */

    protected void setBaseTitle(int resId) {
        setBaseTitle(getString(resId));
    }

    /**
     * 标题栏默认隐藏（Splash 等页面不用），设置标题时显示
     */
    protected void setBaseTitle(String title) {
        showBaseTitleLayout();
        titleTv.setText(title);
    }

    protected void showBaseTitleLayout() {
        titleRl.setVisibility(View.VISIBLE);
    }

    protected void dismissBaseTitleLayout() {
        titleRl.setVisibility(View.GONE);
    }

    protected void dismissBaseLeftVeiw() {
        leftTv.setVisibility(View.GONE);
    }

    /**
     * 左侧按钮只显示文字，不显示返回箭头
     */
    protected void setBaseLeftViewOnlyText(int resId) {
        // Passing 0 for all four drawables removes them, leaving only the text.
        leftTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTv.setText(resId);
    }

    protected void hideBaseLayoutBg() {
        titleRl.setBackgroundColor(Color.TRANSPARENT);
    }

    protected void setBaseLayoutBg(int colorRes) {
        titleRl.setBackgroundColor(getColorById(colorRes));
    }

    protected void showBaseRightView() {
        rightTv.setVisibility(View.VISIBLE);
    }

    protected void setBaseRigthViewText(int resId) {
        rightTv.setText(resId);
    }

    protected void setBaseRightImgBtnBg(int resId) {
        rightIb.setBackgroundResource(resId);
    }

    protected void showBaseRightImgBtn() {
        rightIb.setVisibility(View.VISIBLE);
    }

    protected void onBaseRightViewClick() {
    }

    protected void onBaseRightImgBtnClick() {
    }

    /* ---------------- 提示与进度框 ---------------- */

    public void showTips(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        showTips(msg);
    }

    public void showToastOnFailure() {
        showTips(getString(R.string.request_fail_tips));
    }

    public void showProgressDialog() {
        showProgressDialog((String) null);
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    public void showProgressDialog(String tips) {
        // Any earlier dialog is dismissed first, since the field only keeps a reference to the
        // newest one.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this, tips);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is no longer showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 2 秒内再按一次返回键退出程序
     */
    protected void exitToast() {
        // elapsedRealtime is unaffected by changes to the wall clock.
        long now = SystemClock.elapsedRealtime();
        // Example: a first press at 5000 ms stores the time and shows the tip; a second press at
        // 6500 ms is 1500 ms later and closes every page; a press at 7600 ms instead would be 2600
        // ms later and would restart the window.
        if (mExitTime != 0 && now - mExitTime < 2000) {
            sendCloseBroadcast();
        } else {
            mExitTime = now;
            showTips(getString(R.string.exit_tips));
        }
    }

    public int getColorById(int colorRes) {
        // Goes through ContextCompat so it also works below API 23, where Context.getColor is
        // missing.
        return ContextCompat.getColor(this, colorRes);
    }

    protected void CloseSoftKeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing happens.
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /* ---------------- 页面跳转 ---------------- */

    /**
     * 不带任何 extras（LoginActivity 把 extras 当作登录超时）
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle extras) {
        startActivity(new Intent(this, cls).putExtras(extras));
    }

    /**
     * 关闭在此之前创建的所有页面；之后才创建的页面（如刚启动的页面）不受影响
     */
    protected void sendCloseBroadcast() {
        // Sends the current counter: with pages numbered 1 to 3, the value 3 closes all three,
        // while a page started just before the call has not run onCreate yet, so it gets 4 and
        // stays. setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(ACTION_CLOSE).setPackage(getPackageName()).putExtra(KEY_SEQ, sSeq));
    }

    /**
     * 登录超时：清除 token，关闭其它页面并打开登录页
     */
    protected boolean isLoginTimeOut(HttpResultData<?> resultData) {
        // A null result, or any code other than CODE_SESSION_TIMEOUT, is left for the caller to
        // handle.
        if (resultData == null || resultData.getCode() != HttpResultData.CODE_SESSION_TIMEOUT) {
            return false;
        }
        SpUtils.getInstance().setToken("");
        // Started before the broadcast; the login page takes its number after the current sSeq has
        // been sent, so it survives. The "timeout" extra marks the session-expired case.
        startActivity(new Intent(this, LoginActivity.class).putExtra("timeout", true));
        sendCloseBroadcast();
        return true;
    }

    /* ---------------- 权限 ---------------- */

    /**
     * 6666 电话状态，8888 位置，5555 存储；已授权返回 true，否则申请并返回 false
     */
    public boolean checkPermission(int requestCode) {
        String[] perms;
        // Any code other than 6666 and 8888, not only 5555, asks for the storage pair.
        switch (requestCode) {
            case 6666:
                perms = new String[]{Manifest.permission.READ_PHONE_STATE};
                break;
            case 8888:
                perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                break;
            default:
                perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
        }
        // Every listed permission must be held; holding only one of the two location permissions
        // still triggers a request.
        if (EasyPermissions.hasPermissions(this, perms)) {
            return true;
        }
        // The answer arrives later through onRequestPermissionsResult, so the caller gets false
        // now and must retry its action once the permission is granted.
        EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale), requestCode, perms);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * 被永久拒绝时打开设置对话框（返回 onActivityResult 16061），否则再次申请
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.tip)
                    .setRationale(R.string.permission_denied_tips)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.confirm)
                    .build()
                    .show();
        } else {
            // Asks again with the same request code, which maps back to the same permissions.
            checkPermission(requestCode);
        }
    }
}
