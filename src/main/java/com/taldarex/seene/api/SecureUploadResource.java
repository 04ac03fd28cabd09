package com.taldarex.seene.api;

import java.io.Serializable;

/**
 * Base class for secure upload resources.
 */
public class SecureUploadResource implements Serializable {
    /**
     * Subclasses such as SceneUploadResource rely on this to be Serializable.
     */
    private static final long serialVersionUID = 3399933138955160987L;

    public SecureUploadResource() {
    }
}
