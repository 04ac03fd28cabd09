/*
 * Shows a scene's caption in an EditText and reports each edit, as the full text, to a
 * CaptionChangedListener looked up among its parents. The scene comes from the arguments set by
 * newInstance or, failing that, from the same extra key through getSerializableExtra. onCreateView
 * fills in the text before attaching the watcher. The listener is looked up in onAttach and
 * cleared in onDetach, so edits made after detaching are not reported.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.BaseFragment;
import com.taldarex.seene.android.util.FragmentUtils;
import com.taldarex.seene.api.Scene;

/**
 * Edits the caption of a scene; each change is reported to the parent fragment or activity.
 */
public class SceneEditCaptionFragment extends BaseFragment {

    public interface CaptionChangedListener {
        void onCaptionChanged(String caption);
    }

    /**
     * May be null when no parent provides the interface; the watcher checks for that before
     * calling it.
     */
    private CaptionChangedListener captionChangedListener;
    private Scene scene;
    private EditText etCaption;

    public static SceneEditCaptionFragment newInstance(Scene scene) {
        SceneEditCaptionFragment fragment = new SceneEditCaptionFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.taldarex.seene.android.core.extra.SCENE", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        captionChangedListener = FragmentUtils.getParent(this, CaptionChangedListener.class);

        Bundle args = getArguments();
        // Arguments take priority; the extra fallback lets the fragment work when it was not
        // created through newInstance.
        if (args != null && args.getSerializable("com.taldarex.seene.android.core.extra.SCENE") != null) {
            scene = (Scene) args.getSerializable("com.taldarex.seene.android.core.extra.SCENE");
        } else {
            scene = (Scene) getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");
        }
    }

    @Override
    public void onDetach() {
        captionChangedListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_edit_caption, container, false);
        etCaption = (EditText) view.findViewById(R.id.et_caption);
        // Set before the watcher is added, so the initial caption is not reported as a change.
        if (scene != null && scene.getCaption() != null) {
            // A scene with no caption leaves the field empty.
            etCaption.setText(scene.getCaption());
        }
        etCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (captionChangedListener != null) {
                    // Sends the whole text on every change; typing "hi" into an empty field
                    // reports "h" and then "hi".
                    captionChangedListener.onCaptionChanged(s.toString());
                }
            }
        });
        return view;
    }
}
