package com.taldarex.seene.ndk;

import android.graphics.Bitmap;

/**
 * Listener for when a bitmap preview has finished generating.
 */
public interface BitmapAsyncListener {

    /**
     * Triggered when the preview bitmap has been generated.
     * 
     * @param previewBitmap The generated bitmap.
     */
    void onGenerated(Bitmap previewBitmap);
}
