/*
 * Picks the app's own files or cache folder, preferring external storage, and creates named
 * subfolders in it. External storage is used only when it is mounted and WRITE_EXTERNAL_STORAGE is
 * granted. Otherwise, or when the external folder comes back null, the internal one is used.
 */
package com.taltetec.gov.wifiportal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.taltetec.gov.wifiportal.AppConfig;

import java.io.File;

public class StorageUtils {

    public static File getFileDir(String modelName) {
        return StorageUtils.ensureDirExists(new File(StorageUtils.getDir(false, true), modelName));
    }

    public static File getCacheDir(String modelName) {
        return StorageUtils.ensureDirExists(new File(StorageUtils.getDir(true, true), modelName));
    }

    public static File getDir(boolean cache, boolean preferExternal) {
        File dir = null;

        Context context = AppConfig.getAppContext();

        if (preferExternal && StorageUtils.hasExternalStorage()) {
            dir = cache ? context.getExternalCacheDir() : context.getExternalFilesDir(null);
        }

        if (dir == null) {
            dir = cache ? context.getCacheDir() : context.getFilesDir();
        }

        return dir;


    }

    public static boolean hasExternalStorage() {
        String state = "";

        // If reading the state throws, state stays empty and external storage counts as
        // unavailable.
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();

        }

        int perm = AppConfig.getAppContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Environment.MEDIA_MOUNTED.equals(state) && perm == PackageManager.PERMISSION_GRANTED;
    }

    private static File ensureDirExists(File dir) {
        // A failed mkdirs is only logged; the File is returned either way, so callers may get a
        // folder that does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("StorageUtils", String.format("创建目录失败: %s", dir));
        }
        return dir;
    }
}
