/*
 * Shows a modal dialog holding an animated progress view and an optional tip text. Every
 * constructor chains down to the (String, boolean) one, resolving resource ids and defaulting to
 * cancelable. The overridden show() and dismiss() start and stop the animation, so the animation
 * runs only while the dialog is visible.
 */
package com.taltetec.gov.wifiportal.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltetec.gov.wifiportal.R;

/**
 * Description: 带动画的进度Dialog
 */
public class ProgressDialog extends Dialog{
    /**
     * Started in show() and stopped in dismiss(), so it animates only while the dialog is up.
     */
    private AnimProgressView apv_progress;

    public ProgressDialog(Context context) {
        this(context, null, true);
    }
    
    public ProgressDialog(Context context, int resId) {
        this(context, context.getString(resId), true);
    }

    public ProgressDialog(Context context, String tips) {
        this(context, tips, true);
    }

    public ProgressDialog(Context context, boolean isCancel) {
        this(context, null, isCancel);
    }

    public ProgressDialog(Context context, int resId, boolean isCancel) {
        this(context, context.getString(resId), isCancel);
    }

    /**
     * isCancel controls only the back key; touches outside never close the dialog.
     */
    public ProgressDialog(Context context, String tips, boolean isCancel) {
        super(context, R.style.Theme_Dialog_Alpha);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_progress, null);
        setContentView(view);
        apv_progress = (AnimProgressView) view.findViewById(R.id.apv_progress);
        TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        // A null or empty tip keeps the layout's default text.
        if (!TextUtils.isEmpty(tips)) {
            tv_tips.setText(tips);
        }
        setCancelable(isCancel);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // The animation starts only after the dialog has been shown.
        apv_progress.startAnim();
    }

    @Override
    public void dismiss() {
        // Back-key cancellation also goes through dismiss(), so the animation is stopped on that
        // path too.
        super.dismiss();
        apv_progress.stopAnim();
    }
}
