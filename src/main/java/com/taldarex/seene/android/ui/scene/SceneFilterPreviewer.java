/*
 * Contract for producing a filter preview bitmap asynchronously.
 */
package com.taldarex.seene.android.ui.scene;

import com.taldarex.seene.ndk.BitmapAsyncListener;
import com.taldarex.seene.ndk.filter.FilterResource;

public interface SceneFilterPreviewer {
    void previewAsync(FilterResource filterResource, BitmapAsyncListener bitmapGeneratedListener);
}
