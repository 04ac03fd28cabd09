/*
 * Turns Android typed-array resources into filter presets, then into per-filter specs with decoded
 * bitmaps. A preset array holds a name at index 0, a code at index 1 and references to filter
 * styles after that; createFilterResources walks an array of such presets. generateFilterSpecs
 * reads each filter style into a FilterSpec. When the style names a drawable with a size, the
 * drawable is decoded through the shared image cache, so addImageCache must be called first. The
 * async variant runs the same work on the AsyncTask thread pool and reports its result on the main
 * thread.
 */
package com.taldarex.seene.ndk.filter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.taldarex.seene.ndk.Cache;
import com.taldarex.seene.ndk.R;
import com.taldarex.seene.ndk.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FilterResourceLoader {
    /**
     * Positions here must match the FilterSeene styleable indices used in getFilterSpec, because
     * obtainStyledAttributes returns the values in this array's order.
     */
    private static final int[] FILTER_ATTRIBUTES = new int[]{
            R.attr.sndk_filter_type,
            R.attr.sndk_filter_color,
            R.attr.sndk_filter_start,
            R.attr.sndk_filter_end,
            R.attr.sndk_filter_drawable,
            R.attr.sndk_filter_drawable_width,
            R.attr.sndk_filter_drawable_height,
            R.attr.sndk_filter_drawable_preview_width,
            R.attr.sndk_filter_drawable_preview_height,
            R.attr.sndk_filter_intensity,
            R.attr.sndk_filter_depth
    };

    private final Context context;
    private final Resources resources;

    /**
     * Must be set through addImageCache before any spec with a sized drawable is generated,
     * because getFilterBitmap uses it without a null check.
     */
    private Cache<String, Bitmap> imageCache;

    public FilterResourceLoader(Context context) {
        // Keeping the application context avoids holding on to an Activity. Resources come from
        // the context that was passed in.
        this.context = context.getApplicationContext();
        this.resources = context.getResources();
    }

    public void addImageCache(Cache<String, Bitmap> cache) {
        this.imageCache = cache;
    }

    public Cache<String, Bitmap> getImageCache() {
        return imageCache;
    }

    /**
     * Parses one preset array: index 0 is the name, index 1 the code, and the resource id of each
     * later entry becomes a filter id. Returns null when the name is missing, so
     * createFilterResources skips that preset.
     */
    public FilterResource createFilterResource(Object id, int resId) {
        TypedArray typedArray = resources.obtainTypedArray(resId);

        final int size = typedArray.length();

        String name = typedArray.getString(0);
        String code = typedArray.getString(1);

        // Stays null for arrays of two or fewer entries. For example, a five-entry array yields
        // three filter ids, taken from indices 2 to 4.
        int[] filterIds = null;
        if (size > 2) {
            filterIds = new int[size - 2];
            for (int i = 2; i < size; i++) {
                filterIds[i - 2] = typedArray.peekValue(i).resourceId;
            }
        }

        typedArray.recycle();

        return name != null ? new FilterResource(id, name, code, filterIds) : null;
    }

    /**
     * resType names an array of references to preset arrays. Each preset is parsed with the same
     * id, and null results are dropped, so the list can be shorter than the array.
     */
    public List<FilterResource> createFilterResources(Object id, int resType) {
        TypedArray typedArray = resources.obtainTypedArray(resType);

        final int size = typedArray.length();

        List<FilterResource> filterResources = new ArrayList<FilterResource>();
        for (int i = 0; i < size; i++) {
            int resId = typedArray.peekValue(i).resourceId;
            FilterResource filterResource = createFilterResource(id, resId);

            if (filterResource != null) {
                filterResources.add(filterResource);
            }
        }
        typedArray.recycle();

        return filterResources;
    }

    /**
     * Decodes resources on the calling thread. A missing or empty filter list gives an immutable
     * empty list.
     */
    public List<FilterSpec> generateFilterSpecs(FilterResource filterResource) {
        int[] filterResIds = filterResource.getFilterResIds();

        if (filterResIds == null || filterResIds.length <= 0) {
            return Collections.emptyList();
        }

        List<FilterSpec> filterSpecs = new ArrayList<FilterSpec>();
        for (int resId : filterResIds) {
            FilterSpec filterSpec = getFilterSpec(resId);

            // A drawable id of -1 means the style set no drawable, and a size of -1 means that
            // dimension is unset. Either case leaves the spec without a bitmap.
            if (filterSpec.getDrawableId() != -1) {
                // The preview flag picks the preview width and height pair instead of the full
                // pair. For example, preview true with preview sizes 64 and 48 decodes the
                // drawable at 64 by 48.
                int width = filterResource.isPreview()
                        ? filterSpec.getDrawablePreviewWidth() : filterSpec.getDrawableWidth();
                int height = filterResource.isPreview()
                        ? filterSpec.getDrawablePreviewHeight() : filterSpec.getDrawableHeight();

                if (width != -1 && height != -1) {
                    // The bitmap may be null if decoding returned null; it is set on the spec
                    // anyway.
                    Bitmap bitmap = getFilterBitmap(filterSpec.getDrawableId(), width, height);
                    filterSpec.setBitmap(bitmap);
                }
            }

            filterSpecs.add(filterSpec);
        }

        return filterSpecs;
    }

    /**
     * Starts the work immediately on the shared thread pool and returns the running task. The
     * listener is called on the main thread.
     */
    public AsyncTask<FilterResource, Void, List<FilterSpec>>
    generateFilterSpecsAsync(final FilterResource filterResource,
                             final FilterSpecsAsyncListener listener) {
        AsyncTask<FilterResource, Void, List<FilterSpec>> task
                = new AsyncTask<FilterResource, Void, List<FilterSpec>>() {
            @Override
            protected List<FilterSpec> doInBackground(FilterResource... filterResources) {
                // Uses the captured filterResource instead of the varargs parameter. Both are the
                // same object, because that object is what executeOnExecutor receives.
                return generateFilterSpecs(filterResource);
            }

            @Override
            protected void onPostExecute(List<FilterSpec> filterSpec) {
                listener.onGenerated(filterSpec);
            }
        };

        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filterResource);
    }

    /**
     * Reads one filter style, using a default for each absent attribute: 0 for type, start, end,
     * intensity and depth, black for color, and -1 for the drawable and all four sizes.
     */
    private FilterSpec getFilterSpec(int id) {
        TypedArray typedArray
                = context.obtainStyledAttributes(id, FILTER_ATTRIBUTES);

        int type = typedArray.getInt(R.styleable.FilterSeene_sndk_filter_type, 0);
        float start = typedArray.getFloat(R.styleable.FilterSeene_sndk_filter_start, 0f);
        float end = typedArray.getFloat(R.styleable.FilterSeene_sndk_filter_end, 0f);
        int color = typedArray.getColor(R.styleable.FilterSeene_sndk_filter_color, Color.BLACK);
        int drawableId = typedArray.getResourceId(R.styleable.FilterSeene_sndk_filter_drawable, -1);
        int drawableWidth
                = typedArray.getDimensionPixelSize(R.styleable.FilterSeene_sndk_filter_drawable_width, -1);
        int drawableHeight
                = typedArray.getDimensionPixelSize(R.styleable.FilterSeene_sndk_filter_drawable_height, -1);
        int drawablePreviewWidth
                = typedArray.getDimensionPixelSize(R.styleable.FilterSeene_sndk_filter_drawable_preview_width, -1);
        int drawablePreviewHeight
                = typedArray.getDimensionPixelSize(R.styleable.FilterSeene_sndk_filter_drawable_preview_height, -1);
        float intensity = typedArray.getFloat(R.styleable.FilterSeene_sndk_filter_intensity, 0f);
        float depth = typedArray.getFloat(R.styleable.FilterSeene_sndk_filter_depth, 0f);

        FilterSpec filterSpec = new FilterSpec();
        filterSpec.setType(type);
        filterSpec.setStart(start);
        filterSpec.setEnd(end);
        filterSpec.setColor(color);
        filterSpec.setDrawableId(drawableId);
        filterSpec.setDrawableWidth(drawableWidth);
        filterSpec.setDrawableHeight(drawableHeight);
        filterSpec.setDrawablePreviewWidth(drawablePreviewWidth);
        filterSpec.setDrawablePreviewHeight(drawablePreviewHeight);
        filterSpec.setIntensity(intensity);
        filterSpec.setDepth(depth);

        typedArray.recycle();

        return filterSpec;
    }

    /**
     * The cache key combines drawable id and target size, so one drawable at preview and full size
     * is stored twice. For example, drawable 7 at 64 by 48 uses the key 7_64_48. Failed decodes
     * are not cached, so they are tried again on every call.
     */
    private Bitmap getFilterBitmap(int drawableId, int width, int height) {
        String key = drawableId + "_" + width + "_" + height;
        Bitmap bitmap = imageCache.get(key);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeSampledBitmapFromResource(resources, drawableId, width, height);
            if (bitmap != null) {
                imageCache.put(key, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Called from onPostExecute, on the main thread, with the generated specs.
     */
    public interface FilterSpecsAsyncListener {
        void onGenerated(List<FilterSpec> filterSpecs);

    }

}
