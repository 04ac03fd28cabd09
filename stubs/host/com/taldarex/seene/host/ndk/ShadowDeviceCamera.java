package com.taldarex.seene.host.ndk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for a phone's back camera: Robolectric's camera whose parameters also report the
 * lens's view angles, and that takes a picture: a JPEG of the picture size, as a device's camera
 * driver does, its callbacks on the main looper (the camera is opened on a thread without one).
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("horizontal-view-angle") == null) {
            parameters.set("horizontal-view-angle", "62.0");
            parameters.set("vertical-view-angle", "48.0");
        }
        return parameters;
    }

    /**
     * The raw and postview callbacks are never called, and preview keeps running; Android's camera
     * stops preview once the picture is taken.
     */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                takePictureNow(shutter, jpeg);
            }
        });
    }

    private void takePictureNow(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(70, 130, 180));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
