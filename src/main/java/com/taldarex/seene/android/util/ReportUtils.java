/*
 * Builds the two feedback intents: an email carrying device details in its body, and a browser
 * view of a feedback form URL with the device details placed in it.
 */
package com.taldarex.seene.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taldarex.seene.android.core.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import timber.log.Timber;

/**
 * Utilities for building bug reporting intents.
 */
public class ReportUtils {

  private ReportUtils() {
  }

  public static Intent createEmailIntent(Context context) {
    // ACTION_SENDTO with a mailto Uri lets only email apps handle it, addressed to the configured
    // feedback address.
    Intent intent = new Intent(Intent.ACTION_SENDTO,
        Uri.fromParts("mailto", context.getString(R.string.config_feedback_email_address), null));
    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.title_feedback_email_subject));
    intent.putExtra(Intent.EXTRA_TEXT, PlatformUtils.getDeviceDebugHtml(context));

    Intent chooserIntent = Intent.createChooser(intent,
        context.getString(R.string.chooser_send_feedback));
    // Explicitly set FLAG_ACTIVITY_NEW_TASK on the chooser.
    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    return chooserIntent;
  }

  public static Intent createWebFormIntent(Context context) {
    String deviceInfo = PlatformUtils.getDeviceDebugString(context);

    try {
      // If encoding fails, the raw, unencoded device string still goes into the URL.
      deviceInfo = URLEncoder.encode(deviceInfo, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Timber.e(e, "Exception encoding feedback form uri param");
    }

    String feedbackUrl = context.getString(R.string.config_feedback_form_uri_template, deviceInfo);
    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    intent.setData(Uri.parse(feedbackUrl));

    return intent;
  }

}
