/*
 * Binds News items to item_news rows in a RecyclerView. Each row shows the title, comment count,
 * like count and release time, with fallback text for empty values, plus a thumbnail loaded by
 * Glide. A tapped row reports its bound position to the registered OnItemClickListener. onUpdate
 * replaces the backing list with the list inside a News.NewsList wrapper.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomListAdapter;
import com.taltetec.gov.wifiportal.main.news.bean.News;

import java.util.List;

/**
 * @类描述 -- 新闻列表Adapter
 */
public class NewsListAdapter extends CustomListAdapter<News> {

    public NewsListAdapter(Context context, News.NewsList newsList) {
        // Uses the wrapper's inner list as the backing list, so this constructor needs a wrapper
        // whose list is already set.
        this(context, newsList.getNewsList());
    }

    public NewsListAdapter(Context context, @NonNull List<News> list) {
        super(context, list);
    }


    public void onUpdate(News.NewsList newsList) {
        setList(newsList.getNewsList());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_news, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder o, int position) {
        final int index = position;
        ViewHolder holder = (ViewHolder) o;
        // If the list is empty or holds null at this position, the row is left as it was and no
        // click listener is attached.
        if (getList().isEmpty() || getList().get(index) == null) {
            return;
        }

        News news = getList().get(index);

        holder.itemView.setTag(index);
        // An empty title shows blank, empty counts show "0", and an empty release time shows "-
        // -".
        holder.titleTv.setText(!TextUtils.isEmpty(news.getTitle()) ? news.getTitle() : "");
        holder.commentNumTv.setText(!TextUtils.isEmpty(news.getCommentNum()) ? news.getCommentNum() : "0");
        holder.praiseNumTv.setText(!TextUtils.isEmpty(news.getPraiseNum()) ? news.getPraiseNum() : "0");
        holder.timeTv.setText(!TextUtils.isEmpty(news.getReleaseTime()) ? news.getReleaseTime() : "- -");

        // The image is cached on disk in every form and shows a placeholder while loading, a
        // default news icon on error, and is fitted centered in the view.
        Glide.with(getContext())
                .load(news.getImgUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.news_img_default_icon)
                .placeholder(R.mipmap.ic_default)
                .fitCenter()
                .into(holder.imgIv);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnItemClickListener() != null) {
                    // Passes the position from binding time; NewsListFragment uses it to look the
                    // item up again with getItem.
                    getOnItemClickListener().onItemClick(view, index);
                }
            }
        });

    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_title)
        TextView titleTv;
        @ViewInject(R.id.iv_icon)
        ImageView imgIv;
        @ViewInject(R.id.tv_time)
        TextView timeTv;
        @ViewInject(R.id.tv_praise_num)
        TextView praiseNumTv;
        @ViewInject(R.id.tv_comment_num)
        TextView commentNumTv;


        ViewHolder(View itemView) {
            super(itemView);
            ViewInjectUtils.inject(ViewHolder.this, itemView);
        }
    }

}
