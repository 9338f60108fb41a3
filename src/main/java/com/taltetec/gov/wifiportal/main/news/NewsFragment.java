/*
 * Loads the list of news categories and turns it into a swipeable ViewPager with matching tabs.
 * requestNewsCategoryList is the single entry point. It runs from initData and again from two
 * broadcast receivers: one reacts to connectivity changes when a network is present, and the other
 * reacts to the app's refreshdata action. Only a successful, non-empty response replaces the pager
 * adapter. destroyTasks undoes the setup by cancelling the open request and unregistering both
 * receivers.
 */
package com.taltetec.gov.wifiportal.main.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.HttpRequest;
import com.taltetec.eframe.net.http.HttpHandler;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.eframe.utils.NetUitls;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.AppConfig;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomFragment;
import com.taltetec.gov.wifiportal.main.news.adapter.NewsPageAdapter;
import com.taltetec.gov.wifiportal.main.news.bean.NewsCategory;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;

import java.util.List;

public class NewsFragment extends CustomFragment {

    private static final String TAG = NewsFragment.class.getName();
    @ViewInject(R.id.tablayout)
    private TabLayout mTablayout;
    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;
    /**
     * Holds only the most recent request. A new call cancels the older one before replacing it.
     */
    private HttpHandler httpHandler;
    /**
     * Both receivers are registered on the activity in initData and are unregistered and set to
     * null in destroyTasks.
     */
    private BroadcastReceiver netStateChangeReceiver;
    private BroadcastReceiver refreshDataRececiver;

    @Override
    protected int loadLayout() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initViews(View rootView) {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {

    }

    @Override
    protected void initData() {
        // The categories are requested first. After that the fragment starts listening for
        // connectivity changes and refresh broadcasts, and each of these repeats the request.
        requestNewsCategoryList();
        registerNetReceiver();
        registerRefreshDataReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void destroyTasks() {
        if(httpHandler !=null && !httpHandler.isCancelled()){
            httpHandler.cancel();
        }
        if(netStateChangeReceiver != null){
            getActivity().unregisterReceiver(netStateChangeReceiver);
            netStateChangeReceiver = null;
        }
        if(refreshDataRececiver != null){
            getActivity().unregisterReceiver(refreshDataRececiver);
            refreshDataRececiver = null;
        }
    }

    /**
     * Returns true in every case.
     */
    public boolean onBackPressed() {
        return true;
    }

    private void requestNewsCategoryList(){
        // Without a network, only a tip is shown. The connectivity receiver repeats the request
        // once a network is reported.
        if(!NetUitls.hasNetwork(getActivity())){
            showTips(getString(R.string.no_net));
        }else{
            if(httpHandler !=null && !httpHandler.isCancelled()){
                httpHandler.cancel();
            }
            // The handler is stored so destroyTasks can cancel a request that is still open when
            // the fragment is torn down.
            httpHandler = new HttpRequest().request(HttpCustomParam.getNewsCategoryListParam(), new RequestListener<HttpResultData<NewsCategory.NewsCategoryList>>() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo responseInfo, Object o) {
                    dismissProgressDialog();
                    HttpResultData<NewsCategory.NewsCategoryList> resultData = (HttpResultData<NewsCategory.NewsCategoryList>) o;
                    if (resultData != null) {
                        if (!isLoginTimeOut(resultData)) {

                            if(resultData.isSuccess()){
                                NewsCategory.NewsCategoryList categorys = resultData.getDataResult();
                                // A missing or empty category list leaves the current pager
                                // untouched; only a non-empty list replaces it.
                                if (categorys != null && categorys.getNewsCategories() != null && !categorys.getNewsCategories().isEmpty()) {
                                    LOG.d(TAG, "requestNewsCategoryList isSuccess categorys: " + TextUtils.join(",", categorys.getNewsCategories()));
                                    setUpViewPager(categorys);
                                }
                            }else{
                                // When the result is not a success, the server's message is shown
                                // as a tip.
                                showTips(resultData.getMsg());
                            }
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

    @Deprecated
    private void setUpTabLayout(NewsCategory.NewsCategoryList newsCategoryList) {

        List<NewsCategory> newsCategories = newsCategoryList.getNewsCategories();
        if (!newsCategories.isEmpty()) {
            for (NewsCategory newsCategory : newsCategories) {
                if (!TextUtils.isEmpty(newsCategory.getTitle())) {
                    mTablayout.addTab(mTablayout.newTab().setText(newsCategory.getTitle()));
                }
            }
        }
    }

    /**
     * Each successful response builds a fresh NewsPageAdapter. setupWithViewPager then rebuilds
     * the tabs from the adapter's page titles and keeps tab selection and paging in sync.
     */
    private void setUpViewPager(NewsCategory.NewsCategoryList newsCategoryList) {
        NewsPageAdapter newsListPageAdapter = new NewsPageAdapter(getFragmentManager(), newsCategoryList);
        mViewPager.setAdapter(newsListPageAdapter);
        mTablayout.setupWithViewPager(mViewPager);
    }

    private void registerNetReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver it at once. With a
        // network present, that starts a second category request, which cancels the one from
        // initData.
        netStateChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LOG.i(TAG, "onReceive " + (intent != null && intent.getAction() != null ? intent.getAction().toString(): ""));
                if(intent != null && intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)){
                    // Network state is checked through the application context, not the receiver's
                    // context.
                    if(NetUitls.hasNetwork(AppConfig.getAppContext())){
                        requestNewsCategoryList();
                    }
                }
            }
        };
        getActivity().registerReceiver(netStateChangeReceiver, intentFilter);
    }

    private void registerRefreshDataReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this action string reloads the categories, whatever the network
        // state, and requestNewsCategoryList itself handles the no-network case.
        intentFilter.addAction("com.taltetec.gov.wifiportal.refreshdata");

        refreshDataRececiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LOG.i(TAG, "onReceive " + (intent != null && intent.getAction() != null ? intent.getAction().toString(): ""));
                if(intent != null && intent.getAction().equalsIgnoreCase("com.taltetec.gov.wifiportal.refreshdata")){
                    requestNewsCategoryList();
                }
            }
        };
        // The receiver is registered on the hosting activity, so destroyTasks must also unregister
        // it through getActivity.
        getActivity().registerReceiver(refreshDataRececiver, intentFilter);
    }
}
