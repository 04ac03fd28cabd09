/*
 * Shows the progress and then the result of uploading a scene as one status-bar notification.
 * notifyProgress posts an indeterminate bar, and notifyEnd overwrites it with a tappable success
 * message, because notify always posts under the same tag and id. cancel removes whichever of the
 * two is showing. The scheme matches ExportSceneNotification, but the tag is its own and the
 * strings are fixed.
 */
package com.taldarex.seene.android.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taldarex.seene.android.core.R;

public final class UploadSceneNotification {

    /**
     * Key for posting and cancelling; it differs from the export tag, so both notifications can be
     * shown at once.
     */
    private static final String NOTIFICATION_TAG = "UploadScene";

    public static void notifyProgress(Context context) {
        Resources res = context.getResources();

        String title = res.getString(R.string.progress_scene_uploading_title);
        String message = res.getString(R.string.progress_scene_uploading_message);

        // No content intent is set, so tapping the in-progress notification opens nothing; the bar
        // is indeterminate because no progress value is passed in.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_cloud_upload_white_24dp)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setProgress(0, 0, true);

        notify(context, builder.build());
    }

    public static void notifyEnd(Context context, Bitmap bitmap, Intent intent) {
        // Replaces whatever flags the caller set on the intent, so tapping opens the activity in a
        // new, cleared task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Resources res = context.getResources();

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
        // exists is kept and its extras are replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String title = res.getString(R.string.success_scene_upload_title);
        String message = res.getString(R.string.success_scene_upload_message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_cloud_done_white_24dp)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // A null bitmap is accepted: the notification is then posted without a large icon.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        notify(context, builder.build());
    }

    /**
     * The tagged notify overload arrived in API 5; before it, the tag's hashCode is used as the
     * numeric id.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * Uses the same key choice as notify so that it clears the notification that was posted.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }

}
