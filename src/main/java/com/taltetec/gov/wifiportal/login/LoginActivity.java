/*
 * Runs the login screen, which offers two ways in: a mobile number with an SMS verification code,
 * or QQ, Weibo or WeChat authorization through UMeng. The get-code button checks the number, sends
 * the request and, on success, starts a 120 s countdown that keeps the button disabled. The login
 * button checks the fields and posts the login request, and the agreement checkbox turns that
 * button on and off. A successful result is stored in loginResultInfo; loginSuccess then saves the
 * token and user info through SpUtils and opens MainActivity. The third-party path fetches the
 * platform profile and passes the name and gender to LoginByThridPlantformActivity. destroyTasks
 * cancels the last request, stops the timer and releases UMeng.
 */
package com.taltetec.gov.wifiportal.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.app.lib.bl.WifiInterface;
import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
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

import java.util.Map;

public class LoginActivity extends CustomActivity implements OnClickListener, OnCheckedChangeListener {

	private static final String TAG = LoginActivity.class.getName();

	@ViewInject(R.id.cet_user)
	private EditText userEdt;

	@ViewInject(R.id.cet_ver_code)
	private EditText mVerCodeEdt;

	@ViewInject(R.id.tv_get_ver_code)
	private TextView mVerCodeTv;

	@ViewInject(R.id.tv_login)
	private TextView mLoginTv;

	@ViewInject(R.id.agreement_cb)
	private CheckBox mAgreementCb;

	/**
	 * Holds whichever request started last, either the code request or the login. Each new request
	 * overwrites this reference, so destroyTasks can cancel only the most recent one.
	 */
	private HttpHandler httpHandler;

	/**
	 * Set only after doLogin gets a successful result with non-null user info. loginSuccess reads
	 * it and does nothing more while it is null.
	 */
	private LoginResultInfo loginResultInfo;

	// 120s计时器
	private CountDownTimer mVerCountDownTimer;

	/**
	 * Filled by attempLogin. loginSuccess later saves this field as the wifi user name; doLogin's
	 * parameter of the same name shadows it.
	 */
	private String mobile;
	private String verCode;

	@ViewInject(R.id.headimg_iv)
	private ImageView mHeadIv;

	@ViewInject(R.id.ib_wx)
	private ImageButton mWxLoginIb;

	@ViewInject(R.id.ib_wb)
	private ImageButton mWbLoginIb;

	@ViewInject(R.id.ib_qq)
	private ImageButton mQQLoginIb;

	@Override
	protected int loadLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void initViews() {
		ViewInjectUtils.inject(this);
	}

	@Override
	protected void initViewsListener() {
		mLoginTv.setOnClickListener(this);
		mQQLoginIb.setOnClickListener(this);
		mWbLoginIb.setOnClickListener(this);
		mWxLoginIb.setOnClickListener(this);
		mVerCodeTv.setOnClickListener(this);
		mAgreementCb.setOnCheckedChangeListener(this);
		// Typing into the code field while the get-code button is disabled, which means the
		// countdown is running, stops the countdown. Through onFinish, that re-enables the button
		// and restores its label.
		mVerCodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s) && !mVerCodeTv.isEnabled()) {
					stopVerCountDownTimer();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void initData() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);// 禁止系统截屏和录屏
		dismissBaseLeftVeiw();
		hideBaseLayoutBg();
		setBaseTitle(R.string.login);

		// Any extras at all trigger the session-timeout tip; the bundle's contents are never read.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			showTips(getString(R.string.session_timeout));
		}
	}

	@Override
	public void setStatusBar() {
		StatusBarUtil.setColor(this, getColorById(android.R.color.white), 0);
	}

	@Override
	protected void destroyTasks() {
		// Skips the cancel when there has been no request yet or the request is already cancelled.
		if (httpHandler != null && !httpHandler.isCancelled()) {
			httpHandler.cancel();
		}

		stopVerCountDownTimer();

		UMShareAPI.get(this).release();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ib_qq :// 从qq登录
				thirdPlantFromLogin(SHARE_MEDIA.QQ);
				break;

			case R.id.ib_wb :
				thirdPlantFromLogin(SHARE_MEDIA.SINA);
				break;

			case R.id.ib_wx :
				thirdPlantFromLogin(SHARE_MEDIA.WEIXIN);
				break;

			case R.id.tv_get_ver_code :// 获取验证码
				requestVerCode();
				break;

			case R.id.tv_login :// 登录
				attempLogin();
				break;
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the agreement disables login, so attempLogin cannot run until the box is
		// checked again.
		switch (buttonView.getId()) {
			case R.id.agreement_cb :
				if (isChecked) {
					mLoginTv.setEnabled(true);
				} else {
					mLoginTv.setEnabled(false);
				}
				break;

		}
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; exitToast decides what happens.
		exitToast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarding the result lets the platform authorization started by thirdPlantFromLogin
		// reach its UMAuthListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void requestVerCode() {
		String phone = userEdt.getText().toString();
		// The empty check comes before the format check, so an empty field gets the "enter
		// username" tip rather than the "invalid number" tip.
		if (TextUtils.isEmpty(phone)) {
			showTips(getString(R.string.input_username_tips));
			return;
		}

		if (!ValidUtils.isValidMobileNO(phone)) {
			showTips(getString(R.string.input_true_username_tips));
			return;
		}

		showProgressDialog();

		httpHandler = new HttpRequest().request(HttpCustomParam.getLoginVerCodeParam(phone),
				new RequestListener<HttpResultData<UserInfo>>() {
					@Override
					public void onSuccess(ResponseInfo responseInfo, Object t) {
						dismissProgressDialog();

						HttpResultData<UserInfo> resultData = (HttpResultData<UserInfo>) t;
						// A null result shows nothing; the dialog has already been dismissed
						// above.
						if (resultData != null) {
							if (resultData.isSuccess()) {
								showTips(getString(R.string.verification_code_success));
								startVerCountDownTimer();
							} else {
								showTips(resultData.getMsg());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToastOnFailure();
						dismissProgressDialog();
					}
				});
	}

	/**
	 * 获取验证码防止重复提交
	 */
	private void startVerCountDownTimer() {
		// The button is disabled before the timer starts, and only onFinish enables it again.
		mVerCodeTv.setEnabled(false);
		// The timer is created once and reused. Each start() restarts it from 120 s at 1 s ticks.
		if (mVerCountDownTimer == null) {
			mVerCountDownTimer = new CountDownTimer(120000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (mVerCodeTv != null) {
						// Integer division gives whole seconds. For example, 9500 ms shows "9 S",
						// and since 9 is below 10 the text turns red; 10500 ms shows "10 S" in
						// white.
						mVerCodeTv.setText(millisUntilFinished / 1000 + " S");
						// 倒计时后十秒提醒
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
		mVerCountDownTimer.start();
	}

	private void stopVerCountDownTimer() {
		if (mVerCountDownTimer != null) {
			// CountDownTimer.cancel does not call onFinish, so it is called here by hand to reset
			// the color, the enabled state and the label.
			mVerCountDownTimer.onFinish();
			mVerCountDownTimer.cancel();
		}
	}

	private void attempLogin() {
		mobile = userEdt.getText().toString();
		verCode = mVerCodeEdt.getText().toString();
		// Only emptiness is checked here; the mobile format is not validated again before login.
		if (TextUtils.isEmpty(mobile)) {
			showTips(getString(R.string.input_username_tips));
			return;
		}

		if (TextUtils.isEmpty(verCode)) {
			showTips(getString(R.string.input_pwd_tips));
			return;
		}

		doLogin(mobile, verCode);
	}

	private void doLogin(String mobile, String verCode) {
		httpHandler = new HttpRequest()
				.request(HttpCustomParam.getLoginParam(mobile, verCode),
						new RequestListener<HttpResultData<LoginResultInfo>>() {

							@Override
							public void onStart() {
								super.onStart();

								showProgressDialog(R.string.logining);
							}

							@Override
							public void onSuccess(ResponseInfo responseInfo, Object t) {
								HttpResultData<LoginResultInfo> resultData = (HttpResultData<LoginResultInfo>) t;
								// Each failure branch dismisses the dialog itself. On success the
								// dialog is left open for loginSuccess to dismiss.
								if (resultData != null) {
									if (resultData.isSuccess()) {
										LoginResultInfo info = resultData.getDataResult();
										if (info == null || info.getUserInfo() == null) {
											showTips(getString(R.string.login_fail));
											dismissProgressDialog();
											return;
										}

										// Must be stored before loginSuccess runs, because that
										// method reads the field instead of taking a parameter.
										loginResultInfo = info;
										loginSuccess();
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
							public void onFailure(HttpException error, String msg) {
								showToastOnFailure();

								dismissProgressDialog();
							}
						});
	}


	/**
	 * wifi-portal 登录
	 * 
	 */
	private void registerWifi(String mobile, String verCode) {
		// The handler runs on the main looper, so its UI calls are on the UI thread. what == 0
		// leads to loginSuccess; any other code shows the login-failed tip.
		WifiInterface.doRegister(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {

				LOG.d(TAG, "---- registerWifi handleMessage msg:" + (msg.obj != null ? msg.obj.toString()
						: "msg.obj is null"));
				switch (msg.what) {

					case 0 :
						loginSuccess();
						break;
					default :
						dismissProgressDialog();
						LOG.e(TAG,
								"---- registerWifi handleMessage msg: " + (msg.obj != null ? msg.obj.toString()
										: "msg.obj is null"));
						showTips(getString(R.string.login_fail));
						break;

				}
			};
		}, mobile, 15000);
	}

	/**
	 * 保存登录信息
	 */
	private void loginSuccess() {
		dismissProgressDialog();

		// Guards against being called before doLogin has stored a result, for example from the
		// registerWifi handler.
		if (loginResultInfo == null || loginResultInfo.getUserInfo() == null) {
			return;
		}

		SpUtils.getInstance().setToken(loginResultInfo.getKey());
		// setWifiUserName returns the UserInfo, so the chained value that gets saved carries the
		// mobile number typed at login.
		SpUtils.getInstance().setUserInfo(loginResultInfo.getUserInfo().setWifiUserName(mobile));

		LOG.d(TAG, "doLogin isSuccess userInfo: " + loginResultInfo.getUserInfo().toString());

		startActivity(MainActivity.class);
		// Finishing removes the login screen, so back from MainActivity does not return here.
		finish();
	}

	/**
	 * 第三方注册登录
	 * 
	 * @param share_media
	 */
	private void thirdPlantFromLogin(final SHARE_MEDIA share_media) {
		LOG.d(TAG, " --- thirdPlantFromLogin  share_media: " + share_media.toString());
		UMShareAPI umengShareApi = UMShareAPI.get(this);

		// Makes UMeng authorize before it fetches the profile. The setting goes onto the shared
		// API instance on every call.
		UMShareConfig config = new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);
		umengShareApi.setShareConfig(config);

		// Only QQ and WeChat are checked for installation; SINA goes straight to getPlatformInfo.
		switch (share_media) {
			case QQ :
				if (!umengShareApi.isInstall(this, SHARE_MEDIA.QQ)) {
					showTips(getString(R.string.qq_not_install_tips));
					return;
				}
				break;
			case WEIXIN :
				if (!umengShareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
					showTips(getString(R.string.wx_not_install_tips));
					return;
				}
				break;
		}

		umengShareApi.getPlatformInfo(this, share_media, new UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA plantform) {
				LOG.d(TAG, " --- thirdPlantFromLogin onStart share_media: " + plantform.toString());
				showProgressDialog();
			}

			@Override
			public void onError(SHARE_MEDIA plantform, int code, Throwable throwable) {
				LOG.e(TAG, "thirdPlantFromLogin onError share_media: " + plantform.toString() + " code:" + code);
				dismissProgressDialog();
			}

			@Override
			public void onComplete(SHARE_MEDIA plantform, int code, Map<String, String> info) {
				// 只记录字段名，避免令牌等敏感信息写入日志
				LOG.d(TAG,
						" --- thirdPlantFromLogin onComplete info : "
								+ TextUtils.join(",", info != null ? info.keySet() : null));
				dismissProgressDialog();
				// Only the screen_name and gender keys are used. Gender is stored as the raw
				// string the platform returns.
				String userName = info.get("screen_name");
				String sex = info.get("gender");

				UserInfo userInfo = new UserInfo();
				userInfo.setName(userName).setSex(sex);
				thirdPlantformLoginSuccess(plantform, userInfo);
			}

			@Override
			public void onCancel(SHARE_MEDIA plantform, int code) {
				LOG.d(TAG, "thirdPlantFromLogin onCancel share_media: " + plantform.toString());
				dismissProgressDialog();
			}
		});
	}


	private void thirdPlantformLoginSuccess(SHARE_MEDIA plantform, UserInfo userInfo) {
		LOG.i(TAG, "----- thirdPlantformLoginSuccess --- plantform:" + plantform);
		// The platform's enum name is saved before the next screen opens. Unlike loginSuccess,
		// this path leaves LoginActivity running.
		SpUtils.getInstance().setCurrentLoginPlantform(String.valueOf(plantform));

		Intent intent = new Intent(this, LoginByThridPlantformActivity.class);
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
	}
}
