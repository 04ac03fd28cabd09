/*
 * Converts RGBZ images, a colour bitmap plus a depth bitmap, to OeModel values and back. Going
 * out, the preview is square-cropped and the depth bitmap is cut to 240 by 240. Both are turned
 * -90 degrees, and each depth pixel's red value becomes a 4-byte float through the shared range
 * transform. Coming back, each float is quantized to one grey ARGB pixel, and the texture and
 * depth bitmaps are turned 90 degrees to undo the outgoing rotation. An IOException while building
 * depth data gives null rather than an exception.
 */
package com.taldarex.android.oemap.gdepth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;

import com.google.android.apps.refocus.image.DepthTransform;
import com.google.android.apps.refocus.image.Depthmap;
import com.google.android.apps.refocus.image.RGBZ;
import com.google.android.apps.refocus.image.RangeInverseDepthTransform;
import com.taldarex.android.oemap.TypeAdapter;
import com.taldarex.seene.ndk.DepthMap;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.Texture;
import com.taldarex.seene.ndk.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RGBZTypeAdapter implements TypeAdapter<RGBZ> {

    /**
     * Range of 0.6 to 10 used in both directions; toDepthMap writes the same bounds as the min and
     * max depth, so the stored range matches the one used to encode.
     */
    private static final RangeInverseDepthTransform OE_TRANSFORM = new RangeInverseDepthTransform(
            0.6F,
            10.0F);

    // TODO: We need to keep depthmaps the same resolution as a camera
    // otherwise we don't know the size of the camera fx and fy
    // Need to detect to avoid creating bad data.
    @Override
    public OeModel toOeModel(RGBZ value) {
        OeModel model = null;
        // A null RGBZ, or one without a depthmap, gives a null model.
        if (value != null && value.hasDepthmap()) {
            Bitmap previewBitmap = value.getBitmap();
            Bitmap depthmapBitmap = value.getDepthmap().getBitmap();

            // With this fixed size, an ARGB_8888 depth bitmap yields 240 × 240 = 57,600 floats,
            // which is 230,400 bytes of depth data.
            Bitmap depthmapBitmapAdjusted = ThumbnailUtils.extractThumbnail(depthmapBitmap, 240,
                    240);
            depthmapBitmapAdjusted = BitmapUtils.rotate(depthmapBitmapAdjusted, -90);

            Bitmap previewBitmapAdjusted = BitmapUtils.rotate(
                    BitmapUtils.cropSquare(previewBitmap),
                    -90);

            DepthMap depthMap;
            try {
                depthMap = toDepthMap(depthmapBitmapAdjusted, OE_TRANSFORM);
            } catch (IOException e) {
                // Returns the model while it is still null, so an IOException from the byte stream
                // reaches the caller as a null result.
                return model;
            }

            Texture texture = new Texture(previewBitmapAdjusted);
            model = new OeModel(texture, depthMap);
            // The adjusted bitmaps are recycled only after the Texture and the DepthMap have been
            // built from them.
            if (previewBitmapAdjusted != null) {
                previewBitmapAdjusted.recycle();
            }
            if (depthmapBitmapAdjusted != null) {
                depthmapBitmapAdjusted.recycle();
            }
        }
        return model;
    }

    private static DepthMap toDepthMap(Bitmap bitmap, DepthTransform transform) throws IOException {
        DepthMap.Builder builder = new DepthMap.Builder();

        // Camera size and focal lengths come from the depth bitmap itself: fx equals the width, fy
        // equals the height, and both distortion terms are zero.
        builder.setCameraWidth(bitmap.getWidth());
        builder.setCameraHeight(bitmap.getHeight());
        builder.setCameraFx(bitmap.getWidth());
        builder.setCameraFy(bitmap.getHeight());
        builder.setCameraK1(0);
        builder.setCameraK2(0);

        builder.setDepthmapWidth(bitmap.getWidth());
        builder.setDepthmapHeight(bitmap.getHeight());
        builder.setMinDepth(0.6f);
        builder.setMaxDepth(10f);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        remapDepthmap(stream, bitmap, transform);
        builder.setDepthmapData(stream.toByteArray());

        return builder.build();
    }

    private static void remapDepthmap(OutputStream os, Bitmap bitmap, DepthTransform transform)
            throws IOException {
        // Only ARGB_8888 bitmaps are converted; any other config yields no depth data
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // One 4-byte buffer in DepthMap.BINARY_BYTE_ORDER is reused for every pixel. Clearing
            // it after each write resets the position so the next putFloat fits; without that, the
            // second pixel would overflow it.
            ByteBuffer bout = ByteBuffer.allocate(4).order(DepthMap.BINARY_BYTE_ORDER);
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int c = bitmap.getPixel(x, y);
                    // Only the red channel, a value from 0 to 255, is read as the quantized depth;
                    // reconstruct turns it into a float depth.
                    int R = Color.red(c);
                    float remapped = transform.reconstruct(R);
                    os.write(bout.putFloat(remapped).array());
                    ((Buffer) bout).clear();
                }
            }
        }
    }

    @Override
    public RGBZ fromOeModel(OeModel model) {
        RGBZ rgbz;

        // A null model gives null, and an IOException while rebuilding the depthmap also gives
        // null instead of being thrown.
        if (model == null) {
            rgbz = null;
        } else {
            try {
                Depthmap depthmap = fromDepthMap(model.getDepthMap(), OE_TRANSFORM);
                Texture texture = model.getTexture();
                // The texture bytes are rebuilt into a bitmap of the texture's width and height
                // and turned 90 degrees, which reverses the -90 applied in toOeModel.
                byte[] textureBytes = texture.toByteArray();
                // TODO: Support texture flipping
                Bitmap bitmap = BitmapUtils.rotate(BitmapUtils.fromByteArray(textureBytes,
                        texture.getWidth(),
                        texture.getHeight()), 90);
                // The same rotated bitmap serves as both the image and the preview.
                rgbz = new RGBZ(bitmap, OE_TRANSFORM);
                rgbz.setDepthmap(depthmap);
                rgbz.setPreview(bitmap);
            } catch (IOException e) {
                rgbz = null;
            }
        }
        return rgbz;

    }

    private static Depthmap fromDepthMap(DepthMap depthMap,
            DepthTransform transform) throws IOException {
        int width = depthMap.getDepthmapWidth();
        int height = depthMap.getDepthmapHeight();
        byte[] depths = depthMap.getDepthmapData();

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        // Reads the depth bytes four at a time as little-endian floats until the buffer is used
        // up.
        ByteBuffer buff = ByteBuffer.wrap(depths).order(ByteOrder.LITTLE_ENDIAN);
        while (buff.hasRemaining()) {
            float d = buff.getFloat();
            // Each depth becomes one opaque grey pixel: three equal quantized bytes followed by
            // 255. Width times height floats therefore give exactly the 4 bytes per pixel that an
            // ARGB_8888 bitmap of that size copies in; for 240 by 240 that is 230,400 bytes.
            int dq = transform.quantize(d);
            dos.writeByte(dq);
            dos.writeByte(dq);
            dos.writeByte(dq);
            dos.writeByte(255);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(os.toByteArray()));
        // TODO: Orientation schemes are a cancer
        // We may need throw in image scaling as well :(
        bitmap = BitmapUtils.rotate(bitmap, 90);
        // The returned depthmap keeps the transform that was used to quantize it.
        return new Depthmap(bitmap, transform);
    }
}
