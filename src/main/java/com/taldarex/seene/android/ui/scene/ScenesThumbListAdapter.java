/*
 * Binds each scene to a thumbnail cell. It shows a likes label when there are likes, loads a
 * poster image through Picasso, and hides the transfer progress bar. When highlighting is on, the
 * cell at the selected position gets a foreground drawable and all other cells get none. Changing
 * the selection only redraws the list while highlighting is on.
 */
package com.taldarex.seene.android.ui.scene;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.android.util.TransformUrlBuilder;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Scene;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ScenesThumbListAdapter extends SingleTypeAdapter<Scene> {

    private final Context context;
    private final Picasso picasso;
    private final AssetStore assetStore;

    private final Drawable selectedForeground;
    /**
     * Starts at the first cell and is compared with each bound position in update.
     */
    private int selectedPosition = 0;
    private boolean highlightSelectedPosition;

    public ScenesThumbListAdapter(Context context, Picasso picasso,
            AssetStore assetStore, Scene[] elements, int layoutResId) {
        super(LayoutInflater.from(context), layoutResId);
        this.context = context;
        this.picasso = picasso;
        this.assetStore = assetStore;
        // Loaded once per adapter and shared by whichever cell is currently selected.
        this.selectedForeground = context.getResources().getDrawable(R.drawable.scene_thumb_selected);
        setItems(elements);
    }

    public ScenesThumbListAdapter(Context context, Picasso picasso,
            AssetStore assetStore, Scene[] elements) {
        this(context, picasso, assetStore, elements, R.layout.scene_grid_thumb);
    }

    public void setHighlightSelectedPosition(boolean highlight) {
        this.highlightSelectedPosition = highlight;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws only when a highlight is visible. Otherwise the new position is just stored and
        // used on the next bind.
        if (highlightSelectedPosition) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected int[] getChildViewIds() {
        // The array order defines the child indices: 0 is the likes text, 1 is the thumbnail and 2
        // is the progress bar, as used by textView(0), imageView(1) and view(2).
        return new int[]{
                R.id.tv_likes,
                R.id.iv_thumb,
                R.id.pb_transfer
        };
    }

    @Override
    protected void update(int position, View view, Scene scene) {
        super.update(position, view, scene);
        if (highlightSelectedPosition) {
            // The cast requires the layout's root to be a FrameLayout, since the foreground is set
            // on it.
            FrameLayout layout = (FrameLayout) view;
            if (position == selectedPosition) {
                layout.setForeground(selectedForeground);
            } else {
                layout.setForeground(null);
            }
        }
    }

    @Override
    protected void update(int position, Scene scene) {
        // A null or zero count hides the label. A count of 3, for example, selects the plural form
        // for 3 and formats the number 3 into it.
        if (scene.getLikesCount() != null && scene.getLikesCount() > 0) {
            CharSequence likesCount = context.getResources()
                    .getQuantityString(R.plurals.likes, scene.getLikesCount(),
                            scene.getLikesCount());
            setVisibleText(0, likesCount);
        } else {
            UIUtils.setGone(textView(0), true);
        }

        ImageView ivThumb = imageView(1);
        RequestCreator requestCreator;
        if (scene.getPosterUrl() != null) {
            // When a remote poster URL exists, the rotation and size are requested through the
            // transformed URL. The local fallback below is rotated by Picasso instead.
            String posterUrl = new TransformUrlBuilder(scene.getPosterUrl())
                    .with(context)
                    .setDim(R.dimen.thumb_xxlarge)
                    .setRotation(90)
                    .build();
            requestCreator = picasso.load(posterUrl)
                    .fit()
                    .centerCrop();
        } else {
            // Without a poster URL, the scene's texture file from the asset store is loaded
            // through a file: URI built from its absolute path.
            String posterUrl = String.format("file:%s", assetStore
                    .sceneTextureFile(scene)
                    .getAbsolutePath());
            requestCreator = picasso.load(posterUrl)
                    .fit()
                    .centerCrop()
                    .rotate(90);
        }
        // The divider color fills the thumbnail until the image has loaded.
        requestCreator.placeholder(R.color.divider)
                .into(ivThumb);

        ProgressBar progress = (ProgressBar) view(2);
        // Every bind hides the progress bar. A transfer event has to show it again after the cell
        // is bound.
        UIUtils.setGone(progress, true);
    }
}
