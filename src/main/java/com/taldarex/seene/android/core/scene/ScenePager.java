/*
 * A pager over scenes that identifies each scene by its id, leaving the rest of the paging to
 * subclasses.
 */
package com.taldarex.seene.android.core.scene;

import com.taldarex.seene.android.core.BaseResourcePager;
import com.taldarex.seene.android.core.ResourceRegistrar;
import com.taldarex.seene.api.Scene;

public abstract class ScenePager extends BaseResourcePager<Scene> {

    protected ScenePager(ResourceRegistrar<Scene> registrar) {
        super(registrar);
    }

    @Override
    protected Object getId(Scene scene) {
        return scene.getId();
    }

}
