/*
 * Activity that walks the user through connecting to Wi-Fi. It cycles three step images every two
 * seconds with a slide-up and fade-in, and ticks the radio button for the step on show. initData
 * builds the image array and Handler, then starts the Timer. Each timer tick posts to the Handler,
 * so the view changes run on the Handler's thread, not the timer thread. animationIndex is the
 * state the ticks share, and destroyTasks cancels the timer. The button opens the system Wi-Fi
 * picker and closes this screen; the back icon just closes it.
 */
package com.taltetec.gov.wifiportal.main;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomActivity;

import java.util.Timer;
import java.util.TimerTask;

/** 连接Wifi引导页
 */
public class ConnectWifiGuide extends CustomActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * 打印日志TAG
     */
    private static final String TAG = ConnectWifiGuide.class.getName();

    /** 去连接 */
    @ViewInject(R.id.btn_goto_connect)
    private Button mGotoConnectBtn;

    @ViewInject(R.id.cb_connect_remmber_tips)
    private CheckBox mRememberStepCb;

    /** 图标左侧 */
    @ViewInject(R.id.iv_back)
    private ImageView mBackIv;

    /**
     * Built in initData and bound to the looper of the thread that runs it; the timer task posts
     * through it instead of touching views from the Timer's own thread.
     */
    private Handler mHandler;

    /**
     * Created together in initStep and cancelled together in destroyTasks.
     */
    private Timer mStepAnimationTimer;
    private TimerTask mStepAnimationTimerTask;

    @ViewInject(R.id.iv_connect_step)
    private ImageView connectStepIv;

    /**
     * Rebuilt on every tick; only the most recent TranslateAnimation is kept here.
     */
    private Animation stepAnimation;

    /**
     * Three drawable ids, one per step, in the same order as step1Rb..step3Rb; the cycle wraps
     * when the index reaches this length.
     */
    private int[] stepImgs;
    @ViewInject(R.id.rb_step1)
    private RadioButton step1Rb;
    @ViewInject(R.id.rb_step2)
    private RadioButton step2Rb;
    @ViewInject(R.id.rb_step3)
    private RadioButton step3Rb;


    /**
     * Index of the next step to show; changed only inside the Runnable posted to mHandler, though
     * the timer thread reads it for logging.
     */
    private int animationIndex;


    @Override
    protected int loadLayout() {
        return R.layout.activity_connect_wifi_guide;
    }

    @Override
    protected void initViews() {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {
        mBackIv.setOnClickListener(this);
        mGotoConnectBtn.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // stepImgs and mHandler must be set before initStep, because the first timer run has zero
        // delay and uses both.
        this.stepImgs = new int[]{R.mipmap.bg_wifi_connect_step_1, R.mipmap.bg_wifi_connect_step_2, R.mipmap.bg_wifi_connect_step_3};
        this.mHandler = new Handler();
        initStep();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void destroyTasks() {
        // Cancelling the Timer stops further ticks, but a Runnable already posted to mHandler can
        // still run once.
        if (mStepAnimationTimer != null) {
            mStepAnimationTimer.cancel();
            if (mStepAnimationTimerTask!= null) {
                mStepAnimationTimerTask.cancel();
            }
        }
    }

    @Override
    public void setStatusBar() {
        StatusBarUtil.setColor(this, getColorById(R.color.cl_white), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goto_connect:
                goToWifiConnect();
                break;

            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // No case is handled, so every checkedId is ignored.
        switch (checkedId) {
        }
    }

    private void initStep() {//轮播
        this.mStepAnimationTimer = new Timer();
        // Runs on the Timer's background thread and only forwards work to mHandler.
        mStepAnimationTimerTask = new TimerTask() {
            @Override
            public void run() {
                LOG.i(TAG, "Runnable changeStepAnimation -- index: " + animationIndex);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wrap happens before use: ticks show indexes 0, 1, 2, then on the fourth
                        // tick index 3 equals the length, is reset to 0, and step 1 shows again.
                        if (animationIndex == stepImgs.length) {
                            animationIndex = 0;
                        }
                        changeStepAnimation(animationIndex);
                        animationIndex++;
                    }
                });
            }
        };
        // Zero delay shows step 1 at once, then a new step every 2000 ms, so steps change at 0 s,
        // 2 s, 4 s, and so on.
        mStepAnimationTimer.schedule(mStepAnimationTimerTask, 0, 2000);
    }

    private void goToWifiConnect() {
        Intent intent = new Intent();
        // ACTION_PICK_WIFI_NETWORK opens the system screen for choosing a Wi-Fi network; finish()
        // removes this guide from the back stack behind it.
        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
        startActivity(intent);
        finish();
    }

    /** 改变连接引导页Gif图切换的动画
     * @param index 图标索引
     */
    private void changeStepAnimation(int index) {
        LOG.i(TAG, " --- changeStepAnimation  -");
        // Guards the array access; initStep never passes an index at or past the length.
        if (index < stepImgs.length) {
            chanageStepTxt(index);
            this.connectStepIv.setImageResource(stepImgs[index]);
            AnimationSet animationSet = new AnimationSet(false);
            // X stays at 0 while Y moves from 0.6 of the view's own height down to 0, so the image
            // slides up into place.
            this.stepAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0.6f,
                    Animation.RELATIVE_TO_SELF, 0);
            // The slide lasts 200 ms and the fade 250 ms; AnimationSet(false) lets each child keep
            // its own interpolator.
            this.stepAnimation.setDuration(200);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(250);
            animationSet.addAnimation(stepAnimation);
            animationSet.addAnimation(alphaAnimation);
            this.connectStepIv.startAnimation(animationSet);
        }
    }

    /** 切换按钮的状态*/
    private void chanageStepTxt(int index) {
        // Maps 0, 1 and 2 to the three step buttons; any other index leaves the buttons unchanged.
        switch (index) {
            case 0:
                step1Rb.setChecked(true);
                break;
            case 1:
                step2Rb.setChecked(true);
                break;

            case 2:
                step3Rb.setChecked(true);
                break;

        }
    }


}
