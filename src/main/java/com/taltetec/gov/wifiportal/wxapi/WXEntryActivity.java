/*
 * Reuses the inherited Umeng WeChat callback activity unchanged under this package.
 */
package com.taltetec.gov.wifiportal.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
