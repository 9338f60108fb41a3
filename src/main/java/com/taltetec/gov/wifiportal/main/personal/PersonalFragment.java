/*
 * The profile tab: it shows the user's avatar, nickname, gender, birthday and points, and routes
 * row taps to the user centre, feedback, about, app-store rating or logout. Each onResume renders
 * the user info cached in SpUtils and asks the server only when nothing is cached; a fetched
 * result is stored back into the cache. Logout is a chain: a confirm dialog, then the server
 * logout, then the Wi-Fi logout through WifiInterface when the server accepts, and finally
 * logoutSuccess. The two request handles are kept so destroyTasks can cancel whichever is still
 * running.
 */
package com.taltetec.gov.wifiportal.main.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.app.lib.bl.WifiInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.HttpRequest;
import com.taltetec.eframe.net.http.HttpHandler;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomFragment;
import com.taltetec.gov.wifiportal.login.LoginActivity;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;
import com.taltetec.gov.wifiportal.utils.SpUtils;
import com.taltetec.gov.wifiportal.widget.MyDialog;

import java.util.Map;

public class PersonalFragment extends CustomFragment implements View.OnClickListener {
    private static final String TAG = PersonalFragment.class.getName();
    @ViewInject(R.id.iv_face)
    private ImageView faceIv;
    @ViewInject(R.id.tv_name)
    private TextView nickNameTv;
    @ViewInject(R.id.gender)
    private ImageView genderIv;
    @ViewInject(R.id.tv_birthday)
    private TextView birthdayTv;
    @ViewInject(R.id.point_tv)
    private TextView pointTv;
    /**
     * httpHandler holds the user-info request and logoutHttp holds the server logout request;
     * either may be null if that request never started.
     */
    private HttpHandler httpHandler;
    private HttpHandler logoutHttp;

    @Override
    protected int loadLayout() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initViews(View view) {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {
        // Every row id registered here has a matching case in onClick.
        mMainView.findViewById(R.id.ll_usercenter).setOnClickListener(this);
        mMainView.findViewById(R.id.ll_feedback).setOnClickListener(this);
        mMainView.findViewById(R.id.ll_aboutus).setOnClickListener(this);
        mMainView.findViewById(R.id.ll_marking).setOnClickListener(this);
        mMainView.findViewById(R.id.ll_logout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // A cache hit renders without any network call, so profile changes appear here only if
        // they are written into this cache.
        UserInfo userInfo = SpUtils.getInstance().getUserInfo();
        if (userInfo != null) {
            initUserInfo(userInfo);
        } else {
            requestUserinfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_usercenter:
                startActivity(UserCenterActivity.class);
                break;
            case R.id.ll_feedback:
                startActivity(FeedbackActivity.class);
                break;
            case R.id.ll_aboutus:
                startActivity(AboutUsActivity.class);
                break;
            case R.id.ll_marking:
                goToMarking();
                break;
            case R.id.ll_logout:
                doLogout();
                break;
        }
    }

    @Override
    protected void destroyTasks() {
        // Cancels each request only if it was started and is not already cancelled.
        if (httpHandler != null && !httpHandler.isCancelled()) {
            httpHandler.cancel();
        }
        if (logoutHttp != null && !logoutHttp.isCancelled()) {
            logoutHttp.cancel();
        }
    }

    /**
     * Always returns true, reporting the back key as consumed on this tab.
     */
    public boolean onBackPressed() {
        // 屏蔽返回键，不做处理
        return true;
    }

    /**
     * 初始化用户信息
     *
     * @param userInfo
     */
    private void initUserInfo(UserInfo userInfo) {
        // Glide ties the load to this fragment's lifecycle and shows ic_head if the avatar cannot
        // be loaded.
        Glide.with(this)
                .load(userInfo.getIconUrl())
                .error(R.mipmap.ic_head)
                .into(faceIv);
        nickNameTv.setText(TextUtils.isEmpty(userInfo.getNickname()) ? "" : userInfo.getNickname());
        // A missing sex, or a value matching neither label, leaves the icon unchanged.
        if (getString(R.string.male).equalsIgnoreCase(userInfo.getSex())) {
            genderIv.setImageResource(R.mipmap.ic_male);
        } else if (getString(R.string.female).equalsIgnoreCase(userInfo.getSex())) {
            genderIv.setImageResource(R.mipmap.ic_female);
        }
        birthdayTv.setText(TextUtils.isEmpty(userInfo.getBirthday()) ? "" : userInfo.getBirthday());
        // Empty or missing points are shown as "0"; an empty nickname or birthday is shown as
        // blank text.
        pointTv.setText(TextUtils.isEmpty(userInfo.getPoint()) ? "0" : userInfo.getPoint());
    }

    /**
     * 去评论
     */
    private void goToMarking() {
        try {
            // Opens this package's page through a market URI. If no installed app handles that
            // URI, startActivity throws, and the catch below shows a tip instead.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showTips(getString(R.string.market_errors));
        }
    }

    /**
     * 注销账号
     */
    private void doLogout() {
        // The first button listener does nothing, and the second starts the server logout; the
        // dialog can also be dismissed with back.
        MyDialog dialog = new MyDialog(getActivity(), R.string.login_out_tips);
        dialog.setOnBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutHttp = new HttpRequest().request(HttpCustomParam.getLogoutParam(), new RequestListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog("注销中...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo responseInfo, Object o) {
                        // A server success goes on to the Wi-Fi logout, and a server refusal still
                        // runs logoutSuccess, so the local logout happens either way. Only a null
                        // reply or a network failure keeps the user signed in and shows a failure
                        // toast.
                        HttpResultData<String> resultData = (HttpResultData<String>) o;
                        if (resultData != null) {
                            if (resultData.isSuccess()) {
                                doWifiLogout();
                            } else {
                                logoutSuccess();
                            }
                        } else {
                            dismissProgressDialog();
                            showToastOnFailure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        showToastOnFailure();
                        dismissProgressDialog();
                    }
                });
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private void doWifiLogout() {
        // The callback Handler is bound to the main looper, so the UI work in logoutSuccess runs
        // on the main thread. A what of 0 and any other code both end in logoutSuccess; other
        // codes are also logged as errors.
        WifiInterface.wifiLogout(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LOG.i(TAG, " --- doWifiLogout " + (msg.obj != null ? msg.obj.toString() : "msg.obj is null"));
                switch (msg.what) {
                    case 0:
                        logoutSuccess();
                        break;
                    default:
                        logoutSuccess();
                        LOG.e(TAG, " --- doWifiLogout " + (msg.obj != null ? msg.obj.toString() : "msg.obj is null"));
                        break;
                }
            }
        },SpUtils.getInstance().getUserInfo().getWifiUserName(), 15 * 1000);
    }

    /**
     * 注销第三方平台
     */
    private void doLogoutThirdPlantform() {
        UMShareAPI umShareAPI = UMShareAPI.get(getActivity());
        SHARE_MEDIA plantform = null;
        // The stored platform name is compared case-insensitively with the QQ, SINA and WEIXIN
        // enum names. A non-empty name matching none of them leaves plantform null, and
        // deleteOauth is still called with it. An empty name skips revocation.
        String currentLoginPlantform = SpUtils.getInstance().getCurrentLoginPlantform().trim();
        if (!TextUtils.isEmpty(currentLoginPlantform)) {
            if (currentLoginPlantform.equalsIgnoreCase(String.valueOf(SHARE_MEDIA.QQ))) {
                plantform = SHARE_MEDIA.QQ;
            } else if (currentLoginPlantform.equalsIgnoreCase(String.valueOf(SHARE_MEDIA.SINA))) {
                plantform = SHARE_MEDIA.SINA;
            } else if (currentLoginPlantform.equalsIgnoreCase(String.valueOf(SHARE_MEDIA.WEIXIN))) {
                plantform = SHARE_MEDIA.WEIXIN;
            }
            umShareAPI.deleteOauth(getActivity(), plantform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    // All four callbacks only log the result; no step of the logout waits for
                    // them.
                    LOG.i(TAG, "-- deleteOauth onStart --  plantform:" + share_media);
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    LOG.i(TAG, "-- deleteOauth onComplete --  plantform:" + share_media);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    LOG.i(TAG, "-- deleteOauth onError --  plantform:" + share_media);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    LOG.i(TAG, "-- deleteOauth onCancel --  plantform:" + share_media);
                }
            });
        }
    }

    /**
     * 清除Token，跳转到登录页面
     */
    private void logoutSuccess() {
        // The dialog is closed before the detach check, so it goes away even when the fragment has
        // already left its activity.
        dismissProgressDialog();
        // The Wi-Fi logout may answer after the fragment has left its activity.
        if (getActivity() == null) {
            return;
        }
        // Revokes third-party auth, clears the token, opens the login screen, then finishes the
        // host activity so back does not return to this tab; the cached UserInfo is not cleared
        // here.
        doLogoutThirdPlantform();
        SpUtils.getInstance().setToken("");
        startActivity(LoginActivity.class);
        getActivity().finish();
    }

    /**
     * 请求UserInfo
     */
    private void requestUserinfo() {
        // Runs when no user info is cached, so no mobile may be known; the token names the user.
        UserInfo cached = SpUtils.getInstance().getUserInfo();
        String phone = cached != null ? cached.getMobile() : null;
        // The user-info request started here is kept in httpHandler so destroyTasks can cancel it.
        httpHandler = new HttpRequest().request(HttpCustomParam.getUserInfoParam(phone), new RequestListener<HttpResultData<UserInfo>>() {
            @Override
            public void onStart() {
                super.onStart();
                PersonalFragment.this.showProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo, Object o) {
                PersonalFragment.this.dismissProgressDialog();
                HttpResultData<UserInfo> resultData = (HttpResultData<UserInfo>) o;
                if (resultData != null) {
                    if (!PersonalFragment.this.isLoginTimeOut(resultData)) {
                        if (resultData.isSuccess()) {
                            UserInfo userinfo = resultData.getDataResult();
                            if (userinfo != null) {
                                // Caches the user info before rendering, so the next onResume
                                // renders from the cache without another request; a null payload
                                // leaves the views unchanged.
                                SpUtils.getInstance().setUserInfo(userinfo);
                                initUserInfo(userinfo);
                            }
                        } else {
                            showTips(resultData.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure shows a toast and closes the dialog, and the views keep
                // whatever they showed before.
                showToastOnFailure();
                dismissProgressDialog();
            }
        });
    }
}
