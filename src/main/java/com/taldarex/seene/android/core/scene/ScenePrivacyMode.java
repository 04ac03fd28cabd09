/*
 * Models a scene's privacy as offline, private, public or invalid. It converts between that mode,
 * an integer code and the scene's online and shared flags. from(Scene) reads the flags and apply
 * writes them, so the two round-trip for every mode.
 */
package com.taldarex.seene.android.core.scene;

import com.taldarex.seene.api.Scene;

public enum ScenePrivacyMode {
    OFFLINE(0),
    PRIVATE(1),
    PUBLIC(2),
    INVALID(-1);

    private final int value;

    private ScenePrivacyMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static boolean isOnline(Scene scene) {
        return isOnline(from(scene));
    }

    public static boolean isOnline(ScenePrivacyMode privacyMode) {
        // OFFLINE and INVALID both count as not online.
        return privacyMode == PRIVATE || privacyMode == PUBLIC;
    }

    public boolean isOnline() {
        return isOnline(this);
    }

    /**
     * Codes with no match map to INVALID. For example, from(5) returns INVALID, and so does
     * from(-1), by matching INVALID's own code.
     */
    public static ScenePrivacyMode from(int value) {
        for (ScenePrivacyMode privacyMode : values()) {
            if (privacyMode.value == value) {
                return privacyMode;
            }
        }
        return INVALID;
    }

    public static ScenePrivacyMode from(Scene scene) {
        // A scene that is online with shared null or false counts as PRIVATE. A null scene or a
        // null online flag gives INVALID.
        if (scene != null && scene.isOnline() != null && scene.isOnline()) {
            return (scene.isShared() != null && scene.isShared())
                    ? PUBLIC
                    : PRIVATE;
        } else if (scene != null && scene.isOnline() != null && !scene.isOnline()) {
            return OFFLINE;
        } else {
            return INVALID;
        }
    }

    public static Scene apply(ScenePrivacyMode privacyMode, Scene scene) {
        switch (privacyMode) {
        case INVALID:
            scene.setOnline(null);
            scene.setShared(null);
            break;
        case OFFLINE:
            scene.setOnline(false);
            scene.setShared(false);
            break;
        case PRIVATE:
            scene.setOnline(true);
            scene.setShared(false);
            break;
        case PUBLIC:
            scene.setOnline(true);
            scene.setShared(true);
            break;
        }
        return scene;
    }
}
