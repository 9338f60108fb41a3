/*
 * Verifies a mobile number with an SMS code for a user whose name and gender arrive in a UserInfo
 * extra, then sends that name and gender to the server before opening the main screen. The
 * get-code button requests a code and, once the server confirms, starts a two-minute countdown
 * that keeps the button disabled. The login button works only while the agreement box is checked.
 * A successful login stores the token and the merged user info through SpUtils, and then a
 * modify-info request runs. Only the success of that request reaches goToMain. The request
 * handlers and the countdown timer are kept in fields so destroyTasks can stop them.
 */
package com.taltetec.gov.wifiportal.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.app.lib.bl.WifiInterface;
import com.umeng.socialize.UMShareAPI;
import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.HttpRequest;
import com.taltetec.eframe.net.http.HttpHandler;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.eframe.utils.ValidUtils;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomActivity;
import com.taltetec.gov.wifiportal.login.bean.LoginResultInfo;
import com.taltetec.gov.wifiportal.main.MainActivity;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;
import com.taltetec.gov.wifiportal.utils.SpUtils;

import java.io.File;

public class LoginByThridPlantformActivity extends CustomActivity implements View.OnClickListener
        , CompoundButton.OnCheckedChangeListener {
    private static final String TAG = LoginByThridPlantformActivity.class.getName();
    /**
     * Taken from the UserInfo extra in initData, then written into the stored user info and sent
     * by modify. It stays null when the activity starts without extras.
     */
    private String userName;
    private String gender;
    /**
     * Holds whichever of the verification-code request or the login request was started last.
     * Starting one replaces the other in this field.
     */
    private HttpHandler httpHandler;
    /**
     * Set only by a successful login response that carries non-null user info; loginSuccess reads
     * it.
     */
    private LoginResultInfo loginResultInfo;
    private HttpHandler mModifyInfoHandler;//修改用户相关信息请求

    @ViewInject(R.id.headimg_iv)
    private ImageView mHeadIv;//个人头像

    @ViewInject(R.id.cet_user)
    private EditText userEdt;

    @ViewInject(R.id.cet_ver_code)
    private EditText mVerCodeEdt;//验证码输入框

    @ViewInject(R.id.tv_get_ver_code)
    private TextView mVerCodeTv;//获取验证码

    @ViewInject(R.id.tv_login)
    private TextView mLoginTv;

    /**
     * Created on the first successful code request and reused by every later start.
     */
    private CountDownTimer mVerCountDownTimer;

    @ViewInject(R.id.agreement_cb)
    private CheckBox mAgreementCb;

    /**
     * Captured by attempLogin. loginSuccess stores this value as the WiFi user name, so it must
     * hold the number that was actually sent for login.
     */
    private String mobile;
    private String verCode;

    @Override
    protected int loadLayout() {
        return R.layout.activity_login_thrid;
    }

    @Override
    protected void initViews() {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {
        mLoginTv.setOnClickListener(this);
        mVerCodeTv.setOnClickListener(this);

        mAgreementCb.setOnCheckedChangeListener(this);

        mVerCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a code while the countdown runs (the button is disabled) ends the
                // countdown early, which re-enables the get-code button and restores its label.
                if (!TextUtils.isEmpty(s) && !mVerCodeTv.isEnabled()) {
                    stopVerCountDownTimer();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        //增加安全性，不予截屏和录屏
        this.getWindow().addFlags(WindowManager.LayoutParams
                .FLAG_SECURE);
        showBaseTitleLayout();
        setBaseTitle(R.string.login_vef_mobile);

        // Without extras, userName and gender stay null and are later saved and sent as null.
        if (getIntent().getExtras() != null) {
            UserInfo userInfo = (UserInfo) getIntent().getExtras().get("userInfo");
            userName = userInfo.getName();
            gender = userInfo.getSex();
        }
    }

    @Override
    protected void destroyTasks() {
        // Cancels the latest request and the modify-info request in mModifyInfoHandler.
        if (httpHandler != null && !httpHandler.isCancelled()) {
            httpHandler.cancel();
        }
        if (mModifyInfoHandler != null && !mModifyInfoHandler.isCancelled()) {
            mModifyInfoHandler.cancel();
        }

        // Without this the timer would keep ticking and writing to mVerCodeTv after the screen is
        // gone.
        stopVerCountDownTimer();

        // Releases the share SDK that onActivityResult forwards results to.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_ver_code:
                requestVerCode();
                break;
            case R.id.tv_login:
                attempLogin();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.agreement_cb:
                // The login button is usable only while the agreement box is checked.
                if (isChecked) {
                    mLoginTv.setEnabled(true);
                } else {
                    mLoginTv.setEnabled(false);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the UMShareAPI can complete any third-party flow that returns to
        // this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 请求验证码
     */
    private void requestVerCode() {
        String phone = userEdt.getText().toString();
        // An empty number and a number failing ValidUtils.isValidMobileNO each get their own tip,
        // and no request is sent.
        if (TextUtils.isEmpty(phone)) {

            showTips(this.getString(R.string.input_username_tips));

        } else if (!ValidUtils.isValidMobileNO(phone)) {

            showTips(this.getString(R.string.input_true_username_tips));

        } else {

            // The dialog is shown before the request starts. Unlike doLogin, this request does not
            // use onStart for it.
            showProgressDialog();
            httpHandler = new HttpRequest().request(HttpCustomParam.getLoginVerCodeParam(phone),
                    new RequestListener<HttpResultData<UserInfo>>() {


                        @Override
                        public void onSuccess(ResponseInfo responseInfo, Object o) {

                            dismissProgressDialog();

                            HttpResultData<UserInfo> resultData = (HttpResultData<UserInfo>) o;

                            // A null result closes the dialog with no tip and no countdown.
                            if (resultData != null) {
                                if (resultData.isSuccess()) {

                                    showTips(getString(R.string.verification_code_success));
                                    // The countdown starts only after the server confirms the
                                    // send, so a failed request leaves the button enabled for a
                                    // retry.
                                    startVerCountDownTimer();
                                } else {
                                    showTips(resultData.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            showToastOnFailure();
                            dismissProgressDialog();
                        }
                    });
        }
    }

    /**
     * 开启验证码计时器
     */
    private void startVerCountDownTimer() {

        // Disabled for the whole countdown; onFinish or stopVerCountDownTimer re-enables it.
        mVerCodeTv.setEnabled(false);

        if (mVerCountDownTimer == null) {

            // 120000 ms in total with one tick every 1000 ms. The label shows whole seconds left,
            // for example 119500 ms shows "119 S".
            mVerCountDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    if (mVerCodeTv != null) {

                        mVerCodeTv.setText((millisUntilFinished / 1000) + " S");
                        // Under ten seconds the label turns red: 9500 ms gives 9, so red, while
                        // 10200 ms gives 10, still white.
                        if ((millisUntilFinished / 1000) < 10) {
                            mVerCodeTv.setTextColor(getColorById(R.color.cl_red));

                        } else {
                            mVerCodeTv.setTextColor(getColorById(R.color.cl_white));

                        }
                    }
                }

                @Override
                public void onFinish() {

                    mVerCodeTv.setTextColor(getColorById(R.color.cl_white));

                    mVerCodeTv.setEnabled(true);

                    mVerCodeTv.setText(getString(R.string.get_verification_code));

                }
            };
        }
        // Calling start on the reused timer runs the full two minutes again.
        mVerCountDownTimer.start();
    }

    /**
     * 关闭验证码计时器
     */
    private void stopVerCountDownTimer() {
        if (mVerCountDownTimer != null) {
            // onFinish is called directly first so the button is re-enabled and its label reset at
            // once. cancel alone would leave the button disabled with the last count shown.
            mVerCountDownTimer.onFinish();
            mVerCountDownTimer.cancel();
        }
    }


    /**
     * 尝试登陆
     */
    private void attempLogin() {

        mobile = userEdt.getText().toString();
        verCode = mVerCodeEdt.getText().toString();

        // Only emptiness is checked here. The mobile format is checked only in requestVerCode.
        if (TextUtils.isEmpty(mobile)) {

            showTips(this.getString(R.string.input_username_tips));
        } else if (TextUtils.isEmpty(verCode)) {
            showTips(this.getString(R.string.input_pwd_tips));
        } else {
            doLogin(mobile, verCode);
        }
    }

    /**
     * 进行登陆操作
     *
     * @param mobile
     * @param verCode
     */
    private void doLogin(String mobile, String verCode) {
        // The progress dialog opens in onStart and stays open on the success path, because
        // loginSuccess closes it.
        httpHandler = new HttpRequest().request(HttpCustomParam.getLoginParam(mobile, verCode),
                new RequestListener<HttpResultData<LoginResultInfo>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo responseInfo, Object o) {

                        HttpResultData<LoginResultInfo> resultData = (HttpResultData<LoginResultInfo>) o;

                        // A null result is shown as a failed login.
                        if (resultData != null) {
                            if (resultData.isSuccess()) {

                                LoginResultInfo loginInfo = resultData.getDataResult();

                                // A success without user info counts as a failed login, since
                                // loginSuccess needs that user info to store it.
                                if (loginInfo != null && loginInfo.getUserInfo() != null) {
                                    LoginByThridPlantformActivity.this.loginResultInfo = loginInfo;

                                    // The dialog is left open here; loginSuccess dismisses it and
                                    // modify opens it again in its own onStart.
                                    loginSuccess();

                                } else {
                                    showTips(getString(R.string.login_fail));
                                    dismissProgressDialog();
                                }


                            } else {
                                showTips(resultData.getMsg());
                                dismissProgressDialog();
                            }
                        } else {
                            showTips(getString(R.string.login_fail));
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        showToastOnFailure();
                        dismissProgressDialog();
                    }
                });

    }

    private void registerWifi(String mobile, String verCode) {

        //进行Wifi注册
        WifiInterface.doRegister(new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                LOG.d(TAG, "---- registerWifi handleMessage msg:" + (msg.obj != null ? msg.obj.toString() : "msg.obj is null"));

                switch (msg.what) {
                    case 0:

                        loginSuccess();

                        break;
                    default:

                        dismissProgressDialog();

                        LOG.e(TAG, "---- registerWifi handleMessage msg: " + (msg.obj != null ? msg.obj
                                .toString() : "msg.obj is null"));

                        showTips(getString(R.string.login_fail));

                        break;

                }
            }
        }, mobile, 15 * 1000);


    }

    /**
     * 第三方平台登录成功后，根据相关信息，进行用户信息更新
     */
    private void loginSuccess() {
        // Saves the login key as the token. It then fills the returned UserInfo with the entered
        // mobile as WiFi user name and with the extra's nickname and gender, and saves the result
        // through SpUtils.
        dismissProgressDialog();
        if (this.loginResultInfo != null) {
            if (loginResultInfo.getUserInfo() != null) {

                SpUtils.getInstance().setToken(loginResultInfo.getKey());

                final UserInfo userInfo = loginResultInfo.getUserInfo();

                SpUtils.getInstance().setUserInfo(userInfo.setWifiUserName(mobile)//
                        .setNickname(userName).setSex(gender));

                LOG.d(TAG, "doLogin isSuccess userInfo: " + userInfo.toString());

                // The server copy gets the same nickname and gender. Birthday and head image are
                // passed as null.
                modify(userName, gender, null, null);
            }
        }
    }

    /**
     * 修改用户相关信息
     *
     * @param nickname
     * @param sex
     * @param birthday
     * @param headImage
     */
    private void modify(final String nickname, final String sex, String birthday, File headImage) {

        // The handler is kept in its own field so destroyTasks can cancel it apart from
        // httpHandler.
        mModifyInfoHandler = new HttpRequest().request(HttpCustomParam.getModifyUserInfoParam
                        (nickname, sex, birthday, headImage),
                new RequestListener<HttpResultData<UserInfo>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo responseInfo, Object o) {
                        dismissProgressDialog();

                        HttpResultData<UserInfo> resultData = (HttpResultData<UserInfo>) o;
                        if (resultData == null) {
                            showTips(getString(R.string.login_vef_mobile_fail));
                        } else {
                            // isLoginTimeOut from the base class is checked first. When it returns
                            // true, neither branch below runs.
                            if (!isLoginTimeOut(resultData)) {
                                if (resultData.isSuccess()) {
                                    LOG.e(TAG, "modify user info is success");
                                    // Only a successful modify leads to the main screen. A failed
                                    // one shows a tip and keeps the user here, with the token
                                    // already stored by loginSuccess.
                                    goToMain();
                                } else {
                                    LOG.e(TAG, "modify user info is fail");
                                    showTips(getString(R.string.login_vef_mobile_fail));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dismissProgressDialog();
                        showTips(getString(R.string.login_vef_mobile_fail));
                    }
                });
    }

    /**
     * 前往主页面
     */
    private void goToMain() {

        // MainActivity is started before this screen sends its close broadcast and finishes.
        startActivity(MainActivity.class);

        sendCloseBroadcast();

        finish();
    }


}
