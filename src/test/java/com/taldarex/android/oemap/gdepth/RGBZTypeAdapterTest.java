/*
 * Round-trips a synthetic model through a GDepth JPEG. It builds a red/blue texture and a
 * left-to-right depth ramp, converts the model to RGBZ with OeMap's registered adapter, writes the
 * JPEG to a file, reads it back through RGBZ and converts it back to a model. The checks allow for
 * lossy encoding: depths within 5% at three columns, and colours by thresholds.
 */
package com.taldarex.android.oemap.gdepth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.android.apps.refocus.image.RGBZ;
import com.taldarex.android.oemap.OeMap;
import com.taldarex.seene.ndk.DepthMap;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.Texture;
import com.taldarex.seene.ndk.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RGBZTypeAdapterTest {

    /**
     * Side length of the texture, the camera frame and the depth map alike.
     */
    private static final int SIZE = 240;

    @Test
    public void modelGoesToAGDepthJpegAndBack() throws Exception {
        // Registering the adapter is what lets fromOeModel and toOeModel convert to and from RGBZ.
        OeMap oeMap = new OeMap.Builder().registerTypeAdapter(RGBZ.class, new RGBZTypeAdapter()).create();

        // Left half red, right half blue; depth rising from 1 to 5 left to right.
        Bitmap texture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // Four bytes per float, one per pixel; the data is read back below in the same
        // little-endian order.
        ByteBuffer depths = ByteBuffer.allocate(SIZE * SIZE * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                texture.setPixel(x, y, x < SIZE / 2 ? Color.RED : Color.BLUE);
                // Floats are put in row-major order, matching the y-then-x loop, so a float's
                // index is y * SIZE + x.
                depths.putFloat(depthAt(x));
            }
        }
        DepthMap depthMap = new DepthMap.Builder().setCameraWidth(SIZE).setCameraHeight(SIZE)
                .setDepthmapWidth(SIZE).setDepthmapHeight(SIZE).setMinDepth(DepthMap.DEPTH_MIN_DEFAULT)
                .setMaxDepth(DepthMap.DEPTH_MAX_DEFAULT)
                .setDepthmapData(depths.array()).build();
        OeModel model = new OeModel(new Texture(texture), depthMap);

        byte[] jpeg = oeMap.fromOeModel(model, RGBZ.class).createRgbzFile(80).fileData;
        // ISO-8859-1 maps each byte to exactly one char, so the namespace string can be searched
        // for in the raw JPEG bytes.
        assertTrue(new String(jpeg, StandardCharsets.ISO_8859_1).contains(RGBZ.GDEPTH_NAMESPACE));
        File file = File.createTempFile("gdepth", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }

        // RGBZ reads from a Uri through a content resolver, which is why the bytes are first
        // written to a temporary file.
        RGBZ read = new RGBZ(Uri.fromFile(file), RuntimeEnvironment.getApplication().getContentResolver());
        assertTrue(read.hasDepthmap());
        OeModel back = oeMap.toOeModel(read);

        DepthMap backDepth = back.getDepthMap();
        assertEquals(SIZE, backDepth.getDepthmapWidth());
        ByteBuffer backDepths = ByteBuffer.wrap(backDepth.getDepthmapData()).order(ByteOrder.LITTLE_ENDIAN);
        for (int x : new int[]{5, SIZE / 2, SIZE - 5}) {
            float expected = depthAt(x);
            // The byte offset (100 * SIZE + x) * 4 addresses row 100, column x. For x = 120, the
            // expected depth is 1 + 480/239 ≈ 3.008, and the tolerance is about 0.15.
            assertEquals(expected, backDepths.getFloat((100 * SIZE + x) * 4), expected * 0.05f);
        }
        Bitmap backTexture = BitmapUtils.fromByteArray(back.getTexture().toByteArray(),
                back.getTexture().getWidth(), back.getTexture().getHeight());
        // Row 120, at columns 10 and 230, lies well away from the red/blue edge at column 120,
        // where compression blurs colours.
        int left = backTexture.getPixel(10, SIZE / 2);
        int right = backTexture.getPixel(SIZE - 10, SIZE / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }

    /**
     * A linear ramp: depthAt(0) = 1 and depthAt(239) = 5.
     */
    private static float depthAt(int x) {
        return 1f + 4f * x / (SIZE - 1);
    }
}
