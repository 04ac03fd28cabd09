/*
 * Strips query and fragment from a URI string, keeping scheme, authority and path.
 */
package com.taldarex.seene.android.util;

import java.net.URI;

public class URIUtils {

  private URIUtils() {
    throw new AssertionError();
  }

  public static String lessQuery(String uri) {
    URI javaUri = URI.create(uri);
    return javaUri.getScheme() + "://" + javaUri.getAuthority() + javaUri.getPath();
  }
}
