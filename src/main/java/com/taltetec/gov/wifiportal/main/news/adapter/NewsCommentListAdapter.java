/*
 * Shows the comments of one news item and lets the user like a comment. The adapter must be built
 * with a NewsDetailActivity as its context, because the constructor casts to it and the like
 * request drives that activity's progress dialog, failure toast and comment reload. Binding fills
 * each row from a NewsComment, with fallback text for empty fields, hides the top divider on the
 * first row, and attaches row-click and like-click listeners. A successful like asks the activity
 * to reload the comments through requestCommentData.
 */
package com.taltetec.gov.wifiportal.main.news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.HttpRequest;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomListAdapter;
import com.taltetec.gov.wifiportal.main.news.NewsDetailActivity;
import com.taltetec.gov.wifiportal.main.news.bean.NewsComment;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;

import java.util.List;

/**
 * @类描述 -- 新闻评论列表Adapter
 */
public class NewsCommentListAdapter extends CustomListAdapter<NewsComment> {
    private static final String TAG = NewsCommentListAdapter.class.getName();
    /**
     * Set by the constructor cast, so a context that is not a NewsDetailActivity throws
     * ClassCastException when the adapter is created.
     */
    private NewsDetailActivity mActivity;

    public NewsCommentListAdapter(Context context, NewsComment.NewsCommentList newsCommentList) {
        // Unwraps the list wrapper and uses its comment list as the backing list.
        this(context, newsCommentList.getNewsComments());
    }

    public NewsCommentListAdapter(Context context, @NonNull List<NewsComment> list) {
        super(context, list);
        mActivity = (NewsDetailActivity) context;
    }

    public void onUpdate(NewsComment.NewsCommentList newsCommentList) {
        // Replaces the backing list with the list inside the new wrapper.
        setList(newsCommentList.getNewsComments());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_news_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder o, int position) {
        // The bound position is captured in a final local so the click listeners below can use it.
        final int index = position;
        ViewHolder holder = (ViewHolder) o;
        //加载顶部或者底部dev
        if (getList().isEmpty() || getList().get(index) == null) {
            LOG.e(TAG, "list is null");
            return;
        }else if(position == 0){
            holder.headDev.setVisibility(View.GONE);
        }else {
            holder.headDev.setVisibility(View.VISIBLE);
        }
        NewsComment newsComment = getList().get(index);

        //设置view显示内容
        holder.itemView.setTag(index);
        // An empty name shows blank, an empty like count shows "0", and an empty time or content
        // shows "- -".
        holder.nameTv.setText(!TextUtils.isEmpty(newsComment.getCommentatorName()) ? newsComment.getCommentatorName() : "");
        holder.praiseNumTv.setText(!TextUtils.isEmpty(newsComment.getPraiseSum()) ? newsComment.getPraiseSum() : "0");
        holder.timeTv.setText(!TextUtils.isEmpty(newsComment.getReleaseTime()) ? newsComment.getReleaseTime() : "- -");
        holder.commentTv.setText(!TextUtils.isEmpty(newsComment.getContent()) ? newsComment.getContent() : "- -");

        //加载头像
        Glide.with(getContext()).load(newsComment.getCommentatorIcon()).error(R.mipmap.ic_head).into(holder.headIv);

        //设置itemView点击事件

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(view, index);
                }
            }
        });

        //设置点赞按钮点击事件
        holder.praiseNumIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The comment is looked up when the like button is tapped, at the position
                // captured during binding.
                NewsComment item = getList().get(index);

                doPraise(item.getId());


            }
        });
    }

    /**
     * Shows the activity's progress dialog while the like is sent and closes it on success or
     * failure. Only a successful result reloads the comments, and only while the activity is not
     * finishing.
     */
    private void doPraise(String id) {
        new HttpRequest().request(HttpCustomParam.getNewsCommentPriaseParam(id), new RequestListener<HttpResultData>() {
            @Override
            public void onStart() {
                super.onStart();

                if(mActivity != null){
                    mActivity.showProgressDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<HttpResultData> responseInfo, Object o) {

                if(mActivity != null){
                    mActivity.dismissProgressDialog();
                }

                HttpResultData resultData = (HttpResultData) o;
                if (resultData != null && resultData.isSuccess()) {
                    if (mActivity != null && !mActivity.isFinishing()){
                        mActivity.requestCommentData();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (mActivity != null){
                    mActivity.dismissProgressDialog();
                    mActivity.showToastOnFailure();
                }
            }
        });
    }


    /**
     * Views are injected by resource id from the inflated item_news_comment row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.head_dev)
        View headDev;
        @ViewInject(R.id.iv_icon)
        ImageView headIv;
        @ViewInject(R.id.tv_name)
        TextView nameTv;
        @ViewInject(R.id.iv_praise_num)
        ImageView praiseNumIv;
        @ViewInject(R.id.tv_praise_num)
        TextView praiseNumTv;
        @ViewInject(R.id.tv_time)
        TextView timeTv;
        @ViewInject(R.id.tv_content)
        TextView commentTv;
        @ViewInject(R.id.foot_dev)
        View footDev;

        ViewHolder(View itemView) {
            super(itemView);
            ViewInjectUtils.inject(ViewHolder.this, itemView);
        }
    }
}
