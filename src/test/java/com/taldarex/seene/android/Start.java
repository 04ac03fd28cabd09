package com.taldarex.seene.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldarex.seene.host.ndk.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's start on this machine (README, "Start"): its runner runs the web API stand-in on
 * 127.0.0.1, fills it and points the app at it; Robolectric boots {@link SeeneApp} with its whole
 * injector (the manifest's application) and opens the MAIN/LAUNCHER activity the way a launcher does, or the
 * activity that resolves a given intent the way {@code am start} does. It prints the screen's
 * visible texts and writes a PNG screenshot.
 * <p>
 * Run: {@code mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false} with optional
 * {@code -Dstart.action=...}, {@code -Dstart.category=...}, {@code -Dstart.data=<uri>} (an NFC
 * tag's URI with {@code android.nfc.action.NDEF_DISCOVERED}), {@code -Dstart.extras=key=value;key=value}
 * (a value of digits is put as an int, true/false as a boolean), {@code -Dstart.type=<MIME type>},
 * {@code -Dstart.stream=<file>} (put into the gallery stand-in, its content uri given as
 * {@code EXTRA_STREAM}, as a gallery shares a picture), {@code -Dstart.seconds=<wait>}
 * and {@code -Dstart.png=<file>} (default {@code target/start.png}).
 */
@RunWith(StandInTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

    @Test
    public void start() throws Exception {
        StandInTestRunner.fill();
        // Boolean.getBoolean is true only when the property is "true", ignoring case.
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        }
        // The device: a back camera, rotation and motion sensors (as a phone for Cardboard) and a
        // gallery (the capture screen's).
        Devices.addBackCamera();
        Devices.addRotationSensors(RuntimeEnvironment.getApplication());
        Devices.addMotionSensors(RuntimeEnvironment.getApplication());
        Devices.addGallery();
        Intent intent = intentFromProperties();
        int seconds = Integer.getInteger("start.seconds", 5);
        Activity activity = open(intent, seconds);
        // A screen that hands over to another and finishes (a link router, a launcher entry) is
        // followed, as the device would show the next one.
        for (int hop = 0; hop < 3 && activity.isFinishing()
                && shadowOf(activity).peekNextStartedActivity() != null; hop++) {
            System.out.println("Screen: " + activity.getClass().getName() + " (finished)");
            // getNextStartedActivity takes the intent off the queue, unlike
            // peekNextStartedActivity.
            activity = open(shadowOf(activity).getNextStartedActivity(), seconds);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("Started next: " + next);
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    static Intent intentFromProperties() {
        String action = System.getProperty("start.action");
        String data = System.getProperty("start.data");
        String category = System.getProperty("start.category");
        // With no action, data or category this is the launcher's intent for this package.
        // Otherwise the action defaults to ACTION_VIEW.
        if (action == null && data == null && category == null) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        Intent intent = new Intent(action != null ? action : Intent.ACTION_VIEW);
        String type = System.getProperty("start.type");
        // Data and type are set together, since setData alone clears the type and setType alone
        // clears the data.
        intent.setDataAndType(data != null ? Uri.parse(data) : null, type);
        String stream = System.getProperty("start.stream");
        if (stream != null) {
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DATA, new File(stream).getAbsolutePath());
            picture.put(MediaStore.Images.Media.MIME_TYPE, type);
            // The file's path is stored as DATA; insert returns the new row's content uri.
            intent.putExtra(Intent.EXTRA_STREAM, RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture));
        }
        if (category != null) {
            intent.addCategory(category);
        }
        // A tag read by the device's NFC service comes with its NDEF message.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && data != null) {
            // The NDEF message carries the same URI as the intent's data.
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                    new NdefMessage[] {new NdefMessage(NdefRecord.createUri(data))});
        }
        String extras = System.getProperty("start.extras");
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(";")) {
                // Each pair must contain '='. The value is everything after the first '=', so it
                // may itself contain '='.
                int eq = pair.indexOf('=');
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                // For example, "n=3" gives int 3, "on=true" a boolean and "name=x" a string.
                // Digits beyond int range make parseInt throw.
                if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        return intent;
    }

    /**
     * Resolves the intent against the manifest, creates, starts and resumes that activity, and
     * lets the main looper and the app's background work run for the given seconds.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent, int seconds) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalArgumentException("No activity of the manifest takes " + intent);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // setup runs create, start, postCreate, resume and visible, in that order.
        controller.setup();
        settle(seconds);
        return controller.get();
    }

    /**
     * Runs the main looper while background threads work, for the given seconds; the looper's
     * clock moves on with real time, so delayed messages and animations run too.
     */
    public static void settle(int seconds) throws InterruptedException {
        // 20 steps of 50 ms per second, so 5 seconds is 100 steps. The sleep lets background
        // threads work, and idleFor moves the looper clock by the same amount.
        for (int step = 0; step < seconds * 20; step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A last idle runs whatever is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settles (as {@link #settle}) until the condition holds, for at most the given seconds, so that
     * a slow machine only takes longer; tells whether it holds (a condition that throws before the
     * time is up is taken as not holding yet).
     */
    public static boolean until(Callable<Boolean> condition, int seconds) throws Exception {
        // The condition is checked before each step, so one that already holds returns at once.
        for (int step = 0; step < seconds * 20 && !holds(condition); step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // This last call is not guarded, so an exception here reaches the caller.
        return condition.call();
    }

    /** Whether the condition holds yet; one that fails (a view not there yet) does not. */
    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception | AssertionError e) {
            return false;
        }
    }

    /**
     * The texts of the shown text views of the activity's window, in layout order.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if the view or any ancestor is hidden, so the whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and the rest are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size. 480x800 keeps createBitmap from
        // getting a zero side.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a relative name such as target/start.png a parent directory to
        // create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        try {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
