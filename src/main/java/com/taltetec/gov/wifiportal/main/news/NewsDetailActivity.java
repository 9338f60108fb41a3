/*
 * Shows one news article passed in through the launching intent: its header fields, its HTML body
 * and a list of comments fetched from the server. initData fills the views from the News extra,
 * sets up the RecyclerView with an empty list and then requests the comments. A successful comment
 * response with at least one comment replaces the adapter's list. Pressing Enter in the comment
 * field posts the trimmed text, and a successful post clears the field and reloads the comments.
 * Both request handlers are kept in fields so they can be cancelled when the screen goes away.
 */
package com.taltetec.gov.wifiportal.main.news;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.HttpRequest;
import com.taltetec.eframe.net.http.HttpHandler;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.Constants;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomActivity;
import com.taltetec.gov.wifiportal.main.news.adapter.NewsCommentListAdapter;
import com.taltetec.gov.wifiportal.main.news.bean.News;
import com.taltetec.gov.wifiportal.main.news.bean.NewsComment;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;
import com.taltetec.gov.wifiportal.utils.HtmlUtils;
import com.taltetec.gov.wifiportal.utils.SpUtils;

import java.util.ArrayList;

public class NewsDetailActivity extends CustomActivity implements View.OnClickListener{

    private static final String TAG = NewsDetailActivity.class.getName();
    @ViewInject(R.id.swipe_target)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.tv_name)
    TextView titleTv;
    @ViewInject(R.id.tv_source)
    TextView sourceTv;
    @ViewInject(R.id.tv_time)
    TextView timeTv;
    @ViewInject(R.id.tv_comment_num)
    TextView commentNumTv;
    @ViewInject(R.id.tv_content)
    TextView contentTv;
    @ViewInject(R.id.rl_comment)
    RelativeLayout commentRl;
    @ViewInject(R.id.ll_comment_list)
    LinearLayout commentListLl;
    @ViewInject(R.id.comment_edt)
    EditText commentEdt;
    @ViewInject(R.id.comment_num_tips_tv)
    TextView commentNumTipTv;

    private News mNews;
    private HttpHandler commentHttpHandler;
    private HttpHandler submitCommentHttphandler;
    private NewsComment.NewsCommentList newsCommentList;
    private NewsCommentListAdapter newsCommentListAdapter;

    /**
     * Neither paging field is changed in this class, so every comment request, including the
     * reload after posting, asks for the same page of Constants.PAGE_SIZE items.
     */
    private int currentPage = Constants.PAGE_NUMBER;
    private int pageSize = Constants.PAGE_SIZE;


    @Override
    protected int loadLayout() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initViews() {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {

        commentRl.setOnClickListener(this);
        commentEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The tip view is visible only while the field holds no text and is hidden as soon
                // as any character is typed.
                if(TextUtils.isEmpty(s) && s.length() <= 0){
                    commentNumTipTv.setVisibility(View.VISIBLE);
                }else{
                    commentNumTipTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returning true consumes an Enter key event here. IME actions that arrive without a key
        // event have a null event and return false, which leaves their default handling in place.
        commentEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                LOG.i(TAG, "setOnEditorActionListener : " + event);

                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    return true;
                else
                    return false;
            }
        });
        commentEdt.setOnKeyListener(new View.OnKeyListener() {// 按回车键提交评论
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isSubmit = false;

                LOG.i(TAG, "event: " + event.toString());
                // Only the key-up of Enter submits, so one press posts one comment. The key-down
                // still returns false.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    LOG.i(TAG, " 点击-->SEND on entery ");

                    // Trimming turns whitespace-only input into an empty string, which
                    // submitComment rejects with a tip.
                    submitComment(commentEdt.getText().toString().trim());
                    isSubmit = true;

                }

                return isSubmit;
            }
        });
    }

    @Override
    protected void initData() {
        showBaseTitleLayout();
        setBaseTitle(R.string.news_detail);
        // The caller must pass the article as a Serializable extra named news. Without it, mNews
        // stays null, the header views keep their layout text and requestCommentData returns
        // without a request.
        mNews = (News) getIntent().getSerializableExtra("news");

        if(mNews != null){
            LOG.i(TAG, "---- initData -- news: " + (TextUtils.isEmpty(mNews.getContent())? "":mNews.getContent()) );
            // Missing fields fall back to an empty string, to a fixed label for the source, or to
            // 0 for the comment count.
            titleTv.setText(TextUtils.isEmpty(mNews.getTitle()) ? "" : mNews.getTitle());
            sourceTv.setText(TextUtils.isEmpty(mNews.getSource()) ? "未知来源" : mNews.getSource());
            timeTv.setText(TextUtils.isEmpty(mNews.getReleaseTime()) ? "" : mNews.getReleaseTime());
            commentNumTv.setText(TextUtils.isEmpty(mNews.getCommentNum()) ? "0" : mNews.getCommentNum());
            // The content is prefixed with a tab, inserted into the news_content string resource
            // and parsed as HTML. Images load through the getter bound to contentTv, and with a
            // null tag handler Html ignores tags it does not know.
            contentTv.setText(TextUtils.isEmpty(mNews.getContent())? "" : Html.fromHtml(getString(R.string.news_content,"\t" + mNews.getContent()),HtmlUtils.getHTMLImageGetter(contentTv),null));
        }
        // The adapter must exist before requestCommentData runs, because its success callback
        // calls onUpdate on the adapter.
        initCommentRecycleView();
        requestCommentData();
    }

    @Override
    protected void destroyTasks() {
        // Cancels each request that is still open when the screen is torn down. A null handler or
        // one that is already cancelled is skipped.
        if(commentHttpHandler != null && !commentHttpHandler.isCancelled()){
            commentHttpHandler.cancel();
        }
        if(submitCommentHttphandler != null && !submitCommentHttphandler.isCancelled()){
            submitCommentHttphandler.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Only rl_comment is registered with this listener in this class, so any other id falls
        // through the switch.
        switch (v.getId()){
            case R.id.rl_comment:
                showCommentView();
                break;
        }
    }

    /**
     * Loads one page of comments for mNews. A progress dialog is shown while the request runs and
     * dismissed on both success and failure.
     */
    public void requestCommentData(){

        if(mNews == null){
            LOG.e(TAG,"mNews is null");
            return;
        }

        commentHttpHandler = new HttpRequest().request(HttpCustomParam.getNewsCommentListParam(mNews.getId(), String.valueOf(currentPage), String.valueOf(pageSize)),new RequestListener<HttpResultData<NewsComment.NewsCommentList>>(){

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo, Object o) {
                dismissProgressDialog();
                HttpResultData<NewsComment.NewsCommentList> resultData = (HttpResultData)o;
                if(resultData != null){
                    NewsComment.NewsCommentList newsComments = resultData.getDataResult();
                    // The data is used only when isLoginTimeOut returns false for this result.
                    if(!isLoginTimeOut(resultData)){
                        // A missing or empty result keeps the current list. After a new comment is
                        // posted, the list is replaced only when the server returns at least one
                        // comment.
                        if(newsComments != null && !newsComments.getNewsComments().isEmpty()){
                            //success  refresh UI
                            newsCommentList = newsComments;
                            // The adapter receives the same new list object, so newsCommentList
                            // and the adapter stay in step.
                            newsCommentListAdapter.onUpdate(newsCommentList);
                        }else{
                            LOG.i(TAG, " commentList is null");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
            }
        });
    }

    private void initCommentRecycleView(){
        // Starting from an empty, non-null list lets the adapter bind before any response arrives.
        newsCommentList = new NewsComment.NewsCommentList();
        newsCommentList.setNewsComments(new ArrayList<NewsComment>());
        
        newsCommentListAdapter = new NewsCommentListAdapter(this, newsCommentList);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(newsCommentListAdapter);
    }

    private void showCommentView(){

    }

    /**
     * Posts a comment for mNews as the stored user. Null or empty text stops with a tip before any
     * request is made.
     */
    private void submitComment(String comment){
        if(mNews == null){
            LOG.e(TAG,"mNews is null");
            return;
        }
        if(TextUtils.isEmpty(comment)){
            showTips("请输入评论信息！");
            return;
        }

        // The request carries the news id, the user id read from SpUtils, an empty third argument
        // and the comment text.
        submitCommentHttphandler = new HttpRequest().request(HttpCustomParam.getSubmitNewsCommentParam(mNews.getId(), SpUtils.getInstance().getUserInfo().getUserid(), "", comment), new RequestListener<HttpResultData>(){

            @Override
            public void onStart() {
                super.onStart();
                // As soon as the request starts, the keyboard is closed and the dialog is shown.
                CloseSoftKeyboard();
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo, Object o) {
                dismissProgressDialog();
                HttpResultData resultData = (HttpResultData)o;
                if(resultData != null){

                    if(!isLoginTimeOut(resultData)){
                        if (resultData.isSuccess()){
                            showTips(getString(R.string.comment_success));
                            //刷新评论列表
                            commentEdt.setText("");
                            requestCommentData();
                        }else{
                            showTips(getString(R.string.comment_fail));
                        }
                    }
                }else{
                    // requestCommentData ignores a null result, but here a null result is reported
                    // to the user as a failure.
                    showToastOnFailure();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToastOnFailure();
            }

        });
    }

}
