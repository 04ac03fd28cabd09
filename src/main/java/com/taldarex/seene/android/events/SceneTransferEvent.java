/*
 * Attaches a Scene to a TransferEvent, so a transfer state and an optional byte count travel with
 * the scene they concern. The kind is passed through unchecked.
 */
package com.taldarex.seene.android.events;

import com.taldarex.seene.api.Scene;

public class SceneTransferEvent extends TransferEvent {
    private final Scene scene;

    public SceneTransferEvent(int kind, Scene scene) {
        super(kind);
        this.scene = scene;
    }

    public SceneTransferEvent(int kind, long bytesTransferred, Scene scene) {
        super(kind, bytesTransferred);
        this.scene = scene;
    }

    public Scene getScene() {
        return scene;
    }
}
