package com.taldarex.seene.android.ui.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.events.ActivityLifeCycleEvent;
import com.taldarex.seene.android.events.EventQueue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * Base for the app's activities: injects members through RoboGuice before onCreate, tells the
 * analytics (through the bus) when it is resumed and paused, and gives typed access to the
 * intent's extras.
 */
public abstract class BaseActivity extends AppCompatActivity implements RoboContext {

    @Inject
    protected Bus eventBus;

    private final HashMap<Key<?>, Object> scopedObjects = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields such as eventBus are set before super.onCreate, so restored fragments find them.
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBus.publish(EventQueue.ACTIVITY_LIFE_CYCLE, ActivityLifeCycleEvent.forOnResume(getClass()));
    }

    @Override
    protected void onPause() {
        eventBus.publish(EventQueue.ACTIVITY_LIFE_CYCLE, ActivityLifeCycleEvent.forOnPause(getClass()));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    protected Bus getEventBus() {
        return eventBus;
    }

    @SuppressWarnings("unchecked")
    protected <V extends Serializable> V getSerializableExtra(String name) {
        return (V) getIntent().getSerializableExtra(name);
    }
}
