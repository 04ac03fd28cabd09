/*
 * Posts and removes one status-bar notification that follows the export of a scene as a GIF, video
 * or image. notifyProgress shows an indeterminate bar, and notifyEnd replaces it with a tappable
 * result, because both post through notify under the same tag and id. cancel clears that same
 * slot, so it removes whichever of the two is showing. The export type only chooses which string
 * resources fill the title and message, so callers must pass one of the three EXPORT_TYPE
 * constants.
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

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ExportSceneNotification {

    /**
     * Values accepted where a parameter is marked with ExportType; each switch below maps every
     * one of them to its own strings.
     */
    public static final int EXPORT_TYPE_GIF = 0;
    public static final int EXPORT_TYPE_VIDEO = 1;
    public static final int EXPORT_TYPE_IMAGE = 2;

    /**
     * With SOURCE retention the annotation is dropped from class files and only marks, in source,
     * which int parameters carry an export type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExportType {

    }

    /**
     * Key for every notification this class posts or cancels; UploadSceneNotification uses another
     * tag, so on API 5 and later an upload and an export notification can show at the same time.
     */
    private static final String NOTIFICATION_TAG = "ExportScene";

    public static void notifyProgress(Context context, @ExportType int exportType) {
        Resources res = context.getResources();

        // Stays -1 if exportType is none of the three constants, and res.getString(-1) then throws
        // Resources.NotFoundException.
        int titleResId = -1;
        switch (exportType) {
            case EXPORT_TYPE_GIF:
                titleResId = R.string.progress_scene_export_gif_title;
                break;
            case EXPORT_TYPE_VIDEO:
                titleResId = R.string.progress_scene_export_video_title;
                break;
            case EXPORT_TYPE_IMAGE:
                titleResId = R.string.progress_scene_export_image_title;
                break;
        }

        // setProgress(0, 0, true) draws an indeterminate bar because the method gets no progress
        // value, and no content intent is set, so tapping this notification opens nothing.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle(res.getString(titleResId))
                .setContentText(res.getString(R.string.progress_scene_export_message))
                .setSmallIcon(R.drawable.ic_cloud_download_white_24dp)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setProgress(0, 0, true);

        // Posting under the shared key means a later notifyEnd or cancel acts on this same
        // notification.
        notify(context, builder.build());
    }

    public static void notifyEnd(Context context, @ExportType int exportType, Bitmap bitmap,
            Intent intent) {
        // setFlags overwrites any flags the caller already put on this intent; NEW_TASK with
        // CLEAR_TASK opens the target activity in a fresh, cleared task when the notification is
        // tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Resources res = context.getResources();

        // Both stay -1 for an unknown type, which makes the getString calls in the builder throw.
        int titleResId = -1;
        int messageResId = -1;
        switch (exportType) {
            case EXPORT_TYPE_GIF:
                titleResId = R.string.success_scene_export_gif_title;
                messageResId = R.string.success_scene_export_gif_message;
                break;
            case EXPORT_TYPE_VIDEO:
                titleResId = R.string.success_scene_export_video_title;
                messageResId = R.string.success_scene_export_video_message;
                break;
            case EXPORT_TYPE_IMAGE:
                titleResId = R.string.success_scene_export_image_title;
                messageResId = R.string.success_scene_export_image_message;
                break;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means that if an equivalent PendingIntent
        // already exists, it is reused and its extras are replaced by this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Unlike the progress notification, this one dismisses itself when tapped and shows the
        // given bitmap as its large icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle(res.getString(titleResId))
                .setContentText(res.getString(messageResId))
                .setSmallIcon(R.drawable.ic_file_download_white_24dp)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLargeIcon(bitmap);

        notify(context, builder.build());
    }

    /**
     * The notify overload that takes a tag exists from API 5; on older releases only the int-id
     * overload exists, so the tag's hashCode serves as the id.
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
     * Must make the same key choice as notify, or the cancel would miss the posted notification.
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
