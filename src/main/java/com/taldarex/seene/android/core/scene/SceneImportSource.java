/*
 * Lists scene import sources, each carrying a string value that toString() returns in place of the
 * constant name.
 */
package com.taldarex.seene.android.core.scene;

public enum SceneImportSource {
    GDEPTH("gdepth");

    public final String value;

    SceneImportSource(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
