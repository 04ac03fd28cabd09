/*
 * Builds an image URL by inserting a path segment of transform codes, joined by "-", between the
 * host and the path of the given URL. Setters append codes in call order and skip out-of-range
 * values; build assembles the result.
 */
package com.taldarex.seene.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** Supports creating a transform url for an original photo. */
public class TransformUrlBuilder {
  private static final String PARAM_SEPARATOR = "-";
  private static final String PARAM_SQUARE = "s";
  private static final String PARAM_WIDTH = "w";
  private static final String PARAM_BLUR = "b";
  private static final String PARAM_MULTI = "x";
  private static final String PARAM_ROTATION = "r";

  /**
   * The order of calls is the order the codes appear in the URL; repeated calls add repeated
   * codes.
   */
  private final List<String> transforms = new ArrayList<>();

  private final String url;
  private Resources resources;

  public TransformUrlBuilder(String url) {
    this.url = url;
  }

  public TransformUrlBuilder with(Context ctx) {
    this.resources = ctx.getResources();
    return this;
  }

  public TransformUrlBuilder setWidth(int width) {
    if (width > 0) {
      transforms.add(PARAM_WIDTH + width);
    }
    return this;
  }

  public TransformUrlBuilder setSquare(int squarePx) {
    if (squarePx > 0) {
      transforms.add(PARAM_SQUARE + squarePx);
    }
    return this;
  }

  /**
   * with() must run first; -1, or a resource that resolves to zero pixels, adds nothing.
   */
  public TransformUrlBuilder setDim(int dimRes) {
    if (resources == null) {
      throw new IllegalStateException("Context not supplied, call with() first");
    }
    int dimension = -1;
    if (dimRes != -1) {
      dimension = resources.getDimensionPixelSize(dimRes);
    }
    return setSquare(dimension);
  }

  public TransformUrlBuilder setBlur(int radius, int sigma) {
    if (radius > 0 && sigma > 0) {
      transforms.add(PARAM_BLUR + radius + PARAM_MULTI + sigma);
    }
    return this;
  }

  public TransformUrlBuilder setRotation(int angle) {
    // Only angles 1 through 358 are added; 0 and negatives add nothing.
    if (angle > 0 && angle < 359) {
      transforms.add(PARAM_ROTATION + angle);
    }
    return this;
  }

  public TransformUrlBuilder addTransform(String transform) {
    if (transform != null && !transform.isEmpty()) {
      transforms.add(transform);
    }
    return this;
  }

  public String build() {
    // A null or empty URL yields null.
    if (url == null || url.equalsIgnoreCase("")) {
      return null;
    }

    String transform = "";
    if (!transforms.isEmpty()) {
      transform = "/" + StringUtils.join(transforms, PARAM_SEPARATOR);
    }

    Uri uri = Uri.parse(url);
    return uri.getScheme() + "://" + uri.getHost() + transform + uri.getPath();
  }
}
