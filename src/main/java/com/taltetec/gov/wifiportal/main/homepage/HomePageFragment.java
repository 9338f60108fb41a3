/*
 * Runs the home page of the Wi-Fi portal app: a banner pager filled from a server request, and a
 * panel that shows the current network state. initData registers a connectivity receiver, draws
 * the state once, requests the banners and builds the pulse animation. After that, each
 * connectivity broadcast redraws the state through initNetState. When the phone is on the network
 * whose SSID equals Constants.WIFI_SSID and isNeedToConnect is true, checkWifiState probes the
 * portal in the background. It then either logs on with the saved user's Wi-Fi credentials through
 * doWifiPortal or goes straight to wifiPortalSuccess. destroyTasks cancels the banner request and
 * unregisters the receiver.
 */
package com.taltetec.gov.wifiportal.main.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.app.lib.bl.WifiInterface;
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
import com.taltetec.gov.wifiportal.Constants;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomFragment;
import com.taltetec.gov.wifiportal.main.ConnectWifiGuide;
import com.taltetec.gov.wifiportal.main.homepage.adapter.BannerViewPagerAdapter;
import com.taltetec.gov.wifiportal.main.homepage.bean.BannerInfo;
import com.taltetec.gov.wifiportal.main.personal.bean.UserInfo;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;
import com.taltetec.gov.wifiportal.utils.SpUtils;

/**
 * 首页
 */
public class HomePageFragment extends CustomFragment {

    /**
     * Tag for log output, and also the page name passed to MobclickAgent's page start and page end
     * calls.
     */
    private static final String TAG = HomePageFragment.class.getName();

    @ViewInject(R.id.tv_wifi_connect)
    private TextView mWifiStateTv;

    @ViewInject(R.id.tv_net_state_tips)
    private TextView mNetStateTv;

    @ViewInject(R.id.wifi_iv)
    private ImageView wifiIv;

    @ViewInject(R.id.wifi_rep_iv)
    private ImageView wifiRepIv;

    @ViewInject(R.id.rl_wifi_bg)
    private RelativeLayout wifiRl;

    /**
     * True while the phone is off the target network (a tap opens the guide); the portal check
     * runs each time it turns false.
     */
    private boolean isNeedToConnect = true;

    /**
     * Last SSID read by getConnectWifiSsid, with its quotes stripped; it stays empty until the
     * first read and is compared case-insensitively with Constants.WIFI_SSID.
     */
    private String mSSid = "";



    /**
     *
     * 网络变化广播
     */
    private BroadcastReceiver netStateChangeReceiver;

    /**
     *
     *  The banner view
     */
    @ViewInject(R.id.vp_banner)
    private ViewPager bannerVp;

    @ViewInject(R.id.ll_indicators)
    private ViewGroup indicatorsVg;

    /**
     * Handle of the in-flight banner request, kept so that destroyTasks can cancel it.
     */
    HttpHandler bannerHttpHandler;

    /**
     * Pulse animation for wifiRepIv; startWifiPortalAnimation replaces it with a new instance on
     * every start, so a stop cancels the one last started.
     */
    private Animation portalAnimatio;

    @Override
    protected int loadLayout() {
        return R.layout.fragment_homepage;
    }

    @Override
    protected void initViews(View parentView) {
        // Binds the @ViewInject fields from the inflated layout; the listener and data setup that
        // follow use those fields.
        ViewInjectUtils.inject(this);

    }

    @Override
    protected void initViewsListener() {
        initGoToConnectListener();
    }

    @Override
    protected void initData() {

        // The receiver is registered first, and initNetState then draws the current state at once,
        // so the page is right without waiting for a broadcast.
        registerNetReceiver();
        initNetState();


        requestBannerInfo();

        initWifiPortalAnimation();

    }

    @Override
    protected void destroyTasks() {
        // Cancelling here keeps the request's callbacks from touching dialogs and the pager after
        // the fragment is torn down.
        if(bannerHttpHandler!=null&&!bannerHttpHandler.isCancelled()){
            bannerHttpHandler.cancel();
        }
        if(netStateChangeReceiver!=null){
            // Nulling the field makes a second destroyTasks skip unregisterReceiver, which throws
            // for a receiver that is no longer registered.
            getActivity().unregisterReceiver(netStateChangeReceiver);
            netStateChangeReceiver = null;
        }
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

    public boolean onBackPressed() {
        return true;
    }

    /**
     *  Banner info request
     */
    private void requestBannerInfo(){

        // onStart shows a progress dialog, and onSuccess and onFailure both dismiss it. A null
        // result, or one for which isLoginTimeOut is true, leaves the banner as it was. An
        // unsuccessful reply, an empty reply and a network failure all fall back to
        // showDefaultBanner.
        bannerHttpHandler = new HttpRequest().request(HttpCustomParam.getBannerParam(), new RequestListener<HttpResultData<BannerInfo.BannerInfoList>>() {

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();

            }

            @Override
            public void onSuccess(ResponseInfo responseInfo, Object o) {

                dismissProgressDialog();

                // The listener hands the result over as Object, so it is cast to the type declared
                // for this request.
                HttpResultData<BannerInfo.BannerInfoList> resultData = (HttpResultData<BannerInfo.BannerInfoList>) o;
                if( null != resultData && !isLoginTimeOut(resultData)) {
                    if (resultData.isSuccess()) {

                        BannerInfo.BannerInfoList bannerInfoList = resultData.getDataResult();
                        // A reply without pictureList shows the default image too.
                        if (bannerInfoList == null || bannerInfoList.getBannerInfos() == null
                                || bannerInfoList.getBannerInfos().isEmpty()) {
                            showDefaultBanner();
                        } else {
                            setBannerInfo(bannerInfoList);
                        }

                    } else {
                        showDefaultBanner();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();

                showToastOnFailure();

                showDefaultBanner();
            }
        });

    }

    private void setBannerInfo(BannerInfo.BannerInfoList bannerInfoList){

        if(bannerInfoList!=null) {

            // The first list creates the adapter, gives it the pager and the indicator group, and
            // adds it as page-change listener. Later calls only hand the new list to that same
            // adapter, so the listener is not added twice.
            if (bannerVp.getAdapter() == null) {
                BannerViewPagerAdapter mPagerAdapter = new BannerViewPagerAdapter(getActivity(), bannerVp, indicatorsVg);
                bannerVp.setAdapter(mPagerAdapter);
                bannerVp.addOnPageChangeListener(mPagerAdapter);
                mPagerAdapter.setList(bannerInfoList.getBannerInfos());

            } else {

                BannerViewPagerAdapter mPagerAdapter = (BannerViewPagerAdapter) bannerVp.getAdapter();
                mPagerAdapter.setList(bannerInfoList.getBannerInfos());
            }
        }

    }

    private void initNetState(){

        // Each branch sets the icon, both texts and isNeedToConnect; only case 3 reads the SSID
        // and may start the portal check.
        int connectedType = NetUitls.getNetWorkType(getActivity());
        switch (connectedType) {

            case 3:
                wifiIv.setImageResource(R.mipmap.btn_wifi);
                String wifiName = getConnectWifiSsid();
                mWifiStateTv.setText(getString(R.string.check_wifi_tips, wifiName));

                // getConnectWifiSsid above has just refreshed mSSid, so this compares the name of
                // the current connection.
                if(mSSid.equalsIgnoreCase(Constants.WIFI_SSID)){
                    // On coming onto the target network the portal check runs once, and a tap on
                    // the banner area does nothing; on any other network a tap opens
                    // ConnectWifiGuide.
                    mNetStateTv.setText("");
                    // Example: three broadcasts while the phone stays on the target network run
                    // checkWifiState only on the first, because that one flips the flag to false.
                    // A switch to mobile data sets it back to true, and the next return to the
                    // target network runs the check again.
                    if (isNeedToConnect) {
                        isNeedToConnect = false;
                        checkWifiState();
                    }
                }else{
                    mNetStateTv.setText(getString(R.string.net_change_to_target_tips));
                    isNeedToConnect = true;
                }

                break;

            // Cases 1 and 2 fall through to one shared branch.
            case 1:

            case 2:

                wifiIv.setImageResource(R.mipmap.btn_wifi);
                mNetStateTv.setText(getString(R.string.mobile_net_tips));
                mWifiStateTv.setText(getString(R.string.no_check_wifi_tips));
                isNeedToConnect = true;
                break;


            case 0:

                wifiIv.setImageResource(R.mipmap.ic_wifi_wor);
                mWifiStateTv.setText(getString(R.string.open_wifi_tips));
                mNetStateTv.setText(getString(R.string.no_net_state));
                isNeedToConnect = true;
                break;

            // Any other value from getNetWorkType gets the same icon as case 0 but shows the
            // no-check Wi-Fi text.
            default:

                wifiIv.setImageResource(R.mipmap.ic_wifi_wor);
                mWifiStateTv.setText(getString(R.string.no_check_wifi_tips));
                mNetStateTv.setText(getString(R.string.no_net_state));
                isNeedToConnect = true;

                break;

        }

    }

    private void initGoToConnectListener(){

        wifiRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the portal check has started for the target network, the flag is false and
                // taps do nothing.
                if(isNeedToConnect){
                    startActivity(ConnectWifiGuide.class);
                }
            }
        });
    }

    private void showDefaultBanner(){

        // Only the pager background changes; any adapter already set by setBannerInfo is left in
        // place.
        bannerVp.setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_banner_default));
    }

    private String getConnectWifiSsid(){
        // WifiManager is taken from the application context, so the service is not tied to the
        // hosting activity.
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        LOG.i(TAG, " wifiInfo: " + wifiInfo.toString());
        LOG.i(TAG, "wifi ssid: " + wifiInfo.getSSID());
        // Android returns the SSID wrapped in double quotes when it decodes as UTF-8, so a
        // reported "Office" with quotes becomes Office before the comparison with
        // Constants.WIFI_SSID.
        mSSid = wifiInfo.getSSID().trim().replace("\"", "");

        return mSSid;
    }

    private void initWifiPortalAnimation() {
        // Scales 0.7 to 1.1 around the view's centre, 400 ms each way, with REVERSE and an INFINITE
        // repeat count: it grows and shrinks until stopWifiPortalAnimation cancels it.
        portalAnimatio = new ScaleAnimation(0.7f, 1.1f, 0.7f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        portalAnimatio.setDuration(400); //设置动画持续时间
        portalAnimatio.setRepeatCount(Animation.INFINITE);
        portalAnimatio.setRepeatMode(Animation.REVERSE);

    }

    /**
     * Does nothing until initWifiPortalAnimation has set portalAnimatio and wifiRepIv has been
     * injected. When it runs, it builds a fresh animation, so each start begins again from scale
     * 0.7.
     */
    private void startWifiPortalAnimation() {
        if(wifiRepIv !=null && portalAnimatio!=null){
            LOG.i(TAG, " --- startWifiPortalAnimation ----");
            initWifiPortalAnimation();
            wifiRepIv.startAnimation(portalAnimatio);
        }
    }

    private void stopWifiPortalAnimation() {
        if(wifiRepIv !=null && portalAnimatio!=null){
            LOG.i(TAG, " --- stopWifiPortalAnimation ----");
            // cancel ends the infinite repeat, and clearAnimation detaches the animation so the
            // image returns to its normal size.
            portalAnimatio.cancel();
            wifiRepIv.clearAnimation();
        }
    }


    private void registerNetReceiver(){

        // Filters on CONNECTIVITY_ACTION only; the receiver runs on the main thread, so
        // initNetState can update views directly.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        netStateChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                LOG.i(TAG, "onReceive "+(intent!=null&&intent.getAction()!=null?intent.getAction().toString():""));
                // CONNECTIVITY_ACTION is also sent on each state change, so the page is redrawn;
                // the portal check starts again only after the phone has left the target network.
                if (intent != null && intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    initNetState();
                }
            }
        };
        // The registration belongs to the activity, so destroyTasks must unregister on that same
        // activity.
        getActivity().registerReceiver(netStateChangeReceiver, intentFilter);
    }

    private void checkWifiState(){

        LOG.i(TAG, " --- checkWifiState ---");

        // onPreExecute and onPostExecute run on the main thread and doInBackground runs on a
        // worker thread, so the blocking checkEnv call with argument 15000 stays off the UI
        // thread.
        new AsyncTask<Void, Integer, Integer>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                LOG.i(TAG, " --- checkWifiState , onPreExecute ---");
                startWifiPortalAnimation();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                LOG.i(TAG, " --- checkWifiState , doInBackground ---");
                return WifiInterface.checkEnv(15000);
            }

            @Override
            protected void onPostExecute(Integer restult) {
                super.onPostExecute(restult);

                LOG.i(TAG, " --- checkWifiState , onPostExecute result: "+restult+" ---");
                dismissProgressDialog();
                stopWifiPortalAnimation();
                // Result 0 goes on to logon, and 1 or 2 count as success. For -1 and any other
                // value the animation stops and no message is shown. isNeedToConnect stays false,
                // so no retry happens until the phone leaves the target network.
                switch (restult) {
                    case -1:
                        stopWifiPortalAnimation();
                        break;
                    case 0:// 需要认证
                        doWifiPortal();
                        break;
                    // 已认证或无需认证
                    case 1:
                    case 2:
                        wifiPortalSuccess();
                        break;
                    default:
                        break;

                }

            }
        }.execute();

    }

    private void doWifiPortal() {

        LOG.i(TAG, " --- doWifiPortal  ---");

        // Logon needs the Wi-Fi user name and password from the saved UserInfo; when none is
        // saved, only an error is logged and no tip is shown.
        final UserInfo userInfo = SpUtils.getInstance().getUserInfo();
        if (userInfo == null) {
            LOG.e(TAG, "userInfo is null !");
        } else {
            startWifiPortalAnimation();
            // The handler is bound to the main looper, so handleMessage can update views whichever
            // thread WifiInterface replies from.
            WifiInterface.doLogon(new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {

                    LOG.i(TAG, " --- doWifiPortal , handleMessage result: "+(msg.obj != null ? msg.obj.toString() : "msg.obj is null")+" ---");

                    stopWifiPortalAnimation();
                    dismissProgressDialog();

                    // 成功码为 0
                    switch (msg.what) {
                        case 0:
                            wifiPortalSuccess();

                            break;
                        default:
                            // Any non-zero code logs msg.obj and shows the failure tip; no new
                            // attempt is started from here.
                            LOG.e(TAG, "registerWifi " + (msg.obj != null ? msg.obj.toString() : "msg.obj is null"));
                            showTips(getString(R.string.wifi_login_fail));
                            break;
                    }

                }
            }, userInfo.getWifiUserName(), userInfo.getWifiPwd(),
                    0.0, 0.0, "", 0);
        }
    }

    /**
     * Reached from checkWifiState for codes 1 and 2 and from doWifiPortal for code 0. It stops the
     * animation and the dialog itself, so both callers end in the same state.
     */
    private void wifiPortalSuccess(){

        stopWifiPortalAnimation();
        dismissProgressDialog();
        showTips(getString(R.string.wifi_login_success));
        mWifiStateTv.setText(getString(R.string.connect_wifi));

        // Sends the app-defined refreshdata action to any receiver registered for it.
        Intent intent  = new Intent("com.taltetec.gov.wifiportal.refreshdata");
        getActivity().sendBroadcast(intent);

    }



}
