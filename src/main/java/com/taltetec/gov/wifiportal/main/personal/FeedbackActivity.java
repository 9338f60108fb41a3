/*
 * Collects feedback text and a contact email and sends them to the server when the title bar's
 * right button is tapped. doFeedback validates both fields first and only then starts the request.
 * The returned handler is kept in a field so destroyTasks can cancel a request that is still
 * running. On a successful reply the screen shows a thank-you tip one second later and closes; a
 * server error shows the server's message instead.
 */
package com.taltetec.gov.wifiportal.main.personal;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.HttpRequest;
import com.taltetec.eframe.net.http.HttpHandler;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;
import com.taltetec.eframe.utils.ValidUtils;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomActivity;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;

/**
 * Desc : 意见反馈
 */
public class FeedbackActivity extends CustomActivity {

    @ViewInject(R.id.feedback_tv)
    private EditText mFeedbackTv; //反馈意见
    @ViewInject(R.id.contact_tv)
    private EditText emailTv; //E-mail
    /**
     * Handle of the latest feedback request; it is null until the first valid send.
     */
    private HttpHandler feedbackHttpHander;

    @Override
    protected int loadLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {
    }

    @Override
    protected void initData() {
        setBaseTitle(R.string.feedback);
        // The right button is labelled "save" and its tap reaches onBaseRightViewClick, which
        // sends the feedback.
        setBaseRigthViewText(R.string.save);
        showBaseRightView();
    }

    @Override
    protected void onBaseRightViewClick() {
        doFeedback();
    }

    @Override
    protected void destroyTasks() {
        // Cancels only when a request was actually started and is not already cancelled, so a
        // screen closed mid-send does not leave that request running.
        if (feedbackHttpHander != null && !feedbackHttpHander.isCancelled()) {
            feedbackHttpHander.cancel();
        }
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

    /**
     * Both inputs are trimmed, so text made only of spaces counts as empty. The checks run in a
     * fixed order (empty content, then empty email, then malformed email), and only the first
     * failing check shows its tip.
     */
    private void doFeedback() {
        String content = mFeedbackTv.getText().toString().trim();
        String email = emailTv.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showTips(getString(R.string.detail_desc_tips));
        } else if (TextUtils.isEmpty(email)) {
            showTips(getString(R.string.detail_email_tips));
        }else if (!ValidUtils.isEmail(email)) {
            showTips(getString(R.string.email_error_tips));
        }else {
            // Each tap that passes validation starts a new request and overwrites the stored
            // handle, so destroyTasks can cancel only the latest request.
            feedbackHttpHander = new HttpRequest().request(HttpCustomParam.getFeedbackParam(content, email), new RequestListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgressDialog();
                }

                @Override
                public void onSuccess(ResponseInfo responseInfo, Object o) {
                    dismissProgressDialog();
                    // The listener is raw, so the reply object is cast here on the assumption that
                    // it is an HttpResultData.
                    HttpResultData<String> resultData = (HttpResultData<String>) o;
                    if (resultData != null) {
                        // When isLoginTimeOut reports true, this callback shows nothing further.
                        if (!FeedbackActivity.this.isLoginTimeOut(resultData)) {
                            if (resultData.isSuccess()) {
                                // Waits 1000 ms after the progress dialog is closed, then shows
                                // the success tip and finishes the activity.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTips(getString(R.string.comment_success));
                                        finish();
                                    }
                                }, 1000);

                            } else {
                                showTips(resultData.getMsg());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A network failure only closes the progress dialog, with no tip, and the
                    // typed text stays so the user can send again.
                    FeedbackActivity.this.dismissProgressDialog();
                }
            });
        }
    }
}
