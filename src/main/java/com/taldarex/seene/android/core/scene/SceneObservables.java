package com.taldarex.seene.android.core.scene;

import com.taldarex.seene.android.events.SceneEvent;
import com.taldarex.seene.android.events.SceneTransferEvent;
import com.taldarex.seene.android.events.TransferEvent;
import com.taldarex.seene.api.Scene;

import rx.Observable;
import rx.functions.Func1;

/**
 * Reactive extensions for scene {@link Observable}.
 */
public final class SceneObservables {

    private SceneObservables() {
    };

    /**
     * Filters transfers related to the scene.
     * 
     * @param transferObservable
     *            An observable on transfer events.
     * @param scene
     *            A scene.
     * @return An observable on transfer events filtered for a given scene.
     */
    public static Observable<SceneTransferEvent> filterSceneTransfer(
            Observable<TransferEvent> transferObservable, final Scene scene) {
        // Other transfer event types are dropped by ofType before the id check.
        return transferObservable.ofType(SceneTransferEvent.class).filter(
                new Func1<SceneTransferEvent, Boolean>() {
                    @Override
                    public Boolean call(SceneTransferEvent transferEvent) {
                        // A null id on the event's scene throws here; a null scene argument also
                        // throws.
                        return transferEvent.getScene().getId().equals(scene.getId());
                    }
                });
    }

    /**
     * Filters updates for a given scene.
     */
    public static Observable<SceneEvent> filterUpdate(Observable<SceneEvent> eventObservable,
            final Scene scene) {
        return eventObservable.filter(new Func1<SceneEvent, Boolean>() {
            @Override
            public Boolean call(SceneEvent sceneEvent) {
                // The kind is compared first; a null scene then yields false instead of throwing.
                return sceneEvent.getKind().equals("update") &&
                        scene != null &&
                        sceneEvent.getId().equals(scene.getId());
            }
        });
    }
}
