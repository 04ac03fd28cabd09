/*
 * Holds the faces path segment and the JSON field names used for face data; the private
 * constructor throws, so the class serves only as a holder of constants.
 */
package com.taldarex.seene.api.client;

/**
 * Face client constants.
 */
public class FaceApiConstants {

    private FaceApiConstants() {
        throw new AssertionError("No instances");
    }

    public static final String SEGMENT_FACES = "/faces";

    public static final String FIELD_MODEL_URL = "model_url";
    public static final String FIELD_POSTER_URL = "poster_url";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_FINALIZE = "finalize";
    public static final String FIELD_SHARED = "shared";
    public static final String FIELD_IDENTIFIER = "identifier";

}
