package com.taldarex.seene.ndk.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Display and camera geometry helpers.
 */
public final class UIUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The display's rotation from its natural orientation, in degrees.
     */
    public static int getOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The clockwise rotation to apply to a camera's image, mounted at sensorOrientation, so it
     * shows upright on the display; a front camera's image is mirrored as well.
     */
    public static int getDisplayOrientation(Context context, int sensorOrientation, boolean facingBack) {
        int degrees = getOrientation(context);
        if (facingBack) {
            // Adding 360 keeps the result non-negative, as Java's % keeps the dividend's sign. For
            // example, sensor 90 and display 270 give (90 - 270 + 360) % 360 = 180.
            return (sensorOrientation - degrees + 360) % 360;
        }
        int result = (sensorOrientation + degrees) % 360;
        // The mirrored image turns the other way. For example, sensor 270 and display 0 give 270,
        // then (360 - 270) % 360 = 90.
        return (360 - result) % 360;
    }

    /**
     * Maps the camera driver's area coordinates (-1000..1000 on both axes) to view coordinates;
     * its inverse maps view touches into camera areas.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        // The order matters: mirror, then rotate, then scale 2000 units to the view size, then
        // move the origin from the centre to the top left. For example, (1000, 1000) with no
        // mirror or rotation in an 800x600 view lands at (800, 600).
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    private UIUtils() {
    }
}
