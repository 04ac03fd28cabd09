/*
 * Binds the tutorial fragment's optional views by id and wires the next and replay buttons to its
 * click handlers. A view missing from the layout leaves its field null and gets no listener, and
 * reset clears the fields again.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

public class CaptureTutorialFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CaptureTutorialFragment target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.va_steps);
    target.vaSteps = (ViewFlipper) view;
    view = finder.findOptionalView(source, R.id.va_title);
    target.vaTitle = (TextSwitcher) view;
    view = finder.findOptionalView(source, R.id.va_description);
    target.vaDescription = (TextSwitcher) view;
    view = finder.findOptionalView(source, R.id.bt_next);
    target.btNext = (Button) view;
    // The listener is attached only when the layout has a next button, so the handler never
    // receives a click from a button that isn't there.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(
            View p0) {
            target.onNextClicked(p0);
          }
      });
    }
    // The replay button is not stored in a field; only its click is wired, so reset has nothing to
    // clear for it.
    view = finder.findOptionalView(source, R.id.bt_replay);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(
            View p0) {
            target.onReplayClicked(p0);
          }
      });
    }
  }

  /**
   * After this the fragment's null checks treat every bound view as absent.
   */
  public static void reset(CaptureTutorialFragment target) {
    target.vaSteps = null;
    target.vaTitle = null;
    target.vaDescription = null;
    target.btNext = null;
  }
}
