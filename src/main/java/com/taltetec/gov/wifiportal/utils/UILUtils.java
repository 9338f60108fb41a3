/*
 * Loads an image into an ImageView through Glide, either from a URL string or from an int resource
 * id. The public overloads take a Context, a support Fragment or a FragmentActivity as the owner,
 * and fill in R.mipmap.ic_default as the error image when none is given. They pass through private
 * helpers that reuse the error image as the placeholder. The last two helpers pick a Glide request
 * manager by the owner's runtime type and then start the load into the view.
 */
package com.taltetec.gov.wifiportal.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taltetec.gov.wifiportal.R;

public class UILUtils {
    public static void displayIco(Context context, String url, ImageView iv) {
        displayIco(context, url, iv, R.mipmap.ic_default);
    }

    public static void displayIco(Fragment frag, String url, ImageView iv) {
        displayIco(frag, url, iv, R.mipmap.ic_default);
    }

    public static void displayIco(FragmentActivity activity, String url, ImageView iv) {
        displayIco(activity, url, iv, R.mipmap.ic_default);
    }

    public static void displayIco(Context context, String url, ImageView iv, int errImage) {
        displayIco(context, url, errImage, iv);
    }

    public static void displayIco(Fragment frag, String url, ImageView iv, int errImage) {
        displayIco(frag, url, errImage, iv);
    }

    public static void displayIco(FragmentActivity activity, String url, ImageView iv, int errImage) {
        displayIco(activity, url, errImage, iv);
    }

    public static void displayIco(Context context, int res, ImageView iv) {
        displayIco(context, res, R.mipmap.ic_default, iv);
    }

    public static void displayIco(Fragment frag, int res, ImageView iv) {
        displayIco(frag, res, R.mipmap.ic_default, iv);
    }

    public static void displayIco(FragmentActivity activity, int res, ImageView iv) {
        displayIco(activity, res, R.mipmap.ic_default, iv);
    }

    /**
     * The int-before-ImageView order is what separates this signature from the public
     * four-argument ones. With the same order, the public Context overload would resolve to itself
     * and recurse.
     */
    private static void displayIco(Object obj, String url, int errImage, ImageView iv) {
        displayIco(obj, url, iv, errImage, errImage);
    }

    private static void displayIco(Object obj, int res, int errImage, ImageView iv) {
        displayIco(obj, res, iv, errImage, errImage);
    }

    private static void displayIco(Object obj, String url, ImageView iv, int placeholder, int errImage) {
        // A null owner only prints a marker line and returns. The view is left untouched, so not
        // even the placeholder is shown.
        if (obj == null) {
            System.out.println("*******************");
            return;
        }
        RequestManager requestManager;
        // FragmentActivity is tested before Activity because every FragmentActivity is also an
        // Activity, and the more specific Glide.with overload must be chosen. Any other owner is
        // cast to Context, so an object that is none of these throws ClassCastException.
        if (obj instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) obj);
        } else if (obj instanceof Fragment) {
            requestManager = Glide.with((Fragment) obj);
        } else if (obj instanceof Activity) {
            requestManager = Glide.with((Activity) obj);
        } else {
            requestManager = Glide.with((Context) obj);
        }
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk. The
        // placeholder shows while loading and errImage shows if the load fails; fitCenter scales
        // the image to fit inside the view.
        requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(errImage)
                .fitCenter()
                .into(iv);
    }

    /**
     * Same owner dispatch as the URL helper, but the load takes a drawable resource id instead of
     * a URL.
     */
    private static void displayIco(Object obj, int res, ImageView iv, int placeholder, int errImage) {
        if (obj == null) {
            System.out.println("*******************");
            return;
        }
        RequestManager requestManager;
        if (obj instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) obj);
        } else if (obj instanceof Fragment) {
            requestManager = Glide.with((Fragment) obj);
        } else if (obj instanceof Activity) {
            requestManager = Glide.with((Activity) obj);
        } else {
            requestManager = Glide.with((Context) obj);
        }
        requestManager.load(res)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(errImage)
                .fitCenter()
                .into(iv);
    }
}
