/*
 * Finds the comment input views of a PagedCommentsListFragment in a source view, stores them in
 * the fragment's fields and wires their events to the fragment's handlers. inject looks up each
 * required view through the finder, casts it and attaches any listener. reset nulls the same three
 * fields, so the fragment holds no views afterwards.
 */
package com.taldarex.seene.android.ui.comment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;

public class PagedCommentsListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.taldarex.seene.android.ui.comment.PagedCommentsListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_comment, "field 'etComment' and method 'onCommentTextChanged'");
    target.etComment = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged forwards anything, passing the current text to the fragment; the other
      // two callbacks are empty.
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onCommentTextChanged( p0);
      }
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        
      }
      @Override
      public void afterTextChanged(Editable p0) {
        
      }
    });
    view = finder.findRequiredView(source, R.id.ibt_submit_comment, "field 'btSubmitComment' and method 'onCommentSubmitButtonClick'");
    target.btSubmitComment = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onCommentSubmitButtonClick(
            p0
          );
        }
      }
    );
    view = finder.findRequiredView(source, R.id.container_comment_input, "field 'commentInputContainer'");
    // The input container gets no listener; it is stored only so the fragment can show or hide it.
    target.commentInputContainer = view;
  }

  public static void reset(com.taldarex.seene.android.ui.comment.PagedCommentsListFragment target) {
    target.etComment = null;
    target.btSubmitComment = null;
    target.commentInputContainer = null;
  }
}
