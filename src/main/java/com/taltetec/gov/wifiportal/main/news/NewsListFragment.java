/*
 * Shows one news category as a paged, pull-to-refresh list of articles and opens a tapped article
 * in NewsDetailActivity. initData reads the category from the fragment arguments, builds an empty
 * list and adapter, and makes the first request. Refresh and load-more both go through
 * requestNewsList, and the shared isLoadMore flag tells the response callbacks whether to append
 * the page or replace the list. A failed load-more steps currentPage back. destroyTasks cancels
 * the request still held in httpHandler.
 */
package com.taltetec.gov.wifiportal.main.news;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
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
import com.taltetec.gov.wifiportal.base.CustomFragment;
import com.taltetec.gov.wifiportal.base.OnItemClickListener;
import com.taltetec.gov.wifiportal.main.news.adapter.NewsListAdapter;
import com.taltetec.gov.wifiportal.main.news.bean.News;
import com.taltetec.gov.wifiportal.main.news.bean.NewsCategory;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;

import java.util.ArrayList;

/**
 * @类描述 -- 新闻列表view
 */
@SuppressWarnings("unchecked")
public class NewsListFragment extends CustomFragment implements OnLoadMoreListener, OnRefreshListener, OnItemClickListener {

    private static final String TAG = NewsListFragment.class.getName();
    @ViewInject(R.id.swipe_target)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.swipe)
    private SwipeToLoadLayout mSwipeToLoadLayout;

    private NewsListAdapter mNewsListAdapter;
    /**
     * Read from the "newsCategory" argument in initData; its id goes into every request, and while
     * it is null requestNewsList logs and sends nothing.
     */
    private NewsCategory mNewsCategory;
    /**
     * The list the adapter shows; a load-more appends into it, and a refresh swaps in the
     * response's list object.
     */
    private News.NewsList mNewsList;

    /**
     * Holds the page last requested; onLoadMore bumps it before the request, and a failed load-more
     * steps it back, so the next attempt asks for the same page again.
     */
    private int currentPage = Constants.PAGE_NUMBER;
    private int pageSize = Constants.PAGE_SIZE;
    /**
     * Set only by onLoadMore and cleared by whichever callback ends that request; it decides
     * between append and replace and whether the refresh spinner is shown.
     */
    private boolean isLoadMore = false;

    /**
     * Holds only the most recent request, so destroyTasks can cancel just that one.
     */
    private HttpHandler httpHandler;

    /**
     * The bundle is expected to carry a NewsCategory under "newsCategory", which is how
     * NewsPageAdapter builds it.
     */
    public static NewsListFragment newInstance(Bundle bundle) {
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int loadLayout() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void initViews(View rootView) {
        ViewInjectUtils.inject(NewsListFragment.this);
    }

    @Override
    protected void initViewsListener() {
        mSwipeToLoadLayout.setOnLoadMoreListener(NewsListFragment.this);
        mSwipeToLoadLayout.setOnRefreshListener(NewsListFragment.this);
    }

    @Override
    protected void initData() {
        // A bundle without this key leaves the category null, so the list stays empty and every
        // request is skipped.
        mNewsCategory = (NewsCategory) getArguments().getSerializable("newsCategory");
        initRecycleView();
        requestNewsList();
    }

    @Override
    protected void destroyTasks() {
        if (httpHandler != null && !httpHandler.isCancelled()) {
            httpHandler.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // With the counter at N, this asks for page N+1; if that request fails, the callbacks put
        // it back to N.
        ++ currentPage;
        requestNewsList();
    }

    @Override
    public void onRefresh() {
        // isLoadMore stays false here, so the result replaces the whole list rather than being
        // appended.
        currentPage = Constants.PAGE_NUMBER;
        requestNewsList();
    }

    @Override
    public void onItemClick(View view, int position) {
        LOG.i(TAG, " -- onItemClick ");
        if(mNewsListAdapter != null){
            Bundle bundle = new Bundle();
            // The News object at the tapped adapter position is passed under "news" for the detail
            // screen.
            bundle.putSerializable("news", mNewsListAdapter.getItem(position));
            startActivity(NewsDetailActivity.class,bundle);
        }else {
            LOG.e(TAG, "mNewsListAdapter  is null!");
        }
    }

    private void initRecycleView() {
        mNewsList = new News.NewsList();
        mNewsList.setNewsList(new ArrayList<News>());
        mNewsListAdapter = new NewsListAdapter(getActivity(), mNewsList);
        mNewsListAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mNewsListAdapter);
    }

    private void requestNewsList() {
        if (mNewsCategory == null) {
            LOG.e(TAG, "mNewsCategory is null");
            return;
        }
        // Page number and page size are sent as strings, together with the category id.
        httpHandler = new HttpRequest().request(HttpCustomParam.getNewsListParam(String.valueOf(currentPage), String.valueOf(pageSize), mNewsCategory.getId()), new RequestListener<HttpResultData<News.NewsList>>() {
            @Override
            public void onStart() {
                super.onStart();
                // A load-more already shows its own footer indicator, so only a first load or a
                // refresh turns on the top spinner.
                if (!isLoadMore) {
                    mSwipeToLoadLayout.setRefreshing(true);
                }
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo, Object o) {
                // Both indicators are stopped before the result is checked, so neither keeps
                // spinning whichever branch runs below.
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);

                HttpResultData<News.NewsList> resultData = (HttpResultData<News.NewsList>) o;

                // A load-more that ends here failed: it is cleared and its page stepped back.
                if (resultData == null || isLoginTimeOut(resultData)) {
                    if (isLoadMore) {
                        isLoadMore = false;
                        -- currentPage;
                    }
                    return;
                }

                if (resultData.isSuccess()) {
                    News.NewsList newsList = resultData.getDataResult();
                    if (newsList != null) {

                        if (!newsList.getNewsList().isEmpty()) {

                            LOG.d(TAG, "requestNewsList isSuccess newsList: " + TextUtils.join(",", newsList.getNewsList()));

                            if (isLoadMore) {
                                isLoadMore = false;
                                mNewsList.getNewsList().addAll(newsList.getNewsList());
                                mNewsListAdapter.onUpdate(mNewsList);
                            } else {
                                // After this the adapter and mNewsList share the response's list,
                                // so later load-mores append into that object.
                                mNewsList = newsList;
                                mNewsListAdapter.onUpdate(mNewsList);
                            }

                        } else {
                            // An empty page on refresh or first load changes nothing, and the rows
                            // already shown stay on screen.
                            if (isLoadMore) {
                                isLoadMore = false;
                                showTips(getString(R.string.news_list_no_more));
                            }
                        }
                    }
                } else {
                    if (isLoadMore) {
                        isLoadMore = false;
                        -- currentPage;
                    }
                    // The server message is shown only while the fragment is resumed.
                    if (isResumed()) {
                        showTips(resultData.getMsg());
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String s) {
                // A network failure stops both indicators and steps back a pending load-more, just
                // like a failed server result.
                showToastOnFailure();

                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);

                if (isLoadMore) {
                    isLoadMore = false;
                    -- currentPage;
                }
            }
        });
    }

}
