package com.taldarex.seene.android.ui.util;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.squareup.picasso.Transformation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Picasso transformation that leaves the image as it is and computes its palette while Picasso
 * works off the main thread; {@link #getPalette(Bitmap)} then reads it back for the loaded bitmap.
 */
public final class PaletteTransformation implements Transformation {

    private static final PaletteTransformation INSTANCE = new PaletteTransformation();

    /**
     * Palettes by bitmap; an entry goes when its bitmap is collected.
     */
    private static final Map<Bitmap, Palette> PALETTES = new WeakHashMap<Bitmap, Palette>();

    public static PaletteTransformation instance() {
        return INSTANCE;
    }

    /**
     * The palette computed for the bitmap, or null when it did not pass through this
     * transformation.
     */
    public static Palette getPalette(Bitmap bitmap) {
        synchronized (PALETTES) {
            return PALETTES.get(bitmap);
        }
    }

    private PaletteTransformation() {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Runs on Picasso's worker thread, so the palette is worked out off the main thread.
        Palette palette = Palette.from(source).generate();
        // The map is written from Picasso's workers and read from the main thread, and WeakHashMap
        // has no locking of its own.
        synchronized (PALETTES) {
            PALETTES.put(source, palette);
        }
        return source;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key. The bitmap comes back unchanged, so one fixed
        // key fits every image.
        return "palette";
    }
}
