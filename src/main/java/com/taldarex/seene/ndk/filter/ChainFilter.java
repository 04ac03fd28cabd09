/*
 * Native filter that groups other filters, which are added and cleared through native calls.
 */
package com.taldarex.seene.ndk.filter;

public class ChainFilter extends Filter {

  private ChainFilter() {
  }

  public static native ChainFilter create();

  public native void clearFilters();

  public native void addFilter(Filter filter);

}
