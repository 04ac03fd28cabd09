/*
 * Builds Android intents for sharing a scene. shareAsync renders a preview image in a background
 * task, then wraps the file's content URI in an ACTION_SEND intent carrying a text message. That
 * intent goes inside a chooser that also offers the scene's export intents. The chooser is started
 * only when some activity can handle it; otherwise a toast is shown. createUrlIntent separately
 * opens the scene's short URL.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.CreateScenePreviewImageTask;
import com.taldarex.seene.android.core.scene.SceneUtils;
import com.taldarex.seene.android.util.ToastUtils;
import com.taldarex.seene.api.Scene;

import java.io.File;

public class SceneSharer {
    public static void shareAsync(final Activity activity, final Scene scene) {
        CreateScenePreviewImageTask task = new CreateScenePreviewImageTask(activity, scene) {
            @Override
            protected void onSuccess(File file) throws Exception {
                Intent chooser = SceneSharer.createChooser(getContext(), scene,
                        SceneSharer.createIntent(getContext(), scene, file));
                // resolveActivity returns null when no installed app handles the chooser, which is
                // reported with a toast instead of starting it.
                if (chooser.resolveActivity(activity.getPackageManager()) != null) {
                    getContext().startActivity(chooser);
                } else {
                    ToastUtils.show((Activity) getContext(), R.string.error_scene_share_intent);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtils.show((Activity) getContext(), e, R.string.error_scene_share);
            }
        };
        task.execute();
    }

    public static Intent createChooser(Context context, Scene scene, Intent intent) {
        Intent share = new Intent(Intent.ACTION_CHOOSER);
        share.putExtra(Intent.EXTRA_INTENT, intent);
        share.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.chooser_share_scene_title));
        // These export intents are listed in the chooser in addition to the apps that accept the
        // send intent.
        share.putExtra(Intent.EXTRA_INITIAL_INTENTS, SceneExportActivity.createIntents(context, scene));
        return share;
    }

    public static Intent createIntent(Context context, Scene scene, File imageFile) {
        // The authority must match a FileProvider declared by the app. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        Uri contentUri = FileProvider.getUriForFile(context, "com.taldarex.seene.android.files", imageFile);
        return createIntent(context, scene, contentUri);
    }

    public static Intent createIntent(Context context, Scene scene, Uri contentUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        // The read grant lets the receiving app open the content URI without holding storage
        // permission.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is taken from the content resolver rather than fixed, so it follows the
        // file the URI points to.
        String mimeType = context.getContentResolver().getType(contentUri);
        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_TEXT, createMessage(context, scene));
        return share;
    }

    /**
     * Returns null when the short URL is null or empty, so callers must check before starting the
     * intent.
     */
    public static Intent createUrlIntent(Scene scene) {
        Intent intent = null;
        if (!TextUtils.isEmpty(scene.getShortUrl())) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(scene.getShortUrl()));
        }
        return intent;
    }

    /**
     * Example: caption "Beach" on a sharable scene with a short URL gives "Beach ", then the
     * hashtag string, then a space and the URL. A null caption starts the message at the hashtag,
     * but an empty caption still leaves a leading space.
     */
    public static String createMessage(Context context, Scene scene) {
        StringBuilder messageBuilder = new StringBuilder();
        String caption = scene.getCaption();
        if (caption != null) {
            messageBuilder.append(caption).append(" ");
        }
        messageBuilder.append(context.getString(R.string.hashtag_scene));
        String shortUrl = scene.getShortUrl();
        if (shortUrl != null && SceneUtils.isSharable(scene)) {
            messageBuilder.append(" ").append(shortUrl);
        }
        return messageBuilder.toString();
    }

    /**
     * The private constructor prevents instantiation of this helper class.
     */
    private SceneSharer() {
    }
}
