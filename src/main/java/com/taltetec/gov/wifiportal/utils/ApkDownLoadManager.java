/*
 * Downloads an APK update through the system DownloadManager without fetching the same URL twice.
 * startDownload first checks the URL and the download state, then compares the URL with the one
 * saved in SpUtils. A new URL, a missing or failed record, or a finished file that is not newer
 * leads to start, which saves the URL, enqueues the request through download and saves the
 * returned id. A finished download holding a newer version is installed instead. The URL and id
 * saved in SpUtils are the state shared between calls.
 */
package com.taltetec.gov.wifiportal.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.widget.DownLoadDialog;

import java.io.File;
import java.util.Calendar;

public class ApkDownLoadManager {

    private static final String TAG = ApkDownLoadManager.class.getSimpleName();

    /**
     * Passes empty file name, title and description, so start fills in its defaults for all three.
     */
    public static void startDownload(Context context,String downloadUrl) {
        startDownload(context,downloadUrl,"","","");
    }

    public static void startDownload(Context context, String downloadUrl, String fileName) {
        startDownload(context,downloadUrl,fileName,"","");
    }

    public static void startDownload(Context context, String downloadUrl, String fileName, String title, String description) {
        if (TextUtils.isEmpty(downloadUrl)){
            Toast.makeText(context,context.getString(R.string.version_url_error),Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ApkDownLoadUtils.canDownloadState(context)){
            DownLoadDialog dialog =  new DownLoadDialog(context, downloadUrl);
            dialog.show();
            return;
        }
        String savedDownloadUrl = SpUtils.getInstance().getDownloadUrl();
        // A URL other than the saved one always starts a fresh download; the saved id is only
        // looked at when the same URL is requested again.
        if (!savedDownloadUrl.equals(downloadUrl)){
            start(context,downloadUrl,fileName,title,description);
        }else {
            long downloadId = SpUtils.getInstance().getDownloadId();
            // -1 is the default SpUtils returns when no id was ever stored.
            if (downloadId != -1){
                int status = getDownloadStatus(context,downloadId);
                if (status == DownloadManager.STATUS_SUCCESSFUL){
                    File file = ApkDownLoadUtils.queryDownloadedApk(context, downloadId);
                    if (file != null){
                        PackageInfo packageInfo = ApkDownLoadUtils.getApkInfo(context, file.getPath());
                        // compare decides whether the downloaded APK is newer than the installed
                        // app; if it is not, the old DownloadManager record is removed before
                        // downloading again.
                        boolean isNewerVersion = ApkDownLoadUtils.compare(context,packageInfo);
                        if (isNewerVersion){
                            ApkDownLoadUtils.installApk(context,downloadId);
                            return;
                        }else {
                            getDownloadManager(context).remove(downloadId);
                        }
                    }
                    // Reached when the file lookup returned null or the version was not newer.
                    start(context,downloadUrl,fileName,title,description);
                }else if (status == DownloadManager.STATUS_FAILED){
                    start(context,downloadUrl,fileName,title,description);
                }else {
                    // Any other status, such as pending, running or paused, or the -1 returned
                    // when no row matches the saved id, only shows the in-progress toast with the
                    // numeric status appended.
                    Toast.makeText(context, context.getString(R.string.version_file_down_ing)+status, Toast.LENGTH_SHORT).show();
                }
            }else {
                start(context,downloadUrl,fileName,title,description);
            }
        }
    }

    /**
     * The URL is saved before enqueueing and the id after, so the next startDownload call can
     * match both. Example with empty inputs: fileName becomes app_name + "_" + current millis, and
     * download adds ".apk".
     */
    private static void start(Context context, String downloadUrl, String fileName, String title, String description) {
        SpUtils.getInstance().setDownloadUrl(downloadUrl);
        Log.i(TAG,"apk start download url："+downloadUrl);
        long downloadId = download(context,
                downloadUrl,
                TextUtils.isEmpty(fileName)?context.getString(R.string.app_name)+"_"+ Calendar.getInstance().getTimeInMillis() :fileName,
                TextUtils.isEmpty(title)?context.getString(R.string.app_name):title,
                TextUtils.isEmpty(description)?context.getString(R.string.version_down_tips):description);
        SpUtils.getInstance().setDownloadId(downloadId);
        Log.i(TAG,"apk start download id："+downloadId);
    }

    /**
     * 下载apk
     *
     * @param context  上下文
     * @param url      下载地址
     * @param fileName 文件名
     * @param title    通知栏标题
     * @param text     通知栏内容
     * @return long downloadId
     */
    private static long download(Context context,
                                 String url,
                                 String fileName,
                                 String title,
                                 String text) {
        // The notification stays visible after completion, the file goes to the public Downloads
        // folder as fileName.apk, and the APK MIME type is set. enqueue returns the id used by the
        // status and install lookups.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(title);
        request.setDescription(text);
        request.setVisibleInDownloadsUi(true);
        // 设置下载的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName+".apk");
        request.setMimeType("application/vnd.android.package-archive");
        return getDownloadManager(context).enqueue(request);
    }

    private static DownloadManager getDownloadManager(Context context){
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Returns the COLUMN_LOCAL_URI of the download's first row, or null when the query gives no
     * cursor or no row; the finally block closes the cursor on every path.
     */
    private static String getDownloadPath(Context context,long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = getDownloadManager(context).query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    private static Uri getDownloadUri(Context context,long id) {
        return getDownloadManager(context).getUriForDownloadedFile(id);
    }

    /**
     * Same query as getDownloadPath but reading COLUMN_STATUS, so callers compare the result
     * against DownloadManager.STATUS_* values; -1 means no row was found.
     */
    private static int getDownloadStatus(Context context,long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = getDownloadManager(context).query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                c.close();
            }
        }
        return -1; // invalid
    }
}
