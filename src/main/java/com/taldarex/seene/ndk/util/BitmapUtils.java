/*
 * Bitmap helpers for decoding resources at a reduced sample size, converting between Bitmaps and
 * flat byte arrays, rotating and cropping. decodeSampledBitmapFromResource decodes twice: once for
 * the bounds only, which calculateInSampleSize reads, and once for the pixels. fromByteArray
 * rebuilds the pixels in the same byte order toByteArray writes, so passing a bitmap's bytes with
 * its width and height gives back the same colours.
 */
package com.taldarex.seene.ndk.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmap helpers. Raw pixel arrays are ARGB_8888 pixels in memory order (R, G, B, A bytes), the
 * layout textures and filter tables are handed to the native side in.
 */
public final class BitmapUtils {

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A bitmap already within the requested size on both sides keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // For example, 4000x3000 asked for 1000x1000 gives halves of 2000x1500. A size of 1
            // passes, so it doubles to 2. At 2, 1500/2 = 750 < 1000 stops the loop, and 2 is
            // returned, giving a 2000x1500 decode.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels;
        // calculateInSampleSize reads them next.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, read row by row with a stride of the width; the output takes four
        // bytes per pixel.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            // The byte cast keeps only the low 8 bits, so shifting by 16 yields red and shifting
            // by 8 yields green. Alpha uses an unsigned shift by 24.
            bytes[i * 4] = (byte) (pixels[i] >> 16);
            bytes[i * 4 + 1] = (byte) (pixels[i] >> 8);
            bytes[i * 4 + 2] = (byte) pixels[i];
            bytes[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        return bytes;
    }

    public static Bitmap fromByteArray(byte[] bytes, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Masking each byte with 0xff undoes Java's sign extension; without it, a byte such as
            // 0xFF would set all the upper bits of the int.
            pixels[i] = (bytes[i * 4 + 3] & 0xff) << 24 | (bytes[i * 4] & 0xff) << 16
                    | (bytes[i * 4 + 1] & 0xff) << 8 | (bytes[i * 4 + 2] & 0xff);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the resampling. A 90 or 270 degree turn gives a result with width and
        // height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The centred square whose side is the shorter side.
     */
    public static Bitmap cropSquare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For example, 400x300 gives a side of 300 and offsets of (50, 0).
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
    }

    private BitmapUtils() {
    }
}
