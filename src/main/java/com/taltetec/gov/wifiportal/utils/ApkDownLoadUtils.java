/*
 * Static, stateless helpers for self-upgrade. They compare a server version code with the
 * installed one, check that the system download provider is enabled, find the finished file for a
 * download id, read and vet that APK, and open the installer. The installed code reads as 0 when
 * the package is not found, so any positive code then counts as newer.
 */
package com.taltetec.gov.wifiportal.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.taltetec.gov.wifiportal.AppConfig;

import java.io.File;

/**
 * 应用升级：版本比较、下载结果查询和安装
 */
public class ApkDownLoadUtils {

    /**
     * 服务器版本号比当前应用新时返回 true
     */
    public static boolean comparaAppVersion(int versionCode) {
        // Uses AppConfig's application context, so no caller Context is needed; a server code of
        // 12 against an installed 11 gives true, and 11 against 11 gives false.
        Context context = AppConfig.getAppContext();
        return versionCode > getInstalledVersionCode(context);
    }

    /**
     * 系统下载管理器（com.android.providers.downloads）未被禁用时返回 true
     */
    public static boolean canDownloadState(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Default and enabled states both pass; only the three disabled states return false.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // 查不到该包时不认为被禁用
            return true;
        }
    }

    /**
     * 已下载完成的 apk 文件，没有时返回 null
     */
    public static File queryDownloadedApk(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // The local URI may be null, and the file may have been deleted since the
                // download, so both are checked.
                String uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                if (uri != null) {
                    File file = new File(Uri.parse(uri).getPath());
                    if (file.exists()) {
                        return file;
                    }
                }
            }
        } finally {
            // Closing in finally releases the cursor on every return and on exceptions.
            cursor.close();
        }
        return null;
    }

    public static PackageInfo getApkInfo(Context context, String apkPath) {
        // Flags 0 read only the basic package fields; the result is null when the file is not a
        // readable package, and compare treats that as false.
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }

    /**
     * 下载的 apk 是本应用且版本比已安装的新时返回 true
     */
    public static boolean compare(Context context, PackageInfo apkInfo) {
        // The package name must match this app, so another app's APK is rejected; then the version
        // must be strictly higher, so an equal version gives false.
        return apkInfo != null && context.getPackageName().equals(apkInfo.packageName)
                && apkInfo.versionCode > getInstalledVersionCode(context);
    }

    public static void installApk(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = manager.getUriForDownloadedFile(downloadId);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the download provider's URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static int getInstalledVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
