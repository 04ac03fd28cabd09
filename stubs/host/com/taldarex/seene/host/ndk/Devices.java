package com.taldarex.seene.host.ndk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.taldarex.seene.ndk.camera.CameraServices;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's devices for the 3D engine under Robolectric, used by the tests and the start: a back
 * camera whose preview frames are fed by hand, the gyroscope and rotation-vector sensors fed by
 * hand, and the SurfaceTexture a device's compositor hands a TextureView.
 */
public final class Devices {

    private static long frameCount;

    /**
     * Adds a back camera mounted at 90 degrees; the camera service finds no camera without it.
     */
    public static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Delivers one NV21 preview frame (a moving grey ramp) to the camera service's open camera.
     * Returns false when no preview runs.
     */
    public static boolean feedCameraFrame(Context context) {
        Object service = CameraServices.getInstance(context);
        Camera camera = ReflectionHelpers.getField(service, "camera");
        if (camera == null || !CameraServices.getInstance(context).isPreviewStarted()) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        long shift = frameCount++;
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = (byte) ((i % size.width + shift) & 0xff);
        }
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        ShadowCamera shadowCamera = Shadow.extract(camera);
        shadowCamera.invokePreviewCallback(frame);
        return true;
    }

    /**
     * Hands every TextureView in the tree a SurfaceTexture of its laid-out size (or the given
     * size), as the compositor does when a view is first drawn.
     */
    public static void attachSurfaces(View root, int defaultWidth, int defaultHeight) {
        if (root instanceof TextureView) {
            TextureView view = (TextureView) root;
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null && view.getSurfaceTexture() == null) {
                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                view.setSurfaceTexture(surfaceTexture);
                // Only availability is reported here: a later resize never reaches
                // onSurfaceTextureSizeChanged, as Android's TextureView would report it.
                listener.onSurfaceTextureAvailable(surfaceTexture,
                        view.getWidth() > 0 ? view.getWidth() : defaultWidth,
                        view.getHeight() > 0 ? view.getHeight() : defaultHeight);
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachSurfaces(group.getChildAt(i), defaultWidth, defaultHeight);
            }
        }
    }

    /**
     * Puts the gallery (the media store) on the device.
     */
    public static void addGallery() {
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds the gyroscope and rotation-vector sensors the rotation services listen to.
     */
    public static void addRotationSensors(Context context) {
        ShadowSensorManager sensorManager = Shadow.extract(context.getSystemService(Context.SENSOR_SERVICE));
        sensorManager.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        sensorManager.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
    }

    /**
     * Adds the accelerometer and the magnetic field sensor, which a phone has too (the Cardboard
     * viewer asks for them with the gyroscope).
     */
    public static void addMotionSensors(Context context) {
        ShadowSensorManager sensorManager = Shadow.extract(context.getSystemService(Context.SENSOR_SERVICE));
        sensorManager.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensorManager.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /**
     * Sends one sensor event of the given type (rad/s for the gyroscope, a rotation vector for the
     * other) to the registered listeners.
     */
    public static void feedSensor(Context context, int type, float... values) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        ShadowSensorManager sensorManager = Shadow.extract(manager);
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build(), sensor);
    }

    private Devices() {
    }
}
