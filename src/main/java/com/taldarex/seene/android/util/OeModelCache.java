/*
 * LRU cache of OeModel objects keyed by string, budgeted with a 0.4 fraction from
 * calculateMemoryCacheSize and sized by serialized model data.
 */
package com.taldarex.seene.android.util;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.taldarex.seene.ndk.DepthMap;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.Texture;

public class OeModelCache extends LruCache<String, OeModel> {

  public OeModelCache(Context context) {
    this(PlatformUtils.calculateMemoryCacheSize(context, 0.4f));
  }

  public OeModelCache(int maxSize) {
    super(maxSize);
  }

  @Override
  protected int sizeOf(String key, OeModel value) {
    Texture texture = value.getTexture();
    DepthMap depthMap = value.getDepthMap();
    // Size is the texture plus depth map byte arrays, serialized on every size call; a model
    // missing either counts as 1.
    return texture != null && depthMap != null ? texture.toByteArray().length
        + depthMap.toByteArray().length : 1;
  }

  public final synchronized void clear() {
    evictAll();
  }

}
