/*
 * Main screen with three tabs (home, news shown under the patrol label, and personal) held as
 * fragments in one container. Switching tabs only hides and shows those fragments. initData reuses
 * or creates the fragments, starts a version check and selects the home tab by calling onClick
 * directly. onClick sets the selected state, status bar colour and base title for the tab. The
 * version response flows to showUpdateDialog, which can start an APK download. Back presses are
 * passed to each fragment before exitToast is reached, and destroyTasks cancels the version
 * request.
 */
package com.taltetec.gov.wifiportal.main;

import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.taltetec.eframe.exception.HttpException;
import com.taltetec.eframe.net.HttpRequest;
import com.taltetec.eframe.net.http.HttpHandler;
import com.taltetec.eframe.net.http.ResponseInfo;
import com.taltetec.eframe.net.http.listener.RequestListener;
import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.base.CustomActivity;
import com.taltetec.gov.wifiportal.main.homepage.HomePageFragment;
import com.taltetec.gov.wifiportal.main.news.NewsFragment;
import com.taltetec.gov.wifiportal.main.personal.PersonalFragment;
import com.taltetec.gov.wifiportal.net.HttpCustomParam;
import com.taltetec.gov.wifiportal.net.HttpResultData;
import com.taltetec.gov.wifiportal.utils.ApkDownLoadManager;
import com.taltetec.gov.wifiportal.utils.ApkDownLoadUtils;
import com.taltetec.gov.wifiportal.widget.MyDialog;

public class MainActivity extends CustomActivity implements View.OnClickListener {

    /**
     * 首页
     */
    @ViewInject(R.id.ll_homepage)
    private View homepageLl;

    @ViewInject(R.id.tv_index)
    private TextView indexTv;

    /**
     * 信息
     */
    @ViewInject(R.id.tv_patrol)
    private View patrolTv;

    /**
     * 我的
     */
    @ViewInject(R.id.tv_personal)
    private View personalTv;

    /**
     * 首页
     */
    private HomePageFragment homePageFragment;
    /**
     * All three fragments are added to fl_content once and stay attached; only their visibility
     * changes, so each keeps its state across tab switches.
     */
    private NewsFragment newsFragment;
    private PersonalFragment personalFragment;

    /**
     * Kept so destroyTasks can cancel the version request started by checkVersion.
     */
    private HttpHandler appUpgradgehttpHandler;

    @Override
    protected int loadLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {
        homepageLl.setOnClickListener(this);
        patrolTv.setOnClickListener(this);
        personalTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        dismissBaseLeftVeiw();
        // The request is asynchronous, so the fragments are set up without waiting for its result.
        checkVersion();
        // After a recreation the fragment manager has restored the three tabs; they are reused.
        homePageFragment = (HomePageFragment) getSupportFragmentManager().findFragmentByTag("home");
        newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag("news");
        personalFragment = (PersonalFragment) getSupportFragmentManager().findFragmentByTag("personal");
        // Only the home fragment is tested, because all three are committed in one transaction and
        // so are restored together.
        if (homePageFragment == null) {
            homePageFragment = new HomePageFragment();
            newsFragment = new NewsFragment();
            personalFragment = new PersonalFragment();
            // These tags must match the strings passed to findFragmentByTag above, or a recreated
            // activity would add a second set of fragments.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content,homePageFragment,"home").add(R.id.fl_content,newsFragment,"news").add(R.id.fl_content,personalFragment,"personal").commit();
        }
        // Calling onClick here selects the home tab at start-up and hides the other two; the
        // fragment fields must be non-null by this point.
        onClick(homepageLl);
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
     * Left empty because each tab sets the status bar colour itself in onClick.
     */
    @Override
    public void setStatusBar() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
            case R.id.ll_homepage:
                StatusBarUtil.setColor(this,
                        getColorById(R.color.cl_title_black), 0);
                // Only the home tab hides the base title bar; the other two tabs show it and set
                // their own title.
                dismissBaseTitleLayout();
                homepageLl.setSelected(true);
                patrolTv.setSelected(false);
                personalTv.setSelected(false);
                getSupportFragmentManager().beginTransaction().hide(newsFragment).hide(personalFragment).show(homePageFragment).commit();
                break;

            case R.id.tv_patrol:
                showBaseTitleLayout();
                StatusBarUtil.setColor(this,
                        getColorById(R.color.cl_title_black), 0);
                setBaseTitle(R.string.patrol);
                homepageLl.setSelected(false);
                patrolTv.setSelected(true);
                personalTv.setSelected(false);
                getSupportFragmentManager().beginTransaction().hide(homePageFragment).hide(personalFragment).show(newsFragment).commit();
                break;

            case R.id.tv_personal:
                showBaseTitleLayout();
                StatusBarUtil.setColor(this,
                        getColorById(R.color.cl_title_black), 0);
                setBaseTitle(R.string.personal);
                homepageLl.setSelected(false);
                patrolTv.setSelected(false);
                personalTv.setSelected(true);
                getSupportFragmentManager().beginTransaction().hide(homePageFragment).hide(newsFragment).show(personalFragment).commit();
                break;
            default:
                break;
        }

    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        appUpgradgehttpHandler = new HttpRequest().request(HttpCustomParam.getAppVersionParam(),
                new RequestListener() {

                    // The cast expects the request's parser to produce
                    // HttpResultData<VersionBean>; any other type would throw ClassCastException
                    // here.
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(ResponseInfo responseInfo, Object data) {
                        HttpResultData<VersionBean> resultData
                                = (HttpResultData<VersionBean>) data;
                        // A null or unsuccessful result is ignored, and onFailure does nothing, so
                        // no dialog appears in either case.
                        if (resultData != null && resultData.isSuccess()) {
                            showUpdateDialog(resultData.getDataResult());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                    }

                });
    }

    private void showUpdateDialog(final VersionBean dataResult) {
        if (dataResult == null) {
            return;
        }
        // Captured as final so the dialog's listeners can use them after this method returns.
        final int updateType = dataResult.getUpgradeType();
        final String downUrl = dataResult.getAppDownloadUrl();
        // The dialog appears only when comparaAppVersion returns true for the server's version
        // code.
        if (ApkDownLoadUtils.comparaAppVersion(dataResult.getVersionCode())) {
            MyDialog dialog = new MyDialog(MainActivity.this,
                    R.string.version_title, R.string.version_tips);
            dialog.setOnBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only when upgradeType is 1 does the first listener call sendCloseBroadcast;
                    // for any other value it does nothing.
                    if (updateType == 1) {
                        sendCloseBroadcast();
                    }
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ApkDownLoadManager.startDownload(MainActivity.this, downUrl);
                }
            });
            // upgradeType 1 passes false to setConfirmClose; every other value passes true.
            dialog.setConfirmClose(updateType == 1 ? false : true);
            // With setCancelable(false), the back key cannot dismiss the dialog.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Each fragment must return true to allow exitToast; the && short-circuits, so once one
        // returns false the fragments after it are not asked.
        if ((homePageFragment == null || homePageFragment.onBackPressed())
                && (newsFragment == null || newsFragment.onBackPressed())
                && (personalFragment == null || personalFragment.onBackPressed())
                ) {
            exitToast();
        }
    }

    @Override
    protected void destroyTasks() {
        // Null until checkVersion runs, so the check prevents a NullPointerException.
        if (appUpgradgehttpHandler != null){
            appUpgradgehttpHandler.cancel();
        }
    }
}
