/*
 * Binds IntroTutorialFragment's title and description TextViews from a source view and clears them
 * again on reset.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

public class IntroTutorialFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final IntroTutorialFragment target, Object source) {
    View view;
    // findRequiredView fails with the given field description if the id is missing, so the layout
    // must contain both views.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
    target.tvDescription = (TextView) view;
  }

  public static void reset(IntroTutorialFragment target) {
    target.tvTitle = null;
    target.tvDescription = null;
  }
}
