/*
 * Turns a list of Version objects into the rows of one list: each version gets a header row, then
 * one row per feature, then one row per improvement. The adapter relies on hooks from
 * MultiTypeAdapter. getChildLayoutId picks a layout for each row type. getChildViewIds lists the
 * view ids whose array positions are the indices passed to setText, textView, imageView and view.
 * initialize fills text that is the same for every row of a type, and update binds one item's
 * data. Picasso loads the optional feature images.
 */
package com.taldarex.seene.android.ui.changelog;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.MultiTypeAdapter;
import com.taldarex.seene.android.util.UIUtils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.List;

public class ChangelogListAdapter extends MultiTypeAdapter {

    /**
     * Row type codes passed to addItem and switched on in every hook; there are three of them,
     * which matches the 3 returned by getViewTypeCount.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FEATURE = 1;
    private static final int TYPE_IMPROVEMENT = 2;

    private final Resources resources;
    private final Picasso picasso;
    /**
     * Date format built from the context's locale and user date settings, used only for the header
     * date.
     */
    private final DateFormat dateFormat;

    public ChangelogListAdapter(Context context, Picasso picasso) {
        super(context);
        this.resources = context.getResources();
        this.picasso = picasso;
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    /**
     * Rebuilds the whole row list from scratch. For example, a version with two features and no
     * improvements adds three rows: the header, then feature, feature. The feature and improvement
     * lists must be non-null, because isEmpty is called on them.
     */
    public void setItems(List<Version> items) {
        clear();
        for (Version version : items) {
            addItem(TYPE_HEADER, version);

            List<Feature> features = version.getFeatures();
            if (!features.isEmpty()) {
                addItems(TYPE_FEATURE, features);
            }

            List<Improvement> improvements = version.getImprovements();
            if (!improvements.isEmpty()) {
                addItems(TYPE_IMPROVEMENT, improvements);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct row type codes used in setItems.
        return 3;
    }

    @Override
    protected int getChildLayoutId(int type) {
        // A type with no case leaves -1 as the layout id.
        int layoutId = -1;
        switch (type) {
            case TYPE_HEADER:
                layoutId = R.layout.list_item_app_version_header;
                break;
            case TYPE_FEATURE:
                layoutId = R.layout.list_item_app_version_feature;
                break;
            case TYPE_IMPROVEMENT:
                layoutId = R.layout.list_item_app_version_improvement;
                break;
        }
        return layoutId;
    }

    @Override
    protected int[] getChildViewIds(int type) {
        // The order of ids in each array fixes the index used for that view later. For feature
        // rows, index 1 is tv_description, 3 is tv_tag and 4 is container_feature_image.
        int[] viewIds = null;
        switch (type) {
            case TYPE_HEADER:
                viewIds = new int[]{ R.id.tv_title, R.id.tv_date };
                break;
            case TYPE_FEATURE:
                viewIds = new int[]{
                        R.id.iv_feature,
                        R.id.tv_description,
                        R.id.container_feature_details,
                        R.id.tv_tag,
                        R.id.container_feature_image };
                break;
            case TYPE_IMPROVEMENT:
                viewIds = new int[]{
                        R.id.tv_description,
                        R.id.container_improvement_details,
                        R.id.tv_tag };
                break;
        }
        return viewIds;
    }

    @Override
    protected View initialize(int type, View convertView) {
        // The super call prepares the row view first, so the indexed setText and textView calls
        // below act on this row's views.
        View view = super.initialize(type, convertView);
        switch (type) {
            case TYPE_FEATURE:
                // The tag text is the same for every feature row, so it is set here instead of in
                // update.
                setText(3, resources.getString(R.string.tag_new));
                // Makes links inside the HTML description clickable.
                textView(1).setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case TYPE_IMPROVEMENT:
                setText(2, resources.getString(R.string.tag_fix));
                break;
        }
        return view;
    }

    @Override
    protected void update(int position, Object item, int type) {
        switch (type) {
            case TYPE_HEADER:
                Version version = (Version) item;
                setText(0, version.getName());
                setText(1, dateFormat.format(version.getDate()));
                break;
            case TYPE_FEATURE:
                Feature feature = (Feature) item;
                ImageView featureImage = imageView(0);
                View featureImageContainer = view(4);
                // Row views can be reused, so the else branch has to clear any image left from an
                // earlier feature and hide its container.
                if (feature.getImageUri() != null) {
                    picasso.load(feature.getImageUri())
                            .fit()
                            .centerCrop()
                            .into(featureImage);
                    UIUtils.setGone(featureImageContainer, false);
                } else {
                    // Remove image and hide image container
                    featureImage.setImageBitmap(null);
                    UIUtils.setGone(featureImageContainer, true);
                }
                // Html.fromHtml turns the description's markup into styled text, which can include
                // the links enabled in initialize.
                setText(1, Html.fromHtml(feature.getDescription()));
                break;
            case TYPE_IMPROVEMENT:
                Improvement improvement = (Improvement) item;
                setText(0, Html.fromHtml(improvement.getDescription()));
                break;
        }
    }

}
