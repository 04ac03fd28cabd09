/*
 * Contract for showing an OeModel and applying image and depth filters to it; filtered bitmaps
 * arrive through BitmapAsyncListener callbacks instead of return values.
 */
package com.taldarex.seene.ndk;

import com.taldarex.seene.ndk.filter.FilterSpec;

import java.util.List;

public interface OeModelViewer {

    boolean areFiltersActive();
    void clearDepthFilter();
    void clearFilter();
    OeModel getShown();
    void show(OeModel seene);
    void applyFilter(List<FilterSpec> filterSpecs);
    void generateFilteredPreviewBitmap(List<FilterSpec> filterSpecs, BitmapAsyncListener listener);
    void generateFilteredBitmap(BitmapAsyncListener listener);
    boolean isDepthFilterSupported();
    void setDepthFilterDepth(float x, float y);
    void setDepthFilterIntensity(float intensity);

}
