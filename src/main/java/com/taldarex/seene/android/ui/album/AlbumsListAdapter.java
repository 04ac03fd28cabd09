/*
 * Binds albums to rows showing a cover image, a title and a scene count. When a poster exists, the
 * cover is loaded from a transformed poster URL through a palette-producing transformation. Once
 * it loads, ImageViewCallback darkens it with a color chosen from that palette. Albums without a
 * poster get a plain theme-color background instead.
 */
package com.taldarex.seene.android.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.PaletteTransformation;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.android.util.NumberUtils;
import com.taldarex.seene.android.util.TransformUrlBuilder;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Scene;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class AlbumsListAdapter extends SingleTypeAdapter<Album> {
    private final Context context;
    private final Picasso picasso;
    private final int fallbackFilterColor;

    public AlbumsListAdapter(Context context,
                             Picasso picasso,
                             Album[] elements) {
        super(context, R.layout.list_item_album);
        this.context = context;
        this.picasso = picasso;
        // The fallback color is resolved once here and shared by every row and callback.
        this.fallbackFilterColor = context.getResources().getColor(R.color.theme_primary);

        setItems(elements);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[] {
                R.id.iv_album_cover,
                R.id.tv_album_title,
                R.id.tv_scenes_count
        };
    }

    @Override
    protected void update(int position, final Album item) {
        Scene coverScene = item.getCoverScene();

        ImageView coverView = imageView(0);
        // Each bind first cancels the pending load and clears the drawable and background, so a
        // recycled row never shows the previous album's cover or color.
        picasso.cancelRequest(coverView);
        coverView.setImageDrawable(null);
        coverView.setBackgroundColor(Color.TRANSPARENT);
        if (coverScene != null && coverScene.getPosterUrl() != null) {
            String coverUrl = new TransformUrlBuilder(coverScene.getPosterUrl())
                    .with(context)
                    .setDim(R.dimen.album_item_cover_background)
                    .setRotation(90)
                    .build();
            // The placeholder shows the theme color while loading, and the callback receives the
            // same color as its last fallback.
            picasso.load(coverUrl)
                    .fit()
                    .centerCrop()
                    .transform(PaletteTransformation.instance())
                    .placeholder(R.color.theme_primary)
                    .into(coverView, new ImageViewCallback(coverView, fallbackFilterColor));
        } else {
            coverView.setBackgroundColor(fallbackFilterColor);
        }

        textView(1).setText(item.getTitle());

        // A null count is treated as 0. getQuantityString picks the plural form from the raw count
        // and formats the shortened number into it.
        int scenesCount = item.getScenesCount() != null ? item.getScenesCount() : 0;
        String scenesCountSummary = context.getResources().getQuantityString(
                R.plurals.scenes,
                scenesCount,
                NumberUtils.shortenNumber(scenesCount));
        textView(2).setText(scenesCountSummary);
    }

    /**
     * Holds the ImageView only weakly, so a pending load does not keep the view alive; if it has
     * been collected, success does nothing.
     */
    private static final class ImageViewCallback extends Callback.EmptyCallback {
        private final int fallbackFilterColor;
        private final WeakReference<ImageView> imageViewRef;

        private ImageViewCallback(ImageView imageView, int fallbackFilterColor) {
            this.fallbackFilterColor = fallbackFilterColor;
            this.imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        public void onSuccess() {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                // The cast expects the drawable Picasso placed to be a BitmapDrawable.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();
                Palette palette = PaletteTransformation.getPalette(bitmap);
                // Without a palette no filter is applied and the cover shows unchanged.
                if (palette != null) {
                    // The color is picked in order: dark vibrant, then dark muted, then the theme
                    // fallback. For example, a bitmap with neither swatch is darkened with the
                    // theme color at half alpha.
                    int fallbackColor = palette.getDarkMutedColor(fallbackFilterColor);
                    int filterColor = palette.getDarkVibrantColor(fallbackColor);
                    bitmapDrawable.setColorFilter(
                            UIUtils.adjustAlpha(filterColor, 0.5f),
                            PorterDuff.Mode.DARKEN);
                }
            }
        }
    }
}
