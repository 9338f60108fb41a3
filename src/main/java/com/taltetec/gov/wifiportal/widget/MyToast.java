/*
 * Builds a toast from a custom layout showing a text and an icon, centered on screen. makeText
 * only constructs it; show() displays it.
 */
package com.taltetec.gov.wifiportal.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetec.gov.wifiportal.R;

public class MyToast {

    private Toast mToast;

    /**
     * The layout is inflated with no parent, and the view is then set on a plain Toast, so the
     * standard toast look is replaced entirely.
     */
    private MyToast(Context context, CharSequence text, int imageId, int duration) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_toast_report_success, null);
        TextView tvDes = (TextView) v.findViewById(R.id.tv_des);
        tvDes.setText(text);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(imageId);
        mToast = new Toast(context);
        // duration is passed straight to Toast, which expects Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        mToast.setDuration(duration);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setView(v);
    }

    public static MyToast makeText(Context context, CharSequence text, int imageId, int duration) {
        return new MyToast(context, text, imageId, duration);
    }

    public void show() {
        if (mToast != null)
            mToast.show();
    }
}
