/*
 * Base for intro tutorial pages: it inflates the shared intro layout, binds the title and
 * description views and fills them with string resources that each subclass chooses.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.BaseFragment;

abstract class IntroTutorialFragment extends BaseFragment {
    @InjectView(R.id.tv_title) TextView tvTitle;
    @InjectView(R.id.tv_description) TextView tvDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                              Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_intro, container, false);
        // Must come before the setText calls, because both TextViews stay null until injection.
        ButterKnife.inject(this, rootView);

        tvTitle.setText(getTitle());
        tvDescription.setText(getDescription());

        return rootView;
    }

    /**
     * Both return string resource ids, passed to TextView.setText(int).
     */
    protected abstract int getTitle();
    protected abstract int getDescription();

}
