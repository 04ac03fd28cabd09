/*
 * Imports an image that carries a depth map as a new scene, then opens that scene in the editor.
 * An ACTION_SEND intent with an image type, or an OK picker result, supplies the image URI. Any
 * other launch opens a picker: the document picker on KitKat and newer, the media-store pick
 * action before that. ImportTask reads the image as RGBZ, converts it to an OeModel through the
 * shared OEMAP, and creates and stores the scene while a non-cancelable progress dialog is shown.
 * The anonymous subclass in runImportTask publishes tracking events around the import. Each
 * failure path ends in an error dialog, and closing that dialog finishes the activity.
 */
package com.taldarex.seene.android.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.camera.exif.ExifInterface;
import com.android.camera.exif.ExifTag;
import com.google.android.apps.refocus.image.RGBZ;
import com.google.inject.Inject;
import com.taldarex.android.oemap.OeMap;
import com.taldarex.android.oemap.gdepth.RGBZTypeAdapter;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.SceneImportSource;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.PhotoImportEvent;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.ui.scene.SceneEditActivity;
import com.taldarex.seene.android.ui.util.BaseActivity;
import com.taldarex.seene.android.ui.util.ProgressDialogTask;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.OeModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class PhotoImportActivity extends BaseActivity {

    /**
     * onActivityResult matches this code; any other code, or a result that is not OK, finishes the
     * activity without showing anything.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * EXIF date-time layout, so a value such as "2015:03:14 09:26:53" parses to that local date
     * and time.
     */
    private static final String DATE_PATTERN_EXIF_TAG = "yyyy:MM:dd HH:mm:ss";

    /**
     * Shared by all imports; the registered adapter is what lets toOeModel accept an RGBZ image.
     */
    private static final OeMap OEMAP = new OeMap.Builder()
            .registerTypeAdapter(RGBZ.class, new RGBZTypeAdapter())
            .create();

    /**
     * Holds the start event until a stop event is published, then is cleared so a second stop is
     * never sent for one start.
     */
    private PhotoImportEvent startEvent;

    public static Intent createIntent() {
        return new Intents.Builder("photo.IMPORT") //
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            handleImageIntent(intent);
        } else {
            finish();
        }
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // single image sharing
            if ("image/*".equals(type) || "image/jpeg".equals(type)) {
                handleImageIntent(intent);
            } else {
                showUnsupportedImageErrorDialog();
            }
        } else {
            tryStartImagePickActivity();
        }
    }

    /**
     * Picker results carry the URI as intent data, and shares carry it in EXTRA_STREAM, so data is
     * checked first. A null intent or a missing URI shows the unsupported dialog.
     */
    private void handleImageIntent(Intent intent) {
        Uri uri = null;
        if (intent != null) {
            if (intent.getData() != null) {
                uri = intent.getData();
            } else {
                uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
        }
        if (uri != null) {
            runImportTask(uri);
        } else {
            showUnsupportedImageErrorDialog();
        }
    }

    private void tryStartImagePickActivity() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        // Without this check, startActivityForResult would throw ActivityNotFoundException on a
        // device with no matching picker.
        ComponentName resolve = intent.resolveActivity(getPackageManager());
        if (resolve != null) {
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } else {
            showNoImagePickerErrorDialog();
        }
    }

    private void runImportTask(Uri uri) {
        // The start event is published after super.execute has begun the task. On success the
        // scene editor opens and this activity finishes. On failure a failed stop event is
        // published and the unsupported dialog is shown.
        ImportTask importTask = new ImportTask(this, uri) {
            @Override
            public void execute() {
                super.execute();
                onImportStart();
            }

            @Override
            protected void onSuccess(Scene scene) throws Exception {
                super.onSuccess(scene);
                onImportSuccess();
                PhotoImportActivity.this.startActivity(SceneEditActivity.createIntent(scene));
                PhotoImportActivity.this.finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                onImportException(e);
                showUnsupportedImageErrorDialog();
            }
        };
        importTask.execute();
    }

    private void showUnsupportedImageErrorDialog() {
        showErrorDialog( //
                R.string.dialog_image_no_depth_title, //
                R.string.dialog_image_no_depth_message);
    }

    private void showNoImagePickerErrorDialog() {
        showErrorDialog( //
                R.string.dialog_image_no_picker_title, //
                R.string.dialog_image_no_picker_message);
    }

    /**
     * Both OK and cancel finish the activity, so any error ends the import flow rather than
     * leaving an empty screen.
     */
    private void showErrorDialog(int titleResId, int contentResId) {
        MaterialDialog dialog = new MaterialDialog.Builder(this) //
                .title(titleResId) //
                .positiveText(android.R.string.ok) //
                .content(contentResId) //
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        finish();
                    }
                }) //
                .build();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    private void onImportStart() {
        // Tracking is skipped when no event bus is set. The import itself still runs.
        if (eventBus != null) {
            startEvent = PhotoImportEvent.forStart();
            eventBus.publish(EventQueue.TRACKING, startEvent);
        }
    }

    private void onImportSuccess() {
        if (eventBus != null && startEvent != null) {
            // A stop value of 1 marks success, and onImportException sends 0 for failure. Both
            // need a recorded start event.
            PhotoImportEvent event = PhotoImportEvent.forStop(startEvent, 1);
            eventBus.publish(EventQueue.TRACKING, event);
            startEvent = null;
        }
    }

    private void onImportException(Exception e) {
        if (eventBus != null && startEvent != null) {
            PhotoImportEvent event = PhotoImportEvent.forStop(startEvent, 0);
            eventBus.publish(EventQueue.TRACKING, event);
            startEvent = null;
        }
    }

    /**
     * Returns null when the EXIF data, the original date-time tag or a parsable value is missing.
     * A parse failure is only logged, so the scene is still saved without a capture date.
     */
    private static Date extractDate(ExifInterface exif) {
        Date date = null;
        if (exif != null) {
            ExifTag tag = exif.getTag(ExifInterface.TAG_DATE_TIME_ORIGINAL);
            if (tag != null) {
                try {
                    // A new formatter is made on each call because SimpleDateFormat is not
                    // thread-safe and must not be shared.
                    DateFormat parser = new SimpleDateFormat(DATE_PATTERN_EXIF_TAG,
                            Locale.getDefault());
                    date = parser.parse(tag.getValueAsString());
                } catch (ParseException e) {
                    Timber.w(e, "Exception parsing exif date tag");
                }
            }
        }
        return date;
    }

    /**
     * assetStore and sceneStore are field-injected and must be set before run is called.
     */
    private static class ImportTask extends ProgressDialogTask<Scene> {

        @Inject
        AssetStore assetStore;

        @Inject
        SceneStore sceneStore;

        private final Uri uri;

        private ImportTask(Context context, Uri uri) {
            super(context);
            this.uri = uri;
        }

        @Override
        public void execute() {
            // The progress dialog is made non-cancelable before the task starts, so the user
            // cannot back out while the scene is half saved.
            showIndeterminate(R.string.progress_photo_import);
            setCancelable(false);
            super.execute();
        }

        /**
         * Each failed check throws and goes to onException. The scene is created only after the
         * depth map is found and converted, so a rejected image leaves no empty scene behind.
         */
        @Override
        protected Scene run(Account account) throws Exception {
            RGBZ rgbz = new RGBZ(uri, getContext().getContentResolver());
            if (!rgbz.hasDepthmap()) {
                throw new Exception("Provided image does not contain a suitable depthmap");
            }

            OeModel oeModel = OEMAP.toOeModel(rgbz);
            if (oeModel == null) {
                throw new Exception("Failed to convert RGBZ to OeModel");
            }

            Scene scene = sceneStore.create();
            scene.setImportSource(SceneImportSource.GDEPTH.toString());

            // The capture date is optional; without it the scene keeps its default captured-at
            // value.
            Date capturedAt = extractDate(rgbz.getExif());
            if (capturedAt != null) {
                scene.setCapturedAt(capturedAt);
            }

            // The model's files are written for the scene that has just been created and tagged.
            assetStore.saveSceneFiles(oeModel, scene);

            return scene;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            Timber.w(e, "Exception importing depthmap from image uri: %s", uri);
        }
    }
}
