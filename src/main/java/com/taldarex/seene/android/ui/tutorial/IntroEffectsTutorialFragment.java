/*
 * Interactive depth-of-field intro page. On creation it places a model viewer fragment for the
 * configured asset directory in the primary container and a depth-of-field illustration in the
 * secondary container. On resume it registers for touches and applies the depth filter: the filter
 * is built from resources on the first resume, and later resumes reuse the stored specs with their
 * last depth point and intensity. A touch-down moves the focus point both in the viewer and in
 * those stored specs.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.oemodel.BundledModelViewFragment;
import com.taldarex.seene.android.ui.oemodel.ModelViewFragment;
import com.taldarex.seene.ndk.ModelView;
import com.taldarex.seene.ndk.OeModelViewer;
import com.taldarex.seene.ndk.filter.FilterResource;
import com.taldarex.seene.ndk.filter.FilterResourceLoader;
import com.taldarex.seene.ndk.filter.FilterSpec;

import java.util.List;

public final class IntroEffectsTutorialFragment extends IntroTutorialFragment implements
        ModelView.OnTouchListener {

    /**
     * Provided by injection; it turns the asset directory and the depthfilter_dof array into
     * filter specs.
     */
    @Inject FilterResourceLoader filterResourceLoader;

    private ModelViewFragment oeModelViewFragment;
    /**
     * Null until the first resume; afterwards it holds the filter state that survives pause and
     * resume.
     */
    private List<FilterSpec> depthFilterSpecs;
    private String assetDir;

    public static IntroEffectsTutorialFragment newInstance() {
        return new IntroEffectsTutorialFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here so the directory is known before onCreateView builds the viewer fragment.
        assetDir = getString(R.string.config_walkthrough_effects_oemodel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        oeModelViewFragment = BundledModelViewFragment.newInstance(assetDir, false);
        // The commit runs asynchronously, so getModelView can still be null right after this;
        // every caller checks for that.
        fm.beginTransaction().replace(R.id.primary_container, oeModelViewFragment).commit();

        ViewGroup secondaryContainer = (ViewGroup) root.findViewById(R.id.secondary_container);
        if (secondaryContainer != null) {
            inflater.inflate(R.layout.include_tutorial_into_dof, secondaryContainer);
        }

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (oeModelViewFragment != null) {
            // Forwarded because the pager sets the hint only on this fragment, not on its child
            // viewer.
            oeModelViewFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ModelView view = getModelView();
        if (view != null) {
            view.addOnTouchListener(this);
        }
        // Reapplying the stored specs restores the last tapped focus point instead of the resource
        // defaults.
        if (depthFilterSpecs != null) {
            setDepthFilter(depthFilterSpecs);
        } else {
            enableDepth();
        }
    }

    @Override
    public void onPause() {
        ModelView view = getModelView();
        if (view != null) {
            // Removed before super.onPause so that no touch reaches this fragment while it is
            // paused.
            view.removeOnTouchListener(this);
        }
        super.onPause();
    }

    @Override
    public void onTouch(float x, float y, int action) {
        // Only the initial touch moves the focus; moves and releases are ignored.
        if (action == MotionEvent.ACTION_DOWN) {
            setDepth(x, y);
        }
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onTripleTap() {
    }

    private ModelView getModelView() {
        return oeModelViewFragment != null ? oeModelViewFragment.getModelView() : null;
    }

    private void enableDepth() {
        FilterResource filterRes = filterResourceLoader.createFilterResource(assetDir,
                R.array.depthfilter_dof);
        setDepthFilter(filterResourceLoader.generateFilterSpecs(filterRes));
    }

    private void setDepthFilter(List<FilterSpec> filterSpecs) {
        this.depthFilterSpecs = filterSpecs;
        loadFilters(depthFilterSpecs);

        // An empty list still gets applied, but no depth or intensity is set.
        FilterSpec depthSpec = !depthFilterSpecs.isEmpty() ? depthFilterSpecs.get(0) : null;
        if (depthSpec != null) {
            float intensity = depthSpec.getIntensity();
            float depthPointX = depthSpec.getDepthPointX();
            float depthPointY = depthSpec.getDepthPointY();
            // The first spec's intensity and depth point are copied to every spec and pushed to
            // the viewer, so all specs end up sharing them.
            setDepthIntensity(intensity);
            setDepth(depthPointX, depthPointY);
        }
    }

    private void loadFilters(List<FilterSpec> filterSpecs) {
        OeModelViewer modelView = getModelView();
        if (modelView != null) {
            // Skipped while the viewer fragment has no view yet; the specs stay stored for the
            // next resume.
            modelView.applyFilter(filterSpecs);
        }
    }

    private void setDepth(float normalizedX, float normalizedY) {
        // Keep track of the depth
        if (depthFilterSpecs != null) {
            // Every stored spec gets the new point, so a later setDepthFilter restores it.
            for (FilterSpec filterSpec : depthFilterSpecs) {
                filterSpec.setDepthPointX(normalizedX);
                filterSpec.setDepthPointY(normalizedY);
            }
        }
        OeModelViewer modelView = getModelView();
        if (modelView != null) {
            modelView.setDepthFilterDepth(normalizedX, normalizedY);
        }
    }

    private void setDepthIntensity(float intensity) {
        // Keep track of the intensity
        if (depthFilterSpecs != null) {
            // Every stored spec gets the same intensity, mirroring what the viewer is given.
            for (FilterSpec filterSpec : depthFilterSpecs) {
                filterSpec.setIntensity(intensity);
            }
        }
        OeModelViewer modelView = getModelView();
        if (modelView != null) {
            modelView.setDepthFilterIntensity(intensity);
        }
    }

    @Override
    protected int getTitle() {
        return R.string.tutorial_intro_effects_title;
    }

    @Override
    protected int getDescription() {
        return R.string.tutorial_intro_effects_description;
    }
}
