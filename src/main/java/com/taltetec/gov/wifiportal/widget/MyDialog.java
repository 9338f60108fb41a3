/*
 * Shows a modal message dialog with a title, content text and cancel and confirm buttons, built
 * from a fixed layout. Each constructor resolves its resource ids and chains down to the
 * four-string one, and a null or empty text keeps the layout's own text. Cancel always dismisses
 * before calling its listener, while confirm dismisses only when setConfirmClose has not turned
 * that off. Touches outside the dialog do not close it.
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
 * Description: 通用Dialog，点击空白不能取消
 */
public class MyDialog extends Dialog {
    /**
     * Listeners are read when a click happens, so they can be set after construction; while null,
     * a click only dismisses the dialog.
     */
    private View.OnClickListener mConfirmListener, mCancelListener;
    private TextView cancelTv;
    private View divideV;
    /**
     * Defaults to true, so confirm closes the dialog unless setConfirmClose(false) is called.
     */
    private boolean isConfirmClose = true;

    public MyDialog(Context context, int contentId) {
        this(context, context.getString(contentId));
    }

    public MyDialog(Context context, String content) {
        this(context, null, content);
    }

    public MyDialog(Context context, int titleId, int contentId) {
        this(context, context.getString(titleId), context.getString(contentId));
    }

    /**
     * A null confirm text keeps the layout's default label on the confirm button.
     */
    public MyDialog(Context context, String title, String content) {
        this(context, title, content, null);
    }

    public MyDialog(Context context, int titleId, int contentId, int confirmId) {
        this(context, context.getString(titleId), context.getString(contentId), context.getString(confirmId));
    }

    public MyDialog(Context context, String title, String content, String confirm) {
        super(context, R.style.Theme_Dialog_Alpha);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_my, null);
        setContentView(view);
        TextView titelTv = (TextView) view.findViewById(R.id.tv_name);
        TextView contentTv = (TextView) view.findViewById(R.id.tv_content);
        cancelTv = (TextView) view.findViewById(R.id.tv_cancel);
        divideV = view.findViewById(R.id.v_divide);
        TextView confirmTv = (TextView) view.findViewById(R.id.tv_confirm);

        if (!TextUtils.isEmpty(title))
            titelTv.setText(title);
        if (!TextUtils.isEmpty(content))
            contentTv.setText(content);
        if (!TextUtils.isEmpty(confirm))
            confirmTv.setText(confirm);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener may show
                // another dialog.
                dismiss();
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isConfirmClose is false, the dialog stays open and the listener decides
                // when to dismiss it.
                if (isConfirmClose)
                    dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(v);
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /***
     * 隐藏取消按钮
     */
    public void dismissCancelBtn() {
        if (cancelTv != null) {
            // The divider is hidden along with the button, which leaves a single confirm button.
            cancelTv.setVisibility(View.GONE);
        }
        if (divideV != null) {
            divideV.setVisibility(View.GONE);
        }
    }

    /***
     * 点击确定后是否关闭Dialog
     *
     * @param confirmClose
     */
    public void setConfirmClose(boolean confirmClose) {
        this.isConfirmClose = confirmClose;
    }

    /**
     * 设置取消点击监听
     *
     * @param cancelListener
     */
    public void setOnCancelListener(View.OnClickListener cancelListener) {
        // This overloads, not overrides, Dialog.setOnCancelListener: the parameter type differs,
        // and it covers only the cancel button, not back-key cancellation.
        this.mCancelListener = cancelListener;
    }

    /**
     * 设置确定点击监听
     *
     * @param confirmListener
     */
    public void setOnConfirmListener(View.OnClickListener confirmListener) {
        this.mConfirmListener = confirmListener;
    }

    /**
     * 设置按钮点击监听
     *
     * @param cancelListener
     * @param confirmListener
     */
    public void setOnBtnListener(View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        // Either listener may be null; that button then only dismisses, or for confirm with
        // isConfirmClose false, does nothing.
        this.mCancelListener = cancelListener;
        this.mConfirmListener = confirmListener;
    }

}
