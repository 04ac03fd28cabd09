/*
 * In-memory LRU bitmap cache whose budget, from a 0.2 fraction passed to
 * PlatformUtils.calculateMemoryCacheSize, is measured in bitmap bytes; it serves both the native
 * Cache interface through set and Picasso's cache.
 */
package com.taldarex.seene.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.taldarex.seene.ndk.Cache;

public class ImageCache extends LruCache<String, Bitmap> implements
    Cache<String, Bitmap>,
    com.squareup.picasso.Cache {

  public ImageCache(Context context) {
    this(PlatformUtils.calculateMemoryCacheSize(context, 0.2f));
  }

  public ImageCache(int maxSize) {
    super(maxSize);
  }

  @Override
  protected int sizeOf(String key, Bitmap bitmap) {
    final int size = getBitmapSize(bitmap);
    // Zero is raised to 1 so every entry counts against maxSize.
    return size == 0 ? 1 : size;
  }

  @Override
  public void set(String key, Bitmap value) {
    put(key, value);
  }

  @Override
  public final synchronized void clear() {
    evictAll();
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static int getBitmapSize(Bitmap bitmap) {
    if (PlatformUtils.hasKitKat()) {
      return bitmap.getAllocationByteCount();
    }
    if (PlatformUtils.hasHoneycombMR1()) {
      return bitmap.getByteCount();
    }
    // Before API 12, a 100x100 ARGB_8888 bitmap counts 400 row bytes times 100 rows, 40000.
    return bitmap.getRowBytes() * bitmap.getHeight();
  }

}
