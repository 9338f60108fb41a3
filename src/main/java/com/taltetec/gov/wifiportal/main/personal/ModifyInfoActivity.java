/*
 * A single edit screen for one profile field, chosen by the KEY_TYPE extra: a nickname typed as
 * text, a gender picked with radio buttons, or a birthday picked on a date picker. initData shows
 * the widgets for that type, and the radio and date listeners keep the value field up to date. The
 * save button goes through the same type switch to a check method. That method returns the new
 * value to the caller through setResult with RESULT_OK, under the matching UserCenterActivity key,
 * and then closes the screen.
 */
package com.taltetec.gov.wifiportal.main.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomActivity;

import java.util.Calendar;

/**
 * Desc : 修改用户信息Activity
 */
public class ModifyInfoActivity extends CustomActivity implements RadioGroup.OnCheckedChangeListener,DatePicker.OnDateChangedListener {
    private static final String TAG = ModifyInfoActivity.class.getName();
    /**
     * 修改数据类型，不同类型有不同的界面展示样式
     */
    private String type;
    /**
     * 修改数据的值
     */
    private String value;
    @ViewInject(R.id.et_edit)
    private EditText editEt;
    @ViewInject(R.id.rg_gander)
    private RadioGroup mGandlerGroup;
    @ViewInject(R.id.male)
    private RadioButton maleCb;
    @ViewInject(R.id.female)
    private RadioButton femaleCb;
    @ViewInject(R.id.dp_birthday)
    private DatePicker mbirthdayDp;

    /**
     * Intent extra keys a caller uses to pass the field type and its current value into this
     * screen.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_VALUE = "value";

    @Override
    protected int loadLayout() {
        return R.layout.activity_modify_info;
    }

    @Override
    protected void initViews() {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {
        mGandlerGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When extras exist, a missing type falls back to the nickname key and a missing value
            // falls back to "".
            type = extras.getString(KEY_TYPE, UserCenterActivity.MODIFY_NICKNAME_KEY);
            value = extras.getString(KEY_VALUE, "");
        }

        // The type decides which widgets are visible. A type matching no case leaves the layout as
        // inflated, but the save button is still shown.
        switch (type){
            case UserCenterActivity.MODIFY_NICKNAME_KEY:
                //修改昵称
                editEt.setVisibility(View.VISIBLE);
                mGandlerGroup.setVisibility(View.GONE);
                mbirthdayDp.setVisibility(View.GONE);
                setBaseTitle(R.string.modify_nickname_title_display);
                editEt.setHint(R.string.modify_nickname_hint);
                // Limits the nickname to 11 characters; the filter drops any input beyond that.
                InputFilter[] nicknameFilter = {new InputFilter.LengthFilter(11)};
                editEt.setFilters(nicknameFilter);
                editEt.setMaxLines(1);
                // Prefills the current nickname so checkNickName can tell when the user saved
                // without changing it.
                editEt.setText(value);
                break;
            case UserCenterActivity.MODIFY_GANDER_KEY:
                //设置性别
                setBaseTitle(R.string.modify_gander_title_display);
                editEt.setVisibility(View.GONE);
                mbirthdayDp.setVisibility(View.GONE);
                mGandlerGroup.setVisibility(View.VISIBLE);
                // Preselects a radio button only when the value is exactly "男" or "女". For any
                // other value no button is checked, and value keeps what the caller passed.
                if (!TextUtils.isEmpty(value) && TextUtils.equals("男", value)) {
                    maleCb.setChecked(true);
                }else if (!TextUtils.isEmpty(value) && TextUtils.equals("女", value)) {
                    femaleCb.setChecked(true);
                }
                break;
            case UserCenterActivity.MODIFY_BIRTHDAY_KEY:
                setBaseTitle(R.string.modify_birthday_title_display);
                editEt.setVisibility(View.VISIBLE);
                mbirthdayDp.setVisibility(View.VISIBLE);
                mGandlerGroup.setVisibility(View.GONE);
                // The birthday field is not prefilled with the passed value; it stays empty until
                // the user moves the picker, and saving with it empty only shows the hint toast.
                datePicker();
                // TYPE_NULL keeps the soft keyboard from typing into the field, so its text comes
                // from the date picker.
                editEt.setInputType(InputType.TYPE_NULL);
                editEt.setHint(R.string.modify_birthday_hint);
                break;
        }
        setBaseRigthViewText(R.string.save);
        showBaseRightView();
    }



    @Override
    protected void onBaseRightViewClick() {
        // Uses the same type switch as initData; a type matching no case makes the save button do
        // nothing.
        switch (type){
            case UserCenterActivity.MODIFY_NICKNAME_KEY:
                checkNickName();
                break;
            case UserCenterActivity.MODIFY_GANDER_KEY:
                checkGandler();
                break;
            case UserCenterActivity.MODIFY_BIRTHDAY_KEY:
                checkBirthday();
                break;
        }
    }

    @Override
    protected void destroyTasks() {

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
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        LOG.i(TAG, "onCheckedChanged : val:" + value);
        switch (checkedId) {
            case R.id.male:
                value = maleCb.getText().toString();
                break;
            case R.id.female:
                value = femaleCb.getText().toString();
                break;
        }
    }

    /**
     * 设置生日
     *
     * @param view
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Builds a year-month-day text with two-digit parts. monthOfYear counts from zero, so 8
        // becomes 9 and is padded to "09", while a dayOfMonth of 12 stays "12".
        String mmonth = "";
        int month = monthOfYear + 1;
        if (month < 10) {
            mmonth = "0" + month;
        } else {
            mmonth = month + "";
        }
        String ddate = "";
        int date = dayOfMonth;
        if (date < 10) {
            ddate = "0" + date;
        } else {
            ddate = date + "";
        }
        value = year + "-" + mmonth + "-" + ddate;
        editEt.setText(TextUtils.isEmpty(value) ? "" : value);
    }

    /**
     * 出生日期选择器
     */
    private void datePicker() {
        // Starts the picker on the device's current date and registers this activity as its
        // listener; setting the date here does not call onDateChanged.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        mbirthdayDp.init(year, month, date,this);
    }

    /**
     * Reads the edit text rather than value, so an empty field shows the hint toast and the screen
     * stays open.
     */
    private void checkBirthday() {
        String birthday = editEt.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            showToast(getString(R.string.modify_birthday_hint));
        } else {
            Intent intent = new Intent();
            intent.putExtra(UserCenterActivity.MODIFY_BIRTHDAY_KEY, birthday);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Performs no check: it returns value, which is the label of the last checked button, or the
     * value passed in when nothing was checked.
     */
    private void checkGandler() {
        Intent intent = new Intent();
        intent.putExtra(UserCenterActivity.MODIFY_GANDER_KEY, value);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * 校验用户昵称是否合法
     */
    private void checkNickName() {
        // The nickname is not trimmed, so a name made only of spaces passes the empty check.
        String nickName = editEt.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast(getString(R.string.modify_nickname_hint));
        } else {
            // An unchanged nickname closes the screen without setResult, so the caller receives
            // Android's default RESULT_CANCELED.
            if (nickName.equals(value)) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra(UserCenterActivity.MODIFY_NICKNAME_KEY, nickName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }


}
