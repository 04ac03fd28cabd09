/*
 * Wraps a Scene as a model event, passing its id, a kind string and a timestamp up to ModelEvent
 * while keeping the Scene itself readable through getScene.
 */
package com.taldarex.seene.android.events;

import com.taldarex.seene.api.Scene;

/**
 * A model-based event for a {@link com.taldarex.seene.api.Scene} with the
 * {@link Scene} being event information.
 *
 */
public final class SceneEvent extends ModelEvent {
    private final Scene scene;

    /**
     * Stamps the event with the current wall-clock time in milliseconds.
     */
    public SceneEvent(Scene scene, String modelEventKind) {
        this(scene, modelEventKind, System.currentTimeMillis());
    }

    public SceneEvent(Scene scene, String modelEventKind, long timeStamp) {
        // scene must be non-null, since its id is read in the super call before the field is set.
        super(scene.getId(), modelEventKind, timeStamp);
        this.scene = scene;
    }

    public static SceneEvent forCreate(Scene scene) {
        return new SceneEvent(scene, "create");
    }

    public static SceneEvent forUpdate(Scene scene) {
        return new SceneEvent(scene, "update");
    }

    public static SceneEvent forDelete(Scene scene) {
        return new SceneEvent(scene, "delete");
    }

    public Scene getScene() {
        return scene;
    }
}
