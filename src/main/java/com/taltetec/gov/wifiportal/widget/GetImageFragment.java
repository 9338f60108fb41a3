/*
 * Lets the user take a photo or pick one from the gallery and hands the result to the calling
 * activity or fragment as a File, with that host cast to GetImgInterface. A static show() records
 * the host in a static field, and showView adds this fragment over the whole window on a named
 * back stack entry. onCreateView builds a bottom sheet whose clicks check the storage permission
 * and then launch the camera or the picker. onActivityResult either starts a 1:1 crop or runs
 * GetImgAsyncTask, which copies and downsamples the image into a JPEG. After a crop, roundImg
 * re-encodes the crop output as PNG at the same path. callbackActivity delivers the file and
 * close() pops the back stack entry; the static fields mean only one picker's host is tracked at a
 * time.
 */
package com.taltetec.gov.wifiportal.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.utils.FileManageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description: 获取图片，返回图片的File对象
 */
@SuppressLint("NewApi")
public class GetImageFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Name of the back stack entry showView() adds the fragment under; close() pops it.
     */
    private static final String BACK_STACK_NAME = "GetImgFragment";
    /**
     * Request codes for the camera, gallery and crop activities; onActivityResult switches on
     * them.
     */
    private static final int CODE_CAMERA = 11;
    private static final int CODE_SELECT = 12;
    private static final int CODE_CROP = 13;
    /**
     * These two tag the permission requests, so onPermissionsGranted knows whether to reopen the
     * camera or the gallery.
     */
    private static final int CODE_PERMISSSION_CAMERA = 14;
    private static final int CODE_PERMISSSION_SELECT = 15;

    /**
     * Static host references are shared between the static show()/close() and the live instance;
     * callbackActivity checks mActivity before mFragment, and both are cleared in close() and
     * onDestroyView().
     */
    private static Fragment mFragment;
    private static FragmentActivity mActivity;
    /**
     * Static so that isShowning() and close() can reach the sheet without an instance; it is
     * recreated on each onCreateView.
     */
    private static BaseBottomView baseBottomView;

    private GetImgAsyncTask mGetImgAsyncTask;
    private ProgressBar mProgressBar;
    /**
     * cameraImg is the file the camera is told to write to; cropImg is the crop app's output,
     * which roundImg later reads and overwrites.
     */
    private File cameraImg, cropImg;
    /**
     * Stays false unless the arguments bundle built in showView carries true.
     */
    private boolean needCrop = false;

    /**
     * 添加到Fragment
     *
     * @param mFragment
     */
    public static void show(Fragment mFragment) {
        show(mFragment, false);
    }

    /**
     * 添加到Fragment
     *
     * @param mFragment
     * @param needCrop
     */
    public static void show(Fragment mFragment, boolean needCrop) {
        // The host must be stored before the fragment is added, because the instance reads it only
        // later, when delivering the file.
        GetImageFragment.mFragment = mFragment;
        showView(mFragment.getActivity(), needCrop);
    }

    /**
     * 添加到Activity
     *
     * @param mActivity
     */
    public static void show(FragmentActivity mActivity) {
        show(mActivity, false);
    }

    /**
     * 添加到Activity
     *
     * @param mActivity
     * @param needCrop
     */
    public static void show(FragmentActivity mActivity, boolean needCrop) {
        GetImageFragment.mActivity = mActivity;
        showView(mActivity, needCrop);
    }

    private static void showView(FragmentActivity activity, boolean needCrop) {
        activity.getWindow().getDecorView().setId(R.id.decor_view);    // 给decorView设置id，使Fragment覆盖整个窗口
        // The flag travels in the arguments bundle, so the instance created by
        // Fragment.instantiate reads it in onCreateView instead of through a static field.
        Bundle bundle = new Bundle();
        bundle.putBoolean("needCrop", needCrop);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, and the named back stack entry is what close() pops.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.decor_view, Fragment.instantiate(activity, GetImageFragment.class.getName(), bundle))
                .addToBackStack(BACK_STACK_NAME)
                .commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_img, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_progress);

        // Each of the three sheet items routes its click to onClick.
        baseBottomView = new BaseBottomView(getActivity(), R.layout.layout_get_images);
        baseBottomView.findViewById(R.id.tv_camera).setOnClickListener(this);
        baseBottomView.findViewById(R.id.tv_select).setOnClickListener(this);
        baseBottomView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        baseBottomView.setCancelable(true);
        baseBottomView.setRemoveListener(true);

        // With no arguments, needCrop keeps its default of false.
        if (getArguments() != null) {
            needCrop = getArguments().getBoolean("needCrop");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sheet may already have been cleared by close() or onDestroyView(), so it is shown
        // only if it still exists.
        if (baseBottomView != null) {
            baseBottomView.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // AsyncTask.cancel stops the copy loop at its next isCancelled() check, and onPostExecute
        // is then not run, so a destroyed fragment gets no callback.
        if (mGetImgAsyncTask != null && mGetImgAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetImgAsyncTask.cancel(true);
        }
        if (baseBottomView != null) {
            baseBottomView.dismiss();
            baseBottomView = null;
        }
        // The static host references are dropped so the host is not kept alive after the
        // fragment's view goes away.
        mActivity = null;
        mFragment = null;
    }

    /**
     * 判断是否在显示
     *
     * @return
     */
    public static boolean isShowning() {
        // True only while a sheet exists and reports itself visible.
        return (baseBottomView != null && baseBottomView.isShowing());
    }

    @Override
    public void onClick(View v) {
        // If the permission is missing, a request is made and nothing opens now;
        // onPermissionsGranted opens the camera or the gallery once the permission is granted.
        if (v.getId() == R.id.tv_camera) {
            if (checkCameraPermission())
                openCameraImg();
        } else if (v.getId() == R.id.tv_select) {
            if (checkSelectPermission())
                openSelectImg();
        } else if (v.getId() == R.id.tv_cancel) {
            close();
        }
    }

    /**
     * Both checks ask only for WRITE_EXTERNAL_STORAGE. When EasyPermissions re-runs this annotated
     * method after a grant, it just returns true; the opening itself is done in
     * onPermissionsGranted.
     */
    @AfterPermissionGranted(CODE_PERMISSSION_CAMERA)
    private boolean checkCameraPermission() {
        String[] params = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean result = EasyPermissions.hasPermissions(getActivity(), params);
        if (!result) { // Permission not granted, request it
            EasyPermissions.requestPermissions(this, getString(R.string.permission_write_tips), CODE_PERMISSSION_CAMERA, params);
            return false;
        } else {
            return true;
        }
    }

    @AfterPermissionGranted(CODE_PERMISSSION_SELECT)
    private boolean checkSelectPermission() {
        String[] params = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean result = EasyPermissions.hasPermissions(getActivity(), params);
        if (!result) { // Permission not granted, request it
            EasyPermissions.requestPermissions(this, getString(R.string.permission_write_tips), CODE_PERMISSSION_SELECT, params);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 开启相机获取照片
     */
    private void openCameraImg() {
        // The "temp" suffix yields a name such as 16 letters followed by ".temp.jpg" in the image
        // cache directory.
        cameraImg = newFile("temp");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImg));
            startActivityForResult(intent, CODE_CAMERA);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, cameraImg.getAbsolutePath());
            Uri uri = this.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CODE_CAMERA);
        }
    }

    /**
     * 开启相册获取照片
     */
    private void openSelectImg() {
        // The gallery returns the chosen image's Uri in the result intent, and onActivityResult
        // reads it with data.getData().
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, CODE_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker does nothing here, so the fragment and its sheet stay in
        // place.
        if (resultCode == Activity.RESULT_OK) {
            if (baseBottomView != null) {
                baseBottomView.dismiss();
            }
            switch (requestCode) {
                case CODE_CAMERA:
                case CODE_SELECT:
                    Uri imgUri;
                    // For the camera, the result intent is not used; the image is read from the
                    // file chosen before launch.
                    if (requestCode == CODE_CAMERA) {
                        if (cameraImg == null) {
                            Toast.makeText(getActivity(), getString(R.string.function_not_use), Toast.LENGTH_SHORT).show();
                            close();
                            // This break leaves the switch, so no crop or copy is attempted.
                            break;
                        }
                        imgUri = Uri.fromFile(cameraImg);
                    } else {
                        imgUri = data.getData();
                    }
                    // With cropping on, the crop app's result comes back here as CODE_CROP;
                    // otherwise the image is copied in the background.
                    if (needCrop) {
                        cropImgUri(imgUri);
                    } else {
                        mGetImgAsyncTask = new GetImgAsyncTask();
                        mGetImgAsyncTask.execute(imgUri);
                    }
                    break;
                case CODE_CROP:
                    // If roundImg returns null, callbackActivity does nothing, and the fragment
                    // stays open.
                    File imgFile = roundImg(cropImg);
                    callbackActivity(imgFile);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case CODE_PERMISSSION_CAMERA:
                openCameraImg();
                break;
            case CODE_PERMISSSION_SELECT:
                openSelectImg();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the app-settings dialog; after a plain denial the sheet
        // simply stays open.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.tip)
                    .setRationale(R.string.permission_write_denied_tips)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.confirm)
                    .build()
                    .show();
        }
    }

    /**
     * 回调给Activity
     *
     * @param imgFile
     */
    private void callbackActivity(File imgFile) {
        // A null file skips both the callback and close(). When both hosts are set, the activity
        // wins.
        if (imgFile != null) {
            if (mActivity != null) {
                ((GetImgInterface) mActivity).onGetImg(imgFile);
            } else if (mFragment != null) {
                ((GetImgInterface) mFragment).onGetImg(imgFile);
            }
            // Closing happens only after the host has received the file.
            close();
        }
    }

    /**
     * 从Uri裁剪图片
     *
     * @param imgUri
     */
    private void cropImgUri(Uri imgUri) {
        // The crop output gets a plain random name with no suffix, ending in ".jpg".
        cropImg = newFile();
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(imgUri, "image/*");
        i.putExtra("crop", "true");
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        // Images whose Uri path contains an http or https URL skip the size probe, so no output
        // size is set for them.
        if (imgUri == null || !imgUri.getPath().matches(".*https?://.*")) { // 不是网络图片才会进行判断
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // With inJustDecodeBounds set, only the dimensions are read and no pixels are
                // decoded.
                opt.inJustDecodeBounds = true;
                InputStream is = getActivity().getContentResolver().openInputStream(imgUri);
                BitmapFactory.decodeStream(is, null, opt);
                is.close();
                // For example, a 1080x720 image gets a 200x200 output size, while a 150x150 image
                // gets no outputX/outputY and is cropped at its own size.
                if (opt.outWidth > 200 || opt.outHeight > 200) {
                    i.putExtra("outputX", 200); //剪切得到的图片宽度
                    i.putExtra("outputY", 200); //剪切得到的图片高度
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the size probe fails, the crop is abandoned without notice and the fragment
                // stays open.
                return;
            }
        }
        i.putExtra("scale", true);
        // With return-data false, the crop app writes to EXTRA_OUTPUT and does not return a bitmap
        // in the intent.
        i.putExtra("return-data", false);  //是否返回bitmap对象
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropImg)); //保存路径
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(i, CODE_CROP);
    }

    /**
     * 创建一个新的File
     *
     * @param suffixs
     * @return
     */
    private File newFile(String... suffixs) {
        // Each suffix is joined with a leading dot: newFile("temp") gives
        // "ABCDEFGHIJKLMNOP.temp.jpg"-style names, and newFile() gives "ABCDEFGHIJKLMNOP.jpg".
        StringBuilder sBuilder = new StringBuilder();
        for (String suffix : suffixs) {
            sBuilder.append(".").append(suffix);
        }
        return new File(FileManageUtils.getImageCacheDir(), getRandom16() + sBuilder.toString() + ".jpg");
    }

    /**
     * 关闭获取图片界面
     */
    public static void close() {
        // Callable from outside with no instance; when no host is recorded, it only dismisses the
        // sheet and clears the fields.
        if (baseBottomView != null) {
            baseBottomView.dismiss();
            baseBottomView = null;
        }
        if (mActivity != null) {
            // POP_BACK_STACK_INCLUSIVE also removes the entry named BACK_STACK_NAME itself, along
            // with anything added above it, so the picker fragment goes away.
            mActivity.getSupportFragmentManager().popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (mFragment != null) {
            // A fragment host's activity holds the picker, see show(Fragment, boolean).
            mFragment.getActivity().getSupportFragmentManager().popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        mActivity = null;
        mFragment = null;
    }

    /**
     * 获取16位随机字符串
     *
     * @return
     */
    private String getRandom16() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // 65 to 90 are the ASCII codes for 'A' to 'Z', so the name is 16 uppercase letters.
            int asc = randomRange(65, 90);
            sb.append((char) asc);
        }
        return sb.toString();
    }

    /**
     * 某个范围内的随机数
     *
     * @param sMin
     * @param sMax
     * @return
     */
    public static int randomRange(int sMin, int sMax) {
        Random random = new Random();
        // nextInt(sMax + 1 - sMin) yields 0 to sMax - sMin, so both bounds are included. For (65,
        // 90), nextInt(26) gives 0–25, which shifted becomes 65–90. If sMax < sMin, the bound is
        // not positive and nextInt throws.
        return random.nextInt(sMax + 1 - sMin) + sMin;
    }

    /**
     * 将图片绘制到透明画布上并保存为PNG
     *
     * @param imgFile
     * @return
     */
    private File roundImg(File imgFile) {
        // An undecodable or missing file (the crop app wrote nothing) gives null, so no callback is made.
        Bitmap source = BitmapFactory.decodeFile(imgFile.toString());
        if (source == null) {
            return null;
        }
        // The output canvas matches the source size and uses ARGB_8888, so it can hold alpha.
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff434343);
        // Clears the canvas to fully transparent before the gray rectangle is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRect(0, 0, w, h, paint);
        // Because the gray rectangle covers the whole canvas at full alpha, SRC_IN keeps every
        // source pixel. The saved result therefore matches the source image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // 前图层和源图层相交的地方绘制源图层
        canvas.drawBitmap(source, 0, 0, paint);
        // The PNG is written over the same file it was read from.
        return bitmap2File(out, imgFile, Bitmap.CompressFormat.PNG);
    }

    /**
     * 将bitmap保存为file
     *
     * @param bitmap
     */
    public static File bitmap2File(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // For a lossy format, quality steps down from 100 by 2 (100, 98, ... 2), stopping at
            // the first encoding that fits in 200 KB. If even quality 2 is larger, that last
            // encoding is written anyway.
            if (format != Bitmap.CompressFormat.PNG) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int maxLength = 200 * 1024; // #最大200KB
                for (int quality = 100; quality > 0; quality -= 2) {
                    // The buffer is reset on each pass, so only the final encoding's bytes are
                    // kept.
                    baos.reset();
                    bitmap.compress(format, quality, baos);
                    if (baos.size() <= maxLength) {
                        break;
                    }
                }
                fos.write(baos.toByteArray());
            } else {
                // PNG is lossless and ignores the quality value, so it is encoded once, straight
                // to the file, with no size cap.
                if (!bitmap.compress(format, 100, fos)) {
                    return null;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early null returns.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A failed write returns null above, so callers never get a partial file.
        return file;
    }

    /**
     * 用于回调获取图片的file
     */
    public interface GetImgInterface {
        /**
         * Hosts passed to show() are cast to this interface when the image is ready.
         */
        void onGetImg(File file);
    }

    /**
     * 获取图片异步任务
     */
    private class GetImgAsyncTask extends AsyncTask<Uri, Integer, File> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the copy starts, showing the fragment's progress bar.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected File doInBackground(Uri... params) {
            Uri imgUri = params[0];
            File imgFile = null;
            InputStream is = null;
            try {
                // Without mounted external storage, null is returned, and onPostExecute's callback
                // then does nothing.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return imgFile;
                }
                imgFile = newFile();
                // The cache directory is created on first use; if it can't be created, the task
                // returns null.
                if (!imgFile.getParentFile().exists()) {
                    if (!imgFile.getParentFile().mkdirs()) {
                        return null;
                    }
                }
                is = getActivity().getContentResolver().openInputStream(imgUri);
                // The whole image is read into memory in 1 KB chunks so it can be decoded twice:
                // once for its size, then for its pixels.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int len;
                byte[] buf = new byte[1024];
                while ((len = is.read(buf)) != -1) {
                    // The cancellation check runs once per chunk, so a cancelled task stops within
                    // one read.
                    if (isCancelled()) {
                        return null;
                    }
                    os.write(buf, 0, len);
                }
                byte[] data = os.toByteArray();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                int imageHeight = opt.outHeight;
                int imageWidth = opt.outWidth;
                // Example: for a 3000x4000 image, max(4000/800, 3000/800) = max(5, 3) = 5.
                // BitmapFactory rounds this down to a power of two, 4, and decodes at 750x1000.
                // Images under 800 px on both sides give 0, which is treated as 1.
                opt.inSampleSize = Math.max(imageHeight / 800, imageWidth / 800);
                opt.inJustDecodeBounds = false;
                // Undecodable data leaves the bitmap null; the exception this causes in
                // bitmap2File is caught below, and null is returned.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                // Saved as JPEG, so the 200 KB quality loop in bitmap2File applies.
                imgFile = bitmap2File(bitmap, imgFile, Bitmap.CompressFormat.JPEG);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return imgFile;
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the main thread; it hides the progress bar and passes the file, possibly
            // null, to callbackActivity.
            mProgressBar.setVisibility(View.GONE);
            callbackActivity(file);
        }

        @Override
        protected void onCancelled(File file) {
            // On cancellation only the default handling runs; the progress bar and host are left
            // as they are.
            super.onCancelled(file);
        }
    }
}
