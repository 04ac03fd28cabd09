/*
 * Binds the three views of the model fragment layout to the fragment's package-private fields, and
 * clears them again. findRequiredView takes a field description that ButterKnife puts in its error
 * when the view id is absent from the layout.
 */
package com.taldarex.seene.android.ui.oemodel;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.ndk.ModelView;

public class ModelViewFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ModelViewFragment target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.iv_poster, "field 'ivPoster'");
      target.ivPoster = (ImageView) view;
      
      view = finder.findRequiredView(source, R.id.oemv_scene, "field 'modelView'");
      target.modelView = (ModelView) view;
      
      view = finder.findRequiredView(source, R.id.pb_loading, "field 'pbLoading'");
      target.pbLoading = (ProgressBar) view;
      
    }

    /**
     * Nulls every bound field, so the fragment stops holding views once they are torn down.
     */
    public static void reset(ModelViewFragment target) {
      
      target.ivPoster = null;
      target.modelView = null;
      target.pbLoading = null;
      
    }
  }
