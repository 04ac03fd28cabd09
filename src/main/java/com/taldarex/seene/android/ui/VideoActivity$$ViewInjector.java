/*
 * Binds VideoActivity's video view and skip button from its layout into the matching fields, and
 * routes skip clicks to onSkipClicked.
 */
package com.taldarex.seene.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

public class VideoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VideoActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the text names the field in that error.
    view = finder.findRequiredView(source, R.id.vv_main, "field 'vvMain'");
    target.vvMain = (VideoView) view;
    view = finder.findRequiredView(source, R.id.bt_skip, "field 'btSkip' and method 'onSkipClicked'");
    target.btSkip = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSkipClicked(p0);
        }
      });
  }

  /**
   * Clears both view fields.
   */
  public static void reset(VideoActivity target) {
    target.vvMain = null;
    target.btSkip = null;
  }
}
