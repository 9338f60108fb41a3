/*
 * Builds names and paths for media files kept in per-type folders under the app's file storage,
 * and checks, deletes, resolves and reads such files. The three TYPE constants serve both as file
 * extensions and as keys choosing among the image, voice and file folders. Each folder path comes
 * from StorageUtils.getFileDir and ends in a separator. New names are a random UUID plus an
 * extension, so repeated calls do not collide in practice. The type-based methods call equals on
 * fileType, so it must be non-null.
 */
package com.taltetec.gov.wifiportal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/**
 * <pre>
 *     文件管理工具
 * </pre>
 */

public class FileManageUtils {

    /**
     * Each constant is both the extension appended to new names and the key the methods below
     * match to choose a folder.
     */
    public static final String TYPE_IMAGE_JPG = ".jpg";
    public static final String TYPE_VOICE_AMR = ".amr";
    public static final String TYPE_File = ".file";
    /**
     * 获得图像的缓存路径
     * @return
     */
    public static String getImageCacheDir() {
        // getFileDir creates the folder if needed, and the appended separator lets callers join a
        // file name directly.
        File imageCacheFile = StorageUtils.getFileDir("image");
        return imageCacheFile.getPath() + File.separator ;
    }
    /**
     * 获得语音的缓存路径
     * @return
     */
    public static String getVoiceCacheDir() {
        File imageCacheFile = StorageUtils.getFileDir("voice");
        return imageCacheFile.getPath() + File.separator ;
    }
    
    /**
     * 获得文件的缓存路径
     * @return
     */
    public static String getFileCacheDir() {
        File imageCacheFile = StorageUtils.getFileDir("file");
        return imageCacheFile.getPath() + File.separator ;
    }

    public static String getVideoCacheDir() {
        File imageCacheFile = StorageUtils.getFileDir("video");
        return imageCacheFile.getPath() + File.separator ;
    }

    /**
     * 获取新的image 文件的 file name
     * @return
     */
    public static String[] getImageNameAndPath() {
        // Returns {name, path}, for example {"<uuid>.jpg", "<image folder>/<uuid>.jpg"}.
        String imageName = UUID.randomUUID().toString() + FileManageUtils.TYPE_IMAGE_JPG;
        String imagePath = getImageCacheDir() + imageName;

        String[] fileNameAndPath = {imageName,imagePath};
        return fileNameAndPath;
    }


    public static String[] getImageNameAndCachePath() {
        String imageName = UUID.randomUUID().toString() + FileManageUtils.TYPE_IMAGE_JPG;
        // Unlike getImageNameAndPath, the path points into the image folder under the cache
        // directory from StorageUtils.getCacheDir, and the separator is added here.
        String imagePath = StorageUtils.getCacheDir("image").getPath()+File.separator+imageName;

        String[] fileNameAndPath = {imageName,imagePath};
        return fileNameAndPath;
    }
    /**
     * 获取新文件的 file name 和 path
     * @return
     */
    public static String[] getFileNameAndPath(String fileType) {
        String imageName = UUID.randomUUID().toString() + fileType;
        String imagePath = null;
        // A fileType matching none of the three constants leaves the path null, while the name is
        // still returned.
        if(fileType.equals(TYPE_IMAGE_JPG)){
            imagePath = getImageCacheDir() + imageName;
        }else if(fileType.equals(TYPE_VOICE_AMR)){
            imagePath = getVoiceCacheDir() + imageName;
        }else if(fileType.equals(TYPE_File)){
            imagePath = getFileCacheDir() + imageName;
        }

        String[] fileNameAndPath = {imageName,imagePath};
        return fileNameAndPath;
    }



    /**
     * 获取新文件的 file name 和 path
     * @return
     */
    public static String[] getFileNameAndPath(String suffix,String fileType) {
        // The suffix only shapes the name and fileType only picks the folder; for example, suffix
        // ".png" with TYPE_IMAGE_JPG gives "<uuid>.png" in the image folder.
        String imageName = UUID.randomUUID().toString() + suffix;
        String imagePath = null;
        if(fileType.equals(TYPE_IMAGE_JPG)){
            imagePath = getImageCacheDir() + imageName;
        }else if(fileType.equals(TYPE_VOICE_AMR)){
            imagePath = getVoiceCacheDir() + imageName;
        }else if(fileType.equals(TYPE_File)){
            imagePath = getFileCacheDir() + imageName;
        }

        String[] fileNameAndPath = {imageName,imagePath};
        return fileNameAndPath;
    }
    
    /**
     * 获取filePath
     * @return
     */
    public static String getFilePath(String fileName,String filetype) {

        String imagePath = "";

        // An unknown type returns the empty string here rather than null.
        if(filetype.equals(TYPE_IMAGE_JPG)){
            imagePath = getImageCacheDir() + fileName;
        }else if(filetype.equals(TYPE_VOICE_AMR)){
            imagePath = getVoiceCacheDir() + fileName;
        }else if(filetype.equals(TYPE_File)){
            imagePath = getFileCacheDir() + fileName;
        }
        return imagePath;
    }
    
    /**
     * 通过文件路径判断文件是否存在
     * @param filePath
     * @return
     */
    public static boolean getFileIsExist(String filePath){
        
        // A null or empty path reports false without touching the file system.
        if(TextUtils.isEmpty(filePath)){
            return false;
        }
        
        File file = new File(filePath);
        return file.exists();
    }
    /**
     * 通过文件名称判断文件是否存在
     * @param fileName
     * @param fileType
     * @return
     */
    public static boolean getFileIsExist(String fileName,String fileType) {
        
        File file = null;

        // Only the three TYPE constants pick a folder; with any other value file stays null.
        if(fileType.equals(TYPE_IMAGE_JPG)){
            file = new File(FileManageUtils.getImageCacheDir() + fileName);
        }else if(fileType.equals(TYPE_VOICE_AMR)){
            file = new File(FileManageUtils.getVoiceCacheDir() + fileName);
        }else if(fileType.equals(TYPE_File)){
            file = new File(FileManageUtils.getFileCacheDir() + fileName);
        }
        
        return file.exists();
    }
    
    /**
     * 删除文件
     * @param filePath
     */
    public static void  deleteFile(String filePath){

        File file = new File(filePath);
        // The boolean result of delete is ignored, so a missing file or a failed delete goes
        // unreported.
        file.delete();
    }
    /**
     * 删除文件
     * @param fileName
     * @param fileType
     */
    public static void  deleteFile(String fileName,String fileType){
        File file = null;

        if(fileType.equals(TYPE_IMAGE_JPG)){
            file = new File(FileManageUtils.getImageCacheDir() + fileName);
        }else if(fileType.equals(TYPE_VOICE_AMR)){
            file = new File(FileManageUtils.getVoiceCacheDir() + fileName);
        }else if(fileType.equals(TYPE_File)){
            file = new File(FileManageUtils.getFileCacheDir() + fileName);
        }

        file.delete();
    }
    
    public static String getRealFilePath(final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
    
    public static byte[] getFileBytes(String fileName) {
        byte[] buffer = null;
        try {
            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            // Copies in 1024-byte chunks until read returns -1; any exception is printed and the
            // method returns null.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
