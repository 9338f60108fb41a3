/*
 * Plain holder for the newest version the server reports: its version code, upgrade type and APK
 * download address. It does no comparison itself. Its code can be passed to
 * ApkDownLoadUtils.comparaAppVersion, which returns true only when it exceeds the installed code.
 */
package com.taltetec.gov.wifiportal.main;

/**
 * Desc:最新版本信息，versionCode 与 AndroidManifest 的 versionCode 比较，upgradeType 为 1 时强制升级
 */
public class VersionBean {

    private int versionCode;
    private int upgradeType;
    private String appDownloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }
}
