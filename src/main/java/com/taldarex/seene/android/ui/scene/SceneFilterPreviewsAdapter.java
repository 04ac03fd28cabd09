/*
 * Binds a grid of filter thumbnails, each showing a preview image and the filter's name. Previews
 * come from the context when it implements SceneFilterPreviewer; otherwise only the names are
 * shown. When a preview arrives, a dark swatch is taken from its palette and used, slightly
 * translucent, as the name's background colour, cached by position for later binds. The selected
 * position is drawn with a foreground overlay, and changing it redraws every row.
 */
package com.taldarex.seene.android.ui.scene;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.ndk.BitmapAsyncListener;
import com.taldarex.seene.ndk.filter.FilterResource;

public class SceneFilterPreviewsAdapter extends
        SingleTypeAdapter<FilterResource> {

    /**
     * The name background is 90% opaque.
     */
    private static final float NAME_BACKGROUND_ALPHA = 0.9f;
    private static final long NAME_BACKGROUND_ANIM_DURATION = 250L;
    private final Resources resources;
    private final Drawable selectedForeground;
    /**
     * Swatch per adapter position, filled as palettes finish, so a rebound view can be coloured
     * before its new palette is ready.
     */
    private final SparseArray<Palette.Swatch> paletteItems = new SparseArray<>();
    /**
     * Position drawn with the selected overlay; it is moved only through setSelectedPosition.
     */
    private int selectedPosition = 0;

    private SceneFilterPreviewer sceneFilterPreviewer;

    public SceneFilterPreviewsAdapter(Context context, FilterResource[] items, int selectedPosition) {
        super(context, R.layout.filter_thumb);

        resources = context.getResources();
        selectedForeground = resources.getDrawable(R.drawable.filter_preview_thumb_selected);

        this.selectedPosition = selectedPosition;

        setItems(items);

        // Without this cast there is no previewer, and update binds only the name.
        if (context instanceof SceneFilterPreviewer) {
            sceneFilterPreviewer = (SceneFilterPreviewer) context;
        }
    }

    /**
     * Updates the field and redraws every row, because the old and new selected rows both need
     * their foreground changed.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected int[] getChildViewIds() {
        // The order matters: imageView(0) and textView(1) in update refer to these ids by index.
        return new int[] {
                R.id.iv_thumb,
                R.id.tv_filtername
        };
    }

    @Override
    protected void update(int position, View view, FilterResource item) {
        super.update(position, view, item);

        FrameLayout layout = (FrameLayout) view;
        if (position == selectedPosition) {
            layout.setForeground(selectedForeground);
        } else {
            layout.setForeground(null);
        }
    }

    @Override
    protected void update(final int position, final FilterResource item) {
        final ImageView filterPreview = imageView(0);
        final TextView filterName = textView(1);

        filterName.setText(item.getName());

        if (sceneFilterPreviewer != null) {
            // The callback captures the views and position of this bind; the item tagged on the
            // preview view tells whether the view was rebound before it fires.
            filterPreview.setTag(R.id.iv_thumb, item);
            sceneFilterPreviewer.previewAsync(item, new BitmapAsyncListener() {
                @Override
                public void onGenerated(Bitmap bitmap) {
                    // A null bitmap, or a view that now shows another item, ignores the result.
                    if (bitmap != null && filterPreview.getTag(R.id.iv_thumb) == item) {
                        filterPreview.setImageBitmap(bitmap);

                        // Applies the cached colour at once; a fresh palette may replace it below.
                        if (paletteItems.get(position) != null) {
                            updateBackgroundColor(filterName, paletteItems.get(position).getRgb());
                        }

                        // Up to 8 colours are computed from the preview bitmap.
                        Palette.generateAsync(bitmap, 8, new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch swatch = null;
                                // Prefers the dark vibrant swatch and falls back to dark muted; if
                                // both are missing nothing is cached and the colour is left as is.
                                if (palette.getDarkVibrantSwatch() != null) {
                                    swatch = palette.getDarkVibrantSwatch();
                                } else {
                                    swatch = palette.getDarkMutedSwatch();
                                }

                                if (swatch != null) {
                                    paletteItems.put(position, swatch);
                                    // The swatch is cached even if the view was rebound, but only
                                    // applied when the view still shows this item.
                                    if (filterPreview.getTag(R.id.iv_thumb) == item) {
                                        updateBackgroundColor(filterName, swatch.getRgb());
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void updateBackgroundColor(TextView textView, int color) {
        if (textView != null) {
            UIUtils.animateBackgroundColor(textView, UIUtils.adjustAlpha(color, NAME_BACKGROUND_ALPHA), NAME_BACKGROUND_ANIM_DURATION);
        }
    }
}
