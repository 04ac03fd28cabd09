/*
 * Builds an indeterminate loading dialog that shows a message. On Lollipop and later it is a
 * spinner-style platform ProgressDialog; on earlier versions it is a MaterialDialog whose custom
 * view comes from the progress_dialog layout.
 */
package com.taldarex.seene.android.ui.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldarex.seene.android.core.R;

public class LightProgressDialog extends ProgressDialog {
    public static Dialog create(Context context, int messageId) {
        // The resource ID is resolved to text here so both overloads share one builder.
        String message = context.getResources().getString(messageId);
        return create(context, message);
    }

    @SuppressLint("InflateParams")
    public static Dialog create(Context context, CharSequence message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LightProgressDialog progressDialog = new LightProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            return progressDialog;
        } else {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
            TextView tvLoading = (TextView) dialogView.findViewById(R.id.tv_loading);
            // The layout must hold a TextView with id tv_loading to receive the message.
            tvLoading.setText(message);

            return new MaterialDialog.Builder(context)
                    .customView(dialogView, false)
                    .build();
        }
    }

    /**
     * The private constructors leave create as the only way to get an instance.
     */
    private LightProgressDialog(Context context) {
        super(context);
    }

    private LightProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
