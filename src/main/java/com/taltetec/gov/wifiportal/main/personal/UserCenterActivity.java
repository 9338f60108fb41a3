/*
 * Shows the saved user's avatar, nickname, sex and birthday, which it reads from SpUtils, and lets
 * the user change each one. Tapping a row opens ModifyInfoActivity for a result, or
 * GetImageFragment for the avatar. The returned value arrives in onActivityResult or onGetImg, is
 * kept in one of the pending mModify fields, and modify sends it to the server. Only when the
 * server reports success does modifyInformation copy the pending value into mUserInfo, refresh the
 * matching view and save mUserInfo back through SpUtils. The type constant passed to modify links
 * the response to the field it updates, and mHandler keeps the request so destroyTasks can cancel
 * it.
 */
package com.taltetec.gov.wifiportal.main.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.HttpRequest;
import com.taltetec.eframe.net.http.HttpHandler;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomActivity;
import com.taltetec.gov.wifiportal.base.PhotosActivity;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;
import com.taltetec.gov.wifiportal.utils.SpUtils;
import com.taltetec.gov.wifiportal.utils.UILUtils;
import com.taltetec.gov.wifiportal.widget.GetImageFragment;

import java.io.File;

/**
 * 个人中心页面
 */
public class UserCenterActivity extends CustomActivity implements View.OnClickListener, GetImageFragment.GetImgInterface {

    /**
     * The full class name serves as the log tag for the message written when mUserInfo is missing.
     */
    private static final String TAG = UserCenterActivity.class.getName();

    // 修改信息的类型
    /**
     * 修改头像相关
     */
    private static final int HEAD = 1;
    /**
     * 修改昵称相关
     */
    private static final int NICKNAME = 2;
    /**
     * 修改性别相关
     */
    private static final int GANDER = 3;
    /**
     * 修改生日相关
     */
    private static final int BIRTHDAY = 4;

    // 请求码
    public static final int MODIFY_NICKNAME_REQ    = 1001;
    /**
     * Each request code is paired with the key of the same name below, and onActivityResult uses
     * it to decide which field to upload.
     */
    public static final int MODIFY_GANDER_REQ      = 1002;
    public static final int MODIFY_BIRTHDAY_REQ    = 1003;

    // 参数键
    public static final String MODIFY_NICKNAME_KEY = "modify_nickname";
    /**
     * Each key is used twice: it goes out as the KEY_TYPE value that tells ModifyInfoActivity what
     * to edit, and it is the extra name the edited value is read from in onActivityResult.
     */
    public static final String MODIFY_GANDER_KEY   = "modify_gander";
    public static final String MODIFY_BIRTHDAY_KEY = "modify_birthday";

    /**
     * 用户头像
     */
    @ViewInject(R.id.iv_face)
    private ImageView faceIv;
    /**
     * 用户昵称
     */
    @ViewInject(R.id.nick_name_tv)
    private TextView nickNameTv;
    /**
     * 用户性别
     */
    @ViewInject(R.id.gander_tv)
    private TextView ganderTv;
    /**
     * 用户生日
     */
    @ViewInject(R.id.birthday_tv)
    private TextView birthdayTv;

    /**
     * 用户信息
     */
    private UserInfo mUserInfo;

    /**
     * The pending values wait here while their request is in flight, and modifyInformation reads
     * them once the server confirms the change. They are cleared per field on success, or all at
     * once by reset.
     */
    private String mModifyNickName;
    private String mModifyGander;
    private String mModifyBirthday;
    private String mModifyHeadUrl;

    /**
     * This is overwritten by every modify call, so destroyTasks can cancel only the most recent
     * request.
     */
    private HttpHandler mHandler;

    @Override
    protected int loadLayout() {
        return R.layout.activity_usercenter;
    }

    @Override
    protected void initViews() {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {
        findViewById(R.id.ll_face).setOnClickListener(this);
        findViewById(R.id.ll_nick_name).setOnClickListener(this);
        findViewById(R.id.ll_gander).setOnClickListener(this);
        findViewById(R.id.ll_birthday).setOnClickListener(this);
        faceIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setBaseTitle(R.string.user_center);

        // If no user info is saved, the views keep their layout defaults and the later edits are
        // not applied locally.
        mUserInfo = SpUtils.getInstance().getUserInfo();
        if (mUserInfo != null) {
            initUserInfo(mUserInfo); // 初始化用户信息
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_face: // 头像
                // The activity passes itself as the GetImgInterface, and its onGetImg below starts
                // the avatar upload.
                GetImageFragment.show(this, true);
                break;
            case R.id.ll_nick_name: // 昵称
                modifyNickName(); // 修改昵称
                break;
            case R.id.ll_gander: // 性别
                modifyGander(); // 修改性别
                break;
            case R.id.ll_birthday: // 生日
                modifyBirthday(); // 修改生日
                break;
            case R.id.iv_face: // 查看头像大图
                // The full-size viewer opens only when there is an icon URL, so tapping an empty
                // avatar does nothing.
                if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getIconUrl())) {
                    Bundle bun = new Bundle();
                    bun.putString(PhotosActivity.KEY_URL, mUserInfo.getIconUrl());
                    startActivity(PhotosActivity.class, bun);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void destroyTasks() {
        // Cancelling stops a pending update from reaching the progress dialog and views after the
        // screen is gone.
        if (mHandler != null) {
            mHandler.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or one that returns no Intent, sends nothing to the server and leaves
        // every pending value untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case MODIFY_NICKNAME_REQ:
                mModifyNickName = data.getStringExtra(MODIFY_NICKNAME_KEY);
                // Only the edited field is passed as non-null, and the matching type constant
                // tells modifyInformation which field to apply later.
                modify(NICKNAME, mModifyNickName, null, null, null);
                break;
            case MODIFY_GANDER_REQ:
                mModifyGander = data.getStringExtra(MODIFY_GANDER_KEY);
                modify(GANDER, null, mModifyGander, null, null);
                break;
            case MODIFY_BIRTHDAY_REQ:
                mModifyBirthday = data.getStringExtra(MODIFY_BIRTHDAY_KEY);
                modify(BIRTHDAY, null, null, mModifyBirthday, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetImg(File imgFile) {
        // The picked file's path is stored as the pending head value, so after a successful upload
        // the local path becomes mUserInfo's icon URL.
        mModifyHeadUrl = imgFile.toString();
        modify(HEAD, null, null, null, new File(mModifyHeadUrl));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs onResume and onPause in matching pairs to time page sessions, so
        // both calls sit after the super calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化用户信息
     * 
     * @param userInfo 用户信息
     */
    private void initUserInfo(UserInfo userInfo) {
        // Glide shows the ic_head drawable when the icon cannot be loaded.
        Glide.with(this).load(userInfo.getIconUrl()).error(R.mipmap.ic_head).into(faceIv);
        // Null or empty values are mapped to an empty string, so a missing field shows a blank
        // label.
        nickNameTv.setText(TextUtils.isEmpty(userInfo.getNickname()) ? "" : userInfo.getNickname());
        ganderTv.setText(TextUtils.isEmpty(userInfo.getSex()) ? "" : userInfo.getSex());
        birthdayTv.setText(TextUtils.isEmpty(userInfo.getBirthday()) ? "" : userInfo.getBirthday());
    }

    /**
     * 修改昵称
     */
    private void modifyNickName() {
        Intent nicknameIntent = new Intent(this, ModifyInfoActivity.class);
        nicknameIntent.putExtra(ModifyInfoActivity.KEY_TYPE, MODIFY_NICKNAME_KEY);
        if (mUserInfo != null) {
            // The current value is sent so the editor can prefill it. With no user info, no
            // KEY_VALUE extra is added at all.
            nicknameIntent.putExtra(ModifyInfoActivity.KEY_VALUE, TextUtils.isEmpty(mUserInfo.getNickname()) ? ""
                    : mUserInfo.getNickname());
        }
        startActivityForResult(nicknameIntent, MODIFY_NICKNAME_REQ);
    }

    /**
     * 修改性别
     */
    private void modifyGander() {
        Intent ganderIntent = new Intent(this, ModifyInfoActivity.class);
        ganderIntent.putExtra(ModifyInfoActivity.KEY_TYPE, MODIFY_GANDER_KEY);
        if (mUserInfo != null) {
            ganderIntent.putExtra(ModifyInfoActivity.KEY_VALUE, TextUtils.isEmpty(mUserInfo.getSex()) ? "" : mUserInfo.getSex());
        }
        startActivityForResult(ganderIntent, MODIFY_GANDER_REQ);
    }

    /**
     * 修改生日
     */
    private void modifyBirthday() {
        Intent birthdayIntent = new Intent(this, ModifyInfoActivity.class);
        birthdayIntent.putExtra(ModifyInfoActivity.KEY_TYPE, MODIFY_BIRTHDAY_KEY);
        if (mUserInfo != null) {
            birthdayIntent.putExtra(ModifyInfoActivity.KEY_VALUE, TextUtils.isEmpty(mUserInfo.getBirthday()) ? ""
                    : mUserInfo.getBirthday());
        }
        startActivityForResult(birthdayIntent, MODIFY_BIRTHDAY_REQ);
    }

    /**
     * Clears all four pending values. It runs when the request fails or returns no result, so a
     * stale value is never applied by a later success of another type.
     */
    private void reset() {
        mModifyGander = null;
        mModifyNickName = null;
        mModifyHeadUrl = null;
        mModifyBirthday = null;
    }

    /**
     * 修改信息
     * 
     * @param type 修改信息的类型
     */
    private void modifyInformation(int type) {
        // If no user info was loaded, the server-side change has already succeeded but nothing is
        // updated or saved locally.
        if (mUserInfo == null) {
            LOG.i(TAG, "mUserInfo is null!");
            return;
        }
        switch (type) {
            case HEAD: // 修改头像
                mUserInfo.setIconUrl(mModifyHeadUrl);
                // The icon is shown through UILUtils here, while initUserInfo uses Glide. In both
                // cases ic_head is the fallback.
                UILUtils.displayIco(UserCenterActivity.this, mUserInfo.getIconUrl(), faceIv, R.mipmap.ic_head); // 显示用户头像
                mModifyHeadUrl = null;
                break;
            case NICKNAME: // 修改昵称
                mUserInfo.setNickname(mModifyNickName);
                nickNameTv.setText(mUserInfo.getNickname());
                mModifyNickName = null;
                break;
            case GANDER: // 修改性别
                mUserInfo.setSex(mModifyGander);
                ganderTv.setText(mUserInfo.getSex());
                mModifyGander = null;
                break;
            case BIRTHDAY: // 修改生日
                mUserInfo.setBirthday(mModifyBirthday);
                birthdayTv.setText(mUserInfo.getBirthday());
                mModifyBirthday = null;
                break;
            default:
                break;
        }
        // mUserInfo is saved after every type, including an unknown one, so the stored copy always
        // matches what is on screen.
        SpUtils.getInstance().setUserInfo(mUserInfo);
    }

    /**
     * 修改用户信息
     * 
     * @param type 修改信息的类型
     * @param nickName 用户昵称(可为null)
     * @param sex 用户性别(可为null)
     * @param birthday 用户生日(可为null)
     * @param headImage 用户头像(可为null)
     */
    private void modify(int type, String nickName, String sex, String birthday, File headImage) {
        // The progress dialog is dismissed in both the success and the failure callback.
        showProgressDialog();
        // Each caller passes exactly one non-null value, the one that matches type, so the request
        // carries only the changed field. The avatar is sent as a File.
        mHandler = new HttpRequest().request(HttpCustomParam.getModifyUserInfoParam(nickName, sex, birthday, headImage),
                new RequestListener() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo, Object t) {
                        dismissProgressDialog();
                        // The listener hands back a plain Object, which this code expects to be a
                        // HttpResultData wrapping a UserInfo.
                        @SuppressWarnings("unchecked")
                        HttpResultData<UserInfo> resultData = (HttpResultData<UserInfo>) t;
                        if (resultData == null) {
                            reset();
                            return;
                        }
                        // 判断登录是否超时,如超时则返回
                        if (isLoginTimeOut(resultData)) {
                            return;
                        }
                        if (resultData.isSuccess()) { // 成功
                            showTips(getString(R.string.modify_info_success));
                            modifyInformation(type);
                        } else {
                            // When the server rejects the change, its message is shown and
                            // mUserInfo and the views stay as they were.
                            showTips(resultData.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgressDialog();
                        reset();
                        showToastOnFailure(); // HTTP请求失败
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // While the image picker is open, Back closes the picker instead of leaving the page.
        if (GetImageFragment.isShowning()) {
            GetImageFragment.close();
        } else {
            super.onBackPressed();
        }
    }
}
