/*
 * Offers three choices around the given url: close the dialog, open the app-details settings page
 * of the system downloads provider package, or hand the url to whichever app handles ACTION_VIEW.
 * Each button dismisses the dialog before it launches anything.
 */
package com.taltetec.gov.wifiportal.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltetec.gov.wifiportal.R;

public class DownLoadDialog extends Dialog {
    public DownLoadDialog(final Context context, final String url) {
        super(context, R.style.Theme_Dialog_Alpha);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_download, null);
        setContentView(v);
        TextView cancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView setting = (TextView) v.findViewById(R.id.tv_setting);
        TextView browser = (TextView) v.findViewById(R.id.tv_browser);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                try {
                    final String downloadPkgName = "com.android.providers.downloads";
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Opens the details page of that specific package.
                    intent.setData(Uri.parse("package:" + downloadPkgName));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Used if no activity handles the details page: the general
                    // manage-applications list.
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    context.startActivity(intent);
                }
            }
        });

        browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Any failure, such as having no app for the url or a null url making Uri.parse
                // throw, is only printed as a stack trace.
                try {
                    Uri uri = Uri.parse(url); //指定网址
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only touches outside the dialog are blocked; the back key still cancels it by default.
        setCanceledOnTouchOutside(false);
    }
}
