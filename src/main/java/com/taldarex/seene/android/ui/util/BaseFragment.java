/*
 * Base for support fragments that pulls Guice-injected members, including the event bus, from the
 * host activity's injector on creation. It also reads extras from the host activity's intent
 * without failing when detached, falling back to null or -1.
 */
package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.inject.Inject;
import com.taldarex.rxbus.Bus;

import java.io.Serializable;

import roboguice.RoboGuice;

public abstract class BaseFragment extends Fragment {

    @Inject
    protected Bus eventBus;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs getActivity() non-null and runs after super.onCreate; eventBus stays null until
        // this line, and no view fields are injected here.
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    protected Bus getEventBus() {
        return eventBus;
    }

    protected boolean isUsable() {
        return getActivity() != null;
    }

    protected <V extends Serializable> V getSerializableExtra(String name) {
        Activity activity;
        return (V) ((activity = getActivity()) != null ? activity.getIntent().getSerializableExtra(name) : null);
    }

    protected String getStringExtra(String name) {
        Activity activity;
        return (activity = getActivity()) != null ? activity.getIntent().getStringExtra(name) : null;
    }

    protected int getIntExtra(String name) {
        Activity activity;
        // -1 is both the missing-extra default and the detached result, so a stored -1 looks the
        // same as an absent extra.
        return (activity = getActivity()) != null ? activity.getIntent().getIntExtra(name, -1) : -1;
    }
}
