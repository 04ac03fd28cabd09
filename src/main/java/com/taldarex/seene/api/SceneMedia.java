package com.taldarex.seene.api;

import java.io.Serializable;

/**
 * A rendered media file of a scene (e.g. gif or mp4), given by its URL.
 */
public class SceneMedia implements Serializable {

    private static final long serialVersionUID = 4711736950384717826L;

    /**
     * No equals override, so two instances with the same url are equal only if identical.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public SceneMedia setUrl(String url) {
        this.url = url;
        return this;
    }
}
